package org.restlet.data;

/**
 * Stand-in for Restlet 1.x org.restlet.data.Reference: the URI of a resource.
 */
public class Reference {

	private final String identifier;

	public Reference(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}
}
