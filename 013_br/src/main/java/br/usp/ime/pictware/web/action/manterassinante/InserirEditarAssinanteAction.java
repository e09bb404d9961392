/*
 * Handles both sign-up and profile edit from one form. The two password fields must match first.
 * When no "assinante" is in the session, a new subscriber is registered and stored there with its
 * id under "uid"; otherwise the existing one is updated by id and replaced in the session. Each
 * outcome forwards to its own named page.
 */
package br.usp.ime.pictware.web.action.manterassinante;

import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InserirEditarAssinanteAction implements Action {

	@Override
	public ActionForward execute(ActionMapping actionMapping, HttpServletRequest request,
			HttpServletResponse response) {
		
		Assinante assinante = (Assinante) request.getSession().getAttribute("assinante");
		
		String senha = request.getParameter("novaSenha");
		String confirmacaoSenha = request.getParameter("senhaConfirmada");
		
		// equals is called on the confirmation value, so a null "novaSenha" with a present
		// confirmation counts as a mismatch.
		if (confirmacaoSenha.equals(senha) == false) {
			return actionMapping.findForward("senha-errada");
		} else {
			String nomeAssinante = request.getParameter("nome");
			String apelido = request.getParameter("apelido");
			
			if (assinante == null) {
				String login = request.getParameter("login");
				assinante = ManterAssinanteService.getInstance().cadastrarAssinante(login, senha, nomeAssinante, apelido);	
	    		request.getSession().setAttribute("assinante", assinante);
	    		// "uid" is set only on registration; ExcluirAssinanteAction reads it back to
	    		// choose the record to delete.
	    		request.getSession().setAttribute("uid", assinante.getId());
	    		return actionMapping.findForward("usuario-cadastrado");
			
			} else	{
	    		assinante = ManterAssinanteService.getInstance().atualizarInfoAssinante(assinante.getId(), senha, nomeAssinante, apelido);
	    		request.getSession().setAttribute("assinante", assinante);
	    		return actionMapping.findForward("dados-atualizados");
	    	}	
		}
	}
}
