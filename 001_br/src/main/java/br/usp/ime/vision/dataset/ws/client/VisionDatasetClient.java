/*
 * Talks to a dataset web service over HTTP, using one Jersey client and one Gson instance for
 * every call. Images and attachments are addressed by absolute URIs. The list and create calls
 * return attachment URIs as JSON, and each URI is then fetched with a GET and parsed into an
 * Attachment whose uri is set from that URI. Reads go through get, which turns a 404 into
 * NotFoundException.
 */
package br.usp.ime.vision.dataset.ws.client;

import com.google.gson.Gson;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.multipart.FormDataMultiPart;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.core.MediaType;

public class VisionDatasetClient {

	private final Client client;
	private final Gson gson;

	public VisionDatasetClient() {
		client = Client.create();
		gson = new Gson();
	}

	public List<Attachment> attachmentList(String imageUri) throws NotFoundException {
		List<Attachment> attachments = new ArrayList<>();
		WebResource resource = getImageResource(imageUri);
		String attachmentsString = get(resource.path("/attachments/"), String.class);
		// The body is a JSON array of attachment URIs, and each one costs another GET in
		// getAttachment, so n attachments take n+1 requests. An empty array gives an empty list.
		List<String> list = Arrays.asList(gson.fromJson(attachmentsString, String[].class));
		for (String uri : list) {
			attachments.add(getAttachment(uri));
		}
		return attachments;
	}

	public Attachment createAttachment(String imageUri, String name) throws NotFoundException {
		WebResource imageResource = getImageResource(imageUri);
		String jsonName = gson.toJson(name);
		// The name goes out as a quoted JSON string, and the reply is itself a JSON string holding
		// the new attachment's URI. This POST does not pass through get, so a failing status here
		// surfaces as UniformInterfaceException.
		String jsonAttachment = imageResource.type(MediaType.APPLICATION_JSON_TYPE).post(String.class, jsonName);
		String attachmentUri = gson.fromJson(jsonAttachment, String.class);
		return getAttachment(attachmentUri);
	}

	private Attachment getAttachment(String uri) throws NotFoundException {
		String attachmentJson = get(getAttachmentResource(uri), String.class);
		Attachment attachment = gson.fromJson(attachmentJson, Attachment.class);
		// The uri comes from the request, not from the parsed body, and
		// getAttachmentFile(Attachment) reads it back later.
		attachment.setUri(uri);
		return attachment;
	}

	public File getAttachmentFile(Attachment attachment) throws NotFoundException {
		return getAttachmentFile(attachment.getUri());
	}

	public File getAttachmentFile(String attachmentUri) throws NotFoundException {
		// Jersey reads the response body of the /file/ sub-path into a File. A 404 there becomes
		// NotFoundException.
		File file = get(getAttachmentResource(attachmentUri).path("/file/"), File.class);
		return file;
	}

	private WebResource getAttachmentResource(String uri) {
		return client.resource(uri);
	}

	public File getImage(String imageUri) throws NotFoundException {
		WebResource imageResource = getImageResource(imageUri);
		File imageFile = get(imageResource, File.class);
		return imageFile;
	}

	/** A 404 answer becomes NotFoundException; other failing statuses are thrown as they come. */
	private static <T> T get(WebResource resource, Class<T> type) throws NotFoundException {
		try {
			return resource.get(type);
		} catch (UniformInterfaceException e) {
			if (e.getResponse().getStatus() == 404)
				throw new NotFoundException();
			throw e;
		}
	}

	private WebResource getImageResource(String imageUri) {
		return client.resource(imageUri);
	}

	public void updateAttachment(String attachmentUri, File file) throws NotFoundException {
		WebResource resource = getAttachmentResource(attachmentUri);
		FormDataMultiPart form = new FormDataMultiPart();
		form.field("file", file, MediaType.MULTIPART_FORM_DATA_TYPE);
		// The file is sent in a multipart field named file. The PUT bypasses get, so a 404 here is
		// not turned into NotFoundException.
		resource.type("multipart/form-data").put(form);
	}

}
