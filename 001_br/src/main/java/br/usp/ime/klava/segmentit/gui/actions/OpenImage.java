/*
 * Lets the user choose an image file and opens it as a new segmentation document. actionPerformed
 * shows a chooser limited to readable formats and passes the chosen file to loadFile, which
 * decodes it with ImageIO and names the document after the file without its extension. Decoding
 * and read failures are reported through the container's error method instead of being thrown.
 */
package br.usp.ime.klava.segmentit.gui.actions;

import br.usp.ime.klava.segmentit.gui.FileChooser;
import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public class OpenImage extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	/** Singleton. */
	private static OpenImage singleton;

	/** Singleton: protected constructor. */
	protected OpenImage() {
		super(Messages.getOpenImage());
	}

	public static OpenImage getInstance() {
		if (singleton == null)
			singleton = new OpenImage();
		return singleton;
	}

	public void actionPerformed(ActionEvent event) {
		JFileChooser fileChooser = FileChooser.getReadFormatsFileChooser();
		// Cancelling or closing the dialog loads nothing.
		if (fileChooser.showOpenDialog(SegmentationContainer.getInstance()) == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			loadFile(file);
		}
	}

	public void loadFile(File file) {
		// Try to open the image file
		try {
			BufferedImage image = ImageIO.read(file);
			// ImageIO.read returns null when no installed reader recognizes the file, and that
			// case is reported as an unsupported format.
			if (image != null) {
				// Create the document
				String name = file.getName();
				// Only the last dot counts: "scan.v2.png" becomes "scan.v2", a name with no dot
				// stays as it is, and ".png" becomes an empty name.
				int lastIndexOfDot = name.lastIndexOf(".");
				if (lastIndexOfDot >= 0)
					name = name.substring(0, lastIndexOfDot);
				SegmentationContainer.getInstance().createSegmentationDocument(image, name);
			} else
				SegmentationContainer.getInstance().error(
						Messages.getErrorNotSupportedImageFile(file.getName()));
		} catch (IOException ioe) {
			// Unable to open the image file
			SegmentationContainer.getInstance().error(
					Messages.getErrorReadingFile(file.getName()));
		}
	}
}
