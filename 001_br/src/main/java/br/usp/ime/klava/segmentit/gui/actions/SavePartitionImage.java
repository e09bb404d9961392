/*
 * Swing action that writes the active document's basins image to a file picked in a save dialog,
 * using one shared instance created on first use. It proposes a default name, then makes the file
 * name's extension agree with the selected write filter, appending the filter's extension when
 * they differ. It asks before overwriting an existing file, writes with ImageIO using that
 * extension as the format name, and reports an IOException through the container.
 */
package br.usp.ime.klava.segmentit.gui.actions;

import br.usp.ime.klava.segmentit.formats.ImageFileFormats;
import br.usp.ime.klava.segmentit.formats.WriteFormat;
import br.usp.ime.klava.segmentit.gui.FileChooser;
import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.util.FileUtils;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class SavePartitionImage extends AbstractAction {
	private static final long serialVersionUID = 1L;

	protected SavePartitionImage() {
		super(Messages.getSavePartitionImage());
	}
	
	private static SavePartitionImage singleton;

	public static SavePartitionImage getInstance() {
		if (singleton==null) singleton = new SavePartitionImage();
		return singleton;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		JFileChooser fileChooser = FileChooser.getWriteFormatsFileChooser();
		
		// The proposed name prefixes the document name, so a document named "cells.png" suggests
		// "segm_cells.png".
		fileChooser.setSelectedFile(
				new File("segm_"+SegmentationContainer.getInstance().getActiveDocument().getDocumentName()));
		
		int answer = fileChooser.showSaveDialog(SegmentationContainer.getInstance());
		if (answer==JFileChooser.APPROVE_OPTION) {
			File selectedFile = fileChooser.getSelectedFile();
			
			FileUtils.savePath(selectedFile);
			
			String fileExt = ImageFileFormats.getExtension(selectedFile);
			// The cast requires the chooser's current filter to be a WriteFormat.
			String filterDes = ((WriteFormat)fileChooser.getFileFilter()).getExtension();
			
			String ext = fileExt;
			// When the typed name's extension differs from the filter's, the filter wins. For
			// example, "out" under a "png" filter becomes "out.png", and a name whose extension is
			// "jpg" gets ".png" appended after it.
			if (!filterDes.equals(fileExt)) {
				ext = filterDes;
				selectedFile = new File(selectedFile.getAbsolutePath()+"."+filterDes);
			}

			// Checked after the extension is appended, so the prompt concerns the name that will
			// actually be written.
			if (selectedFile.exists()) {
				// Any answer other than yes, including no, cancel or closing the dialog, returns
				// without writing.
				if (JOptionPane.showConfirmDialog(
						SegmentationContainer.getInstance(),
						Messages.getConfirmFileOverloading(selectedFile.getName()))!=JOptionPane.YES_OPTION)
					return;
			}

			try {				
				// After the reconciliation above, ext always equals the filter's extension, so the
				// format name matches the chosen filter.
				ImageIO.write(
						SegmentationContainer.getInstance().getActiveDocument().getBasinsImage(),
						ext, selectedFile);				
			}
			catch(IOException ioe) {
				SegmentationContainer.getInstance().error(Messages.getErrorWritingFile(selectedFile.getName()));
			}
		}
	}
}
