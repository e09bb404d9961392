/*
 * Updates the logged-in subscriber's data from request parameters. It reads the Assinante from the
 * session attribute "assinante", checks that the password matches its confirmation, and then
 * passes the new password, name and nickname to ManterAssinanteService.
 */
package br.usp.ime.pictware.web.action.manterassinante;

import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditarAssinanteAction implements Action {

	@Override
	public ActionForward execute(ActionMapping actionMapping,
			HttpServletRequest request,
			HttpServletResponse response) {

		Assinante assinante = (Assinante) request.getSession().getAttribute("assinante");
		String senha = request.getParameter("senha");
		String confirmacaoSenha = request.getParameter("senhaConfirmada");

		// On a mismatch the action returns the "senha-errada" forward before the service is
		// called, so nothing is updated.
		if(!confirmacaoSenha.equals(senha)) return actionMapping.findForward("senha-errada");

		String nomeAssinante = request.getParameter("nome");
		String apelido = request.getParameter("apelido");
		ManterAssinanteService.getInstance().atualizarInfoAssinante(assinante, senha, nomeAssinante, apelido);

		return actionMapping.findForward("dados-atualizados");
	}

}
