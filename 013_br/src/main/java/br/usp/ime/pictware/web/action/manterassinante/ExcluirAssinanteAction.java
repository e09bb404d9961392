/*
 * Deletes the logged-in subscriber's record, using the id kept in the session under "uid", then
 * ends the session and forwards to the page mapped as "assinante-excluido".
 */
package br.usp.ime.pictware.web.action.manterassinante;

import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcluirAssinanteAction implements Action {

	@Override
	public ActionForward execute(ActionMapping actionMapping, HttpServletRequest request,
			HttpServletResponse response) {
		// Exclui o cadastro do assinante logado e encerra a sessao
		ManterAssinanteService.getInstance().excluirCadastroAssinante((Long) request.getSession().getAttribute("uid"));
		// The session is invalidated only after the delete because the id is read from this same
		// session; doing it first would lose the id.
		request.getSession().invalidate();
		return actionMapping.findForward("assinante-excluido");
	}

}
