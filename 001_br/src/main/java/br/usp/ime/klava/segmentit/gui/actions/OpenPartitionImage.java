/*
 * Swing action that lets the user pick an image file and load it as the partition of the active
 * segmentation document, using one shared instance that getInstance creates on first use.
 * actionPerformed stops at once when no document is open. Otherwise it shows an open dialog built
 * from the read-formats chooser and records the chosen path. It then decodes the file with ImageIO
 * and either passes the image to the document's loadPartition or reports an error through the
 * container.
 */
package br.usp.ime.klava.segmentit.gui.actions;

import br.usp.ime.klava.segmentit.gui.FileChooser;
import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.util.FileUtils;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public class OpenPartitionImage extends AbstractAction {
	private static final long serialVersionUID = 1L;

	protected OpenPartitionImage() {
		super(Messages.getOpenPartitionImage());
	}
	
	private static OpenPartitionImage singleton;

	public static OpenPartitionImage getInstance() {
		// Created on the first request; every later call returns that same instance.
		if (singleton==null) singleton = new OpenPartitionImage();
		return singleton;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		// A partition can only be loaded into an open document.
		if (SegmentationContainer.getInstance().getActiveDocument()==null) return;
		JFileChooser fileChooser = FileChooser.getReadFormatsFileChooser();
		
		int answer = fileChooser.showOpenDialog(SegmentationContainer.getInstance());
		if (answer==JFileChooser.APPROVE_OPTION) {
			File selectedFile = fileChooser.getSelectedFile();
			
			// Runs before the read, so the path is recorded even when decoding later fails.
			FileUtils.savePath(selectedFile);
			
			try {
				BufferedImage img = ImageIO.read(selectedFile);
				// ImageIO.read returns null when no registered reader can decode the file, which
				// is reported as an unsupported format rather than as a read error.
				if (img!=null)
					SegmentationContainer.getInstance().getActiveDocument().loadPartition(img);
				else
					SegmentationContainer.getInstance().error(Messages.getErrorNotSupportedImageFile(selectedFile.getName()));
			}
			catch(IOException ioe) {
				SegmentationContainer.getInstance().error(Messages.getErrorReadingFile(selectedFile.getName()));
			}
		}
	}
}
