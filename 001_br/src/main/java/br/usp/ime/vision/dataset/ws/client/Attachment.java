package br.usp.ime.vision.dataset.ws.client;

/**
 * An attachment of a dataset image, as the service describes it in JSON (id and name). The URI
 * is not part of the JSON body; the client sets it after fetching.
 */
public class Attachment {

	private int id;
	private String name;
	private String uri;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	/**
	 * The selection dialogs list attachments by this text.
	 */
	@Override
	public String toString() {
		return name;
	}
}
