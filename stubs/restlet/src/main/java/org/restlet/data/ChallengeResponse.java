package org.restlet.data;

/**
 * Stand-in for Restlet 1.x org.restlet.data.ChallengeResponse: the identifier and secret that a
 * client sent with its request (HTTP Basic).
 */
public class ChallengeResponse {

	private final String identifier;
	private final String secret;

	public ChallengeResponse(String identifier, String secret) {
		this.identifier = identifier;
		this.secret = secret;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getSecret() {
		return secret;
	}
}
