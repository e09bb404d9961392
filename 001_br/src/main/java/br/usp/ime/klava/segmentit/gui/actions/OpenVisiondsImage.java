/*
 * Opens an image stored in the vision dataset service as a new segmentation document. The user
 * enters a URI, VisionDatasetClient fetches the image to a local file, and loadFile decodes it and
 * creates a document named by that URI. The document is then flagged as a dataset image, which the
 * marker load and save actions check before reading the URI back from the document name.
 */
package br.usp.ime.klava.segmentit.gui.actions;

import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.gui.SegmentationDocument;
import br.usp.ime.klava.segmentit.gui.UriChooser;
import br.usp.ime.klava.segmentit.util.Messages;
import br.usp.ime.vision.dataset.ws.client.NotFoundException;
import br.usp.ime.vision.dataset.ws.client.VisionDatasetClient;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;

public class OpenVisiondsImage extends AbstractAction {

	private static final long serialVersionUID = 7175372576917590939L;

	private static OpenVisiondsImage instance;

	public static AbstractAction getInstance() {
		if (instance == null)
			instance = new OpenVisiondsImage();
		return instance;
	}

	public OpenVisiondsImage() {
		super(Messages.getvisiondsOpenMenu());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		UriChooser uriChooser = new UriChooser();
		String uriString = uriChooser.getUriString();
		// A null URI string means the chooser gave no URI, and nothing is fetched.
		if (uriString != null) {
			File image = null;
			try {

				VisionDatasetClient visionDatasetUtils = new VisionDatasetClient();
				image = visionDatasetUtils.getImage(uriString);
				loadFile(image, uriString);
			} catch (NotFoundException e1) {
				SegmentationContainer.getInstance().error(
						Messages.getVisiondsNotFound());
				e1.printStackTrace();
			}
		}
	}

	/**
	 * name serves both as the document name and in the error messages.
	 */
	public void loadFile(File file, String name) {
		try {
			BufferedImage image = ImageIO.read(file);
			if (image != null) {
				SegmentationDocument doc = SegmentationContainer.getInstance()
						.createSegmentationDocument(image, name);
				// The dataset marker actions in this package skip documents without this flag, so
				// it must be set right after creation.
				doc.setVisiondsImage(true);
			} else
				SegmentationContainer.getInstance().error(
						Messages.getErrorNotSupportedImageFile(name));
		} catch (IOException ioe) {
			// Unable to open the image file
			SegmentationContainer.getInstance().error(
					Messages.getErrorReadingFile(name));
		}
	}

}
