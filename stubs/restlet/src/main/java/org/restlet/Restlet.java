package org.restlet;

import org.restlet.data.Request;
import org.restlet.data.Response;

/**
 * Stand-in for Restlet 1.x org.restlet.Restlet: something that handles a call.
 */
public abstract class Restlet {

	private Context context;

	public Restlet() {
	}

	public Restlet(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public abstract void handle(Request request, Response response);
}
