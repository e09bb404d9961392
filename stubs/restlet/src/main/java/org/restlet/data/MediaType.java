package org.restlet.data;

/**
 * Stand-in for Restlet 1.x org.restlet.data.MediaType: a MIME type name.
 */
public final class MediaType {

	public static final MediaType TEXT_XML = new MediaType("text/xml");
	public static final MediaType TEXT_PLAIN = new MediaType("text/plain");

	private final String name;

	public MediaType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
