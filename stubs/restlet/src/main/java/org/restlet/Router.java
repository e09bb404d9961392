/*
 * Routes a call to the first matching attached template and compiles literal template text as
 * regex, whereas Restlet's Router matches literals as plain text and its attach returns a Route.
 */
package org.restlet;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.data.Status;
import org.restlet.resource.Resource;

/**
 * Stand-in for Restlet 1.x org.restlet.Router: matches the request path against URI templates
 * ("/assinante/{assinante_id}"), puts the template variables in the request attributes and
 * hands the call to a new instance of the attached Resource class.
 */
public class Router extends Restlet {

	private final List<Object[]> routes = new ArrayList<Object[]>();

	public Router(Context context) {
		super(context);
	}

	public void attach(String uriPattern, Class<? extends Resource> targetClass) {
		List<String> names = new ArrayList<String>();
		Matcher m = Pattern.compile("\\{([^}]+)\\}").matcher(uriPattern);
		StringBuffer regex = new StringBuffer();
		while (m.find()) {
			names.add(m.group(1));
			m.appendReplacement(regex, "([^/]+)");
		}
		m.appendTail(regex);
		routes.add(new Object[] { Pattern.compile(regex.toString()), names, targetClass });
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handle(Request request, Response response) {
		for (Object[] route : routes) {
			Matcher m = ((Pattern) route[0]).matcher(request.getRemainingPart());
			if (m.matches()) {
				List<String> names = (List<String>) route[1];
				for (int i = 0; i < names.size(); i++) {
					request.getAttributes().put(names.get(i), m.group(i + 1));
				}
				try {
					Resource resource = ((Class<? extends Resource>) route[2])
							.getConstructor(Context.class, Request.class, Response.class)
							.newInstance(getContext(), request, response);
					resource.handle();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				return;
			}
		}
		response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
	}
}
