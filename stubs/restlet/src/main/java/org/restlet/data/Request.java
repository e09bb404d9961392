package org.restlet.data;

import java.util.HashMap;
import java.util.Map;

import org.restlet.resource.Representation;

/**
 * Stand-in for Restlet 1.x org.restlet.data.Request: method, target reference, the path left for
 * routing, the entity, the attributes that routing fills in and the client's credentials.
 */
public class Request {

	private final String method;
	private final Reference resourceRef;
	private final String remainingPart;
	private final Representation entity;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private ChallengeResponse challengeResponse;

	public Request(String method, Reference resourceRef, String remainingPart, Representation entity) {
		this.method = method;
		this.resourceRef = resourceRef;
		this.remainingPart = remainingPart;
		this.entity = entity;
	}

	public String getMethod() {
		return method;
	}

	public Reference getResourceRef() {
		return resourceRef;
	}

	public String getRemainingPart() {
		return remainingPart;
	}

	public Representation getEntity() {
		return entity;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public ChallengeResponse getChallengeResponse() {
		return challengeResponse;
	}

	public void setChallengeResponse(ChallengeResponse challengeResponse) {
		this.challengeResponse = challengeResponse;
	}
}
