package org.restlet;

import org.restlet.data.Request;
import org.restlet.data.Response;

/**
 * Stand-in for Restlet 1.x org.restlet.Application: creates its root restlet once and hands it
 * every call.
 */
public abstract class Application extends Restlet {

	private Restlet root;

	public Application(Context context) {
		super(context);
	}

	public abstract Restlet createRoot();

	@Override
	public synchronized void handle(Request request, Response response) {
		if (root == null) {
			root = createRoot();
		}
		root.handle(request, response);
	}
}
