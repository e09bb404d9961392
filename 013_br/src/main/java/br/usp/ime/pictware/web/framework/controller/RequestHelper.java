/*
 * Turns the servlet path into an action name by removing "/" and ".do", so "/login.do" becomes
 * "login". It then hands that name, with the servlet context, to ActionFactory and ActionMapping.
 */
package br.usp.ime.pictware.web.framework.controller;

import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionFactory;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * RequestHelper converts the servlet request in an
 * {@link Action} and an {@link ActionMapping}.
 * 
 * @see Action
 * @see ActionMapping
 */

public class RequestHelper {
	
	private ServletContext servletContext;
	private String actionName;
	
	public RequestHelper(ServletContext servletContext, HttpServletRequest request) {
		this.servletContext = servletContext;
		
		String servletPath = request.getServletPath();
		// replace removes every occurrence, so a nested path such as "/a/b.do" yields "ab".
		this.actionName = servletPath.replace("/", "").replace(".do", "");
	}
	
	/**
	 * Each call builds a new Action instance from the configuration.
	 */
	public Action getAction() {
		Action action = ActionFactory.getInstace().create(this.servletContext, this.actionName);
		return action;
	}

	public ActionMapping getActionMapping() {
		ActionMapping actionMapping = new ActionMapping(this.servletContext, this.actionName);
		return actionMapping;
	}	
}
