/*
 * Dispatches each call by method to hooks that subclasses override; GET always takes the first
 * variant, whereas Restlet negotiates the variant the client prefers.
 */
package org.restlet.resource;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.data.Status;

/**
 * Stand-in for Restlet 1.x org.restlet.resource.Resource: GET answers with getRepresentation of
 * the first variant; POST, PUT and DELETE call post, put and delete when allowed, else 405.
 */
public class Resource {

	private final Context context;
	private final Request request;
	private final Response response;
	private final List<Variant> variants = new ArrayList<Variant>();

	public Resource(Context context, Request request, Response response) {
		this.context = context;
		this.request = request;
		this.response = response;
	}

	public Context getContext() {
		return context;
	}

	public Request getRequest() {
		return request;
	}

	public Response getResponse() {
		return response;
	}

	public List<Variant> getVariants() {
		return variants;
	}

	public Representation getRepresentation(Variant variant) {
		return null;
	}

	public boolean allowPost() {
		return false;
	}

	public boolean allowPut() {
		return false;
	}

	public boolean allowDelete() {
		return false;
	}

	public void post(Representation entity) {
	}

	public void put(Representation entity) {
	}

	public void delete() {
	}

	/** Dispatches the call by its method. */
	public void handle() {
		String method = request.getMethod();
		if ("GET".equals(method) && !variants.isEmpty()) {
			response.setEntity(getRepresentation(variants.get(0)));
		} else if ("POST".equals(method) && allowPost()) {
			post(request.getEntity());
		} else if ("PUT".equals(method) && allowPut()) {
			put(request.getEntity());
		} else if ("DELETE".equals(method) && allowDelete()) {
			delete();
		} else {
			response.setStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
		}
	}
}
