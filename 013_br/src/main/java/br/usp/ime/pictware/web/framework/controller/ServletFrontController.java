/*
 * Acts as the single servlet entry point, handling GET exactly as POST. Each request is resolved
 * through RequestHelper into an Action and an ActionMapping that share one action name. The action
 * runs, and if it returns a forward the request is dispatched on the server to that forward's
 * page. A null forward leaves the response as the action wrote it.
 */
package br.usp.ime.pictware.web.framework.controller;

import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletFrontController extends HttpServlet {
	
	private static final long serialVersionUID = 2028520695648368844L;
	
	private static String LOG_NAME = ServletFrontController.class.getName();
	private static Logger LOGGER = Logger.getLogger(LOG_NAME);

	/**
	* 
	* Chama {@link #doPost}
	* @param request the incoming servlet request
	* @param response the computed response object
	*
	*/
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		LOGGER.entering(LOG_NAME, "doGet(HttpServletRequest request, HttpServletResponse response)");

		try {
			RequestHelper requestHelper = new RequestHelper(this.getServletContext(), request);
			Action action = requestHelper.getAction();
			ActionMapping actionMapping = requestHelper.getActionMapping();
			
			// The mapping is passed in so the action can pick its next page by forward name
			// instead of by path.
			ActionForward actionForward = action.execute(actionMapping, request, response);
			
			// Forward to view JSP
			if (actionForward != null) {	// This means that some final JSP should be shown
				RequestDispatcher view = request.getRequestDispatcher(actionForward.getJSPPage());
			    view.forward(request, response);
			}
			
		} finally {
			// The exit record sits in finally, so it is logged even when the action or the
			// dispatch throws.
			LOGGER.exiting(LOG_NAME, "doGet(HttpServletRequest request, HttpServletResponse response)");
		}
	}

}
