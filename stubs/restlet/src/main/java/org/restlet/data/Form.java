package org.restlet.data;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.restlet.resource.Representation;

/**
 * Stand-in for Restlet 1.x org.restlet.data.Form: parameters of a
 * application/x-www-form-urlencoded entity.
 */
public class Form {

	private final String text;

	public Form(Representation representation) {
		this.text = representation == null || representation.getText() == null ? "" : representation.getText();
	}

	/** Returns the decoded value of the first parameter with this name, or null. */
	public String getFirstValue(String name) {
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			if (key.equals(name)) {
				return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}
}
