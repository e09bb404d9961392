/*
 * Ends the user's session, which drops every session attribute including "assinante" and "uid",
 * and forwards to the page mapped as "logout-efetuado".
 */
package br.usp.ime.pictware.web.action.manterassinante;

import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogoutAction implements Action {

	@Override
	public ActionForward execute(ActionMapping actionMapping, HttpServletRequest request,
			HttpServletResponse response) {
		
		request.getSession().invalidate();
		return actionMapping.findForward("logout-efetuado");
		
	}
}
