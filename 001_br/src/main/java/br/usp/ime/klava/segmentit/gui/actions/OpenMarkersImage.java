/*
 * Loads a markers image from a file and hands it to the active document. actionPerformed picks the
 * file with the marker-format chooser; loadMarkerFile does the decoding and is also called by
 * OpenVisiondsMarkersImage with a file downloaded from the dataset. Problems reading or decoding
 * the file are reported through the container's error method.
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

/**
 * Opens a markers image file for the active document.
 */
public class OpenMarkersImage extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	/** Singleton. */
	private static OpenMarkersImage singleton;

	/** Singleton: protected constructor. */
	protected OpenMarkersImage() {
		super(Messages.getOpenMarkersImage());
	}

	public static OpenMarkersImage getInstance() {
		if (singleton == null)
			singleton = new OpenMarkersImage();
		return singleton;
	}

	public void actionPerformed(ActionEvent event) {
		JFileChooser fileChooser = FileChooser.getMarkerFormatFileChooser();
		if (fileChooser.showOpenDialog(SegmentationContainer.getInstance()) == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			loadMarkerFile(file);
		}
	}

	/**
	 * Expects an open active document, since the decoded image is set on it directly.
	 */
	public void loadMarkerFile(File file) {
		// Try to open the image file
		try {
			BufferedImage image = ImageIO.read(file);
			// A null image means ImageIO found no reader for the file, so the format is reported
			// as unsupported.
			if (image != null)
				// Set the markers image
				SegmentationContainer.getInstance().getActiveDocument()
						.setMarkersImage(image);
			else
				SegmentationContainer.getInstance().error(
						Messages.getErrorNotSupportedImageFile(file.getName()));
		} catch (IOException ioe) {
			// Unable to open the image file
			SegmentationContainer.getInstance().error(
					Messages.getErrorReadingFile(file.getName()));
		}
	}
}
