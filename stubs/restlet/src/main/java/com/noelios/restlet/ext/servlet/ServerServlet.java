package com.noelios.restlet.ext.servlet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.restlet.Application;
import org.restlet.Context;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.MediaType;
import org.restlet.data.Reference;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.resource.Representation;
import org.restlet.resource.StringRepresentation;

/**
 * Stand-in for Restlet 1.x com.noelios.restlet.ext.servlet.ServerServlet: builds the
 * Application named by the init or context parameter "org.restlet.application" and hands it
 * every request of its mapping (the path after the servlet path is routed), with the HTTP Basic
 * credentials of its Authorization header.
 */
public class ServerServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private Application application;

	@Override
	public void init() throws ServletException {
		String name = getInitParameter("org.restlet.application");
		if (name == null) {
			name = getServletContext().getInitParameter("org.restlet.application");
		}
		try {
			application = (Application) Class.forName(name).getConstructor(Context.class).newInstance(new Context());
		} catch (ReflectiveOperationException e) {
			throw new ServletException(e);
		}
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String body = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Representation entity = body.isEmpty() ? null
				: new StringRepresentation(body, new MediaType(String.valueOf(req.getContentType())));
		Request request = new Request(req.getMethod(), new Reference(req.getRequestURL().toString()),
				req.getPathInfo() == null ? "" : req.getPathInfo(), entity);
		String authorization = req.getHeader("Authorization");
		if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
			String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			request.setChallengeResponse(new ChallengeResponse(credentials[0], credentials.length > 1 ? credentials[1] : ""));
		}
		Response response = new Response();
		application.handle(request, response);
		// Only the status and the entity's text, labelled with its media type and always UTF-8,
		// reach the client in this stub; Restlet's own ServerServlet also copies the response's
		// headers, such as Location for a redirect.
		resp.setStatus(response.getStatus().getCode());
		Representation answer = response.getEntity();
		if (answer != null && answer.getText() != null) {
			resp.setContentType(answer.getMediaType().getName() + "; charset=UTF-8");
			resp.getWriter().write(answer.getText());
		}
	}
}
