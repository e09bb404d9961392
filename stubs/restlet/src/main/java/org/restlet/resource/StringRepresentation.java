package org.restlet.resource;

import org.restlet.data.MediaType;

/**
 * Stand-in for Restlet 1.x org.restlet.resource.StringRepresentation (text/plain by default).
 */
public class StringRepresentation extends Representation {

	private final String text;

	public StringRepresentation(CharSequence text) {
		this(text, MediaType.TEXT_PLAIN);
	}

	public StringRepresentation(CharSequence text, MediaType mediaType) {
		super(mediaType);
		this.text = text == null ? null : text.toString();
	}

	@Override
	public String getText() {
		return text;
	}
}
