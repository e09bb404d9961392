package br.usp.ime.pictware.web.action.manterassinante;

import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcluirAssinanteAction implements Action {

	@Override
	public ActionForward execute(ActionMapping actionMapping, HttpServletRequest request,
			HttpServletResponse response) {
		// A null forward name makes findForward return null, so the front controller forwards to
		// no JSP.
		return actionMapping.findForward(null);
	}

}
