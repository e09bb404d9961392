package org.restlet.resource;

import org.restlet.data.MediaType;

/**
 * Stand-in for Restlet 1.x org.restlet.resource.Variant: a media type a resource can answer in.
 */
public class Variant {

	private final MediaType mediaType;

	public Variant(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public MediaType getMediaType() {
		return mediaType;
	}
}
