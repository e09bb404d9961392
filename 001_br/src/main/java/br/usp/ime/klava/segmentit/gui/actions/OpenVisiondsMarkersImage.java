/*
 * Loads one of the markers attached to the active dataset image. It asks the dataset client for
 * the attachments of the image whose URI is the document name, lets the user pick one in a list
 * dialog, downloads it to a file, and passes that file to OpenMarkersImage.loadMarkerFile, which
 * sets it as the document's markers image. Documents not flagged as dataset images are ignored.
 */
package br.usp.ime.klava.segmentit.gui.actions;

import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.gui.SegmentationDocument;
import br.usp.ime.klava.segmentit.util.Messages;
import br.usp.ime.vision.dataset.ws.client.Attachment;
import br.usp.ime.vision.dataset.ws.client.NotFoundException;
import br.usp.ime.vision.dataset.ws.client.VisionDatasetClient;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class OpenVisiondsMarkersImage extends AbstractAction {

	private static OpenVisiondsMarkersImage instance;
	private static final long serialVersionUID = 1975374235871048175L;

	public static AbstractAction getInstance() {
		if (instance == null)
			instance = new OpenVisiondsMarkersImage();
		return instance;
	}

	protected OpenVisiondsMarkersImage() {
		super(Messages.getVisiondsOpenMarkerMenu());
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		SegmentationDocument doc = SegmentationContainer.getInstance()
				.getActiveDocument();
		// OpenVisiondsImage sets this flag on the documents it creates and names them by their
		// dataset URI, which is read back here.
		if (doc != null && doc.isVisiondsImage()) {
			String imageUri = doc.getDocumentName();
			VisionDatasetClient visionDatasetUtils = new VisionDatasetClient();
			try {
				List<Attachment> markersUriList = visionDatasetUtils
						.attachmentList(imageUri);
				Attachment option = selectOption(markersUriList);
				// A null selection comes from cancelling the dialog, and nothing is downloaded
				// then.
				if (option != null) {
					File markerFile = visionDatasetUtils
							.getAttachmentFile(option);
					OpenMarkersImage.getInstance().loadMarkerFile(markerFile);
				}
			} catch (NotFoundException e1) {
				SegmentationContainer.getInstance().error(
						Messages.getVisiondsNotFound());
				e1.printStackTrace();
			}
		}
	}

	/**
	 * showInputDialog with a selection array returns the chosen element itself, so the cast gives
	 * back the Attachment; the list shows each entry's toString text.
	 */
	private Attachment selectOption(List<Attachment> markersUriList) {
		Object option = JOptionPane.showInputDialog(SegmentationContainer
				.getInstance(), Messages.getVisiondsOpenMarker(), Messages
				.getVisiondsOpenMarkerTilte(), JOptionPane.QUESTION_MESSAGE,
				null, markersUriList.toArray(), null);
		return (Attachment) option;
	}
}
