package org.restlet.data;

import org.restlet.resource.Representation;

/**
 * Stand-in for Restlet 1.x org.restlet.data.Response: status and entity of the answer.
 */
public class Response {

	private Status status = Status.SUCCESS_OK;
	private Representation entity;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Representation getEntity() {
		return entity;
	}

	public void setEntity(Representation entity) {
		this.entity = entity;
	}
}
