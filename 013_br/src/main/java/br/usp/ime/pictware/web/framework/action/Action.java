/*
 * Contract for a request handler: it runs against the request and returns the page forward to
 * render.
 */
package br.usp.ime.pictware.web.framework.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Action {
	
	ActionForward execute(ActionMapping actionMapping, HttpServletRequest request, HttpServletResponse response);
}
