/*
 * Uploads the active document's markers image to the vision dataset, either over an existing
 * attachment of its image or as a new one. The markers are first written to a temporary PNG file;
 * the user then picks an attachment from the list returned by the client, which gets an extra
 * entry for a new attachment, and the file content is sent to the chosen attachment's URI. Only
 * documents flagged as dataset images are handled, with the document name used as the image URI.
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
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class SaveMarkerToVisionDatasetImage extends AbstractAction {
	
	private static SaveMarkerToVisionDatasetImage instance;

	private static final long serialVersionUID = 1975374235871048175L;

	public static AbstractAction getInstance() {
		if (instance == null)
			instance = new SaveMarkerToVisionDatasetImage();
		return instance;
	}

	protected SaveMarkerToVisionDatasetImage() {
		super(Messages.getVisiondsSavemarkerMenu());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SegmentationDocument doc = SegmentationContainer.getInstance()
				.getActiveDocument();

		if (doc != null && doc.isVisiondsImage()) {
			String imageUri = doc.getDocumentName();
			VisionDatasetClient visionDatasetUtils = new VisionDatasetClient();
			
			try {
				// The markers are written before any dialog, so the file exists whatever the user
				// picks next.
				File markerFile = File.createTempFile("maker_", "png");
				ImageIO.write(
						SegmentationContainer.getInstance().getActiveDocument()
								.getMarkersImage(), "png", markerFile);
				
				// Entry standing for a new attachment in the selection list
				Attachment novo = new Attachment();
				novo.setName(Messages.getNewAttachment());
				// Id -1 marks this entry as a request for a new attachment, setting it apart from
				// the entries returned by the service.
				novo.setId(-1);
				try {
					List<Attachment> attachmentList = visionDatasetUtils.attachmentList(imageUri);
					// The list returned by attachmentList must accept add, since the extra entry
					// is appended at its end.
					attachmentList.add(novo);
					Attachment selectOption = selectOption(attachmentList);
					if (selectOption != null){
						if (selectOption.getId() == -1){
							String name = selectName();
							if (name != null && !name.isEmpty()){
								// A name "left" becomes "marker_left.png"; the created attachment
								// supplies the URI used for the upload below.
								name = String.format("marker_%s.png", name);
								selectOption = visionDatasetUtils.createAttachment(imageUri, name);
							} else {
								// A cancelled or empty name stops here without uploading anything.
								return;
							}
						}
						// For an existing attachment, its content is replaced by the new file.
						visionDatasetUtils.updateAttachment(selectOption.getUri(), markerFile);
					}
				} catch (NotFoundException e1) {
					SegmentationContainer.getInstance().error(
							Messages.getVisiondsNotFound());
					e1.printStackTrace();
				}
			} catch (IOException e1) {
				// Failures while creating or writing the temporary file go to the container's
				// error method as the exception itself.
				SegmentationContainer.getInstance().error(e1);
				e1.printStackTrace();
			}

		}
	}

	/**
	 * Returns null when the user cancels the dialog.
	 */
	private String selectName() {
		String option = JOptionPane.showInputDialog(SegmentationContainer.getInstance(),
				Messages.getVisiondsSavemarkerChooseName(), Messages
						.getVisiondsSavemarker(),
				JOptionPane.QUESTION_MESSAGE);
		return option;
	}

	/**
	 * The chosen array element is returned as it is, so the sentinel entry comes back with its id
	 * of -1.
	 */
	private Attachment selectOption(List<Attachment> markersUriList) {
		Object option = JOptionPane.showInputDialog(
				SegmentationContainer.getInstance(), Messages
				.getVisiondsSavemarker(), Messages
				.getVisiondsSavemarker(),
				JOptionPane.QUESTION_MESSAGE, null, markersUriList.toArray(),
				null);
		return (Attachment) option;
	}
	
}
