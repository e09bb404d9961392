package org.restlet.resource;

import org.restlet.data.MediaType;

/**
 * Stand-in for Restlet 1.x org.restlet.resource.Representation: an entity with a media type.
 */
public abstract class Representation {

	private MediaType mediaType;
	private String identifier;

	protected Representation(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public abstract String getText();
}
