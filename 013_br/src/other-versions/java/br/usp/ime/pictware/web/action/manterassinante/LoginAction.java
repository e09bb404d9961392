/*
 * Authenticates a subscriber by turning the "login" and "senha" parameters into a search criterion
 * for ManterAssinanteService. A subscriber that is found is stored in the session under
 * "assinante" and forwarded as "autenticado". Otherwise the session is discarded, an error message
 * is set on the request and "nao-autenticado" is forwarded.
 */
package br.usp.ime.pictware.web.action.manterassinante;

import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.infraestrutura.persistencia.assinante.CriterioBuscaAssinante;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginAction implements Action {

	@Override
	public ActionForward execute(ActionMapping actionMapping, HttpServletRequest request,
			HttpServletResponse response) {
		
        String login = request.getParameter("login");
        String senha = request.getParameter("senha");

        ManterAssinanteService manterAssinanteService = ManterAssinanteService.getInstance();
        CriterioBuscaAssinante criterioBuscaAssinante = new CriterioBuscaAssinante(login, senha);
        Assinante assinante = manterAssinanteService.buscarAssinante(criterioBuscaAssinante);

        if (assinante != null) {        	
        	request.getSession().setAttribute("assinante", assinante);
    		return actionMapping.findForward("autenticado");    		
        } else {   
        	// Invalidating on failure drops any earlier login held in this session.
        	request.getSession().invalidate();
        	// The message goes on the request, not the session, because the session was just
        	// invalidated and the forward stays within this request.
        	request.setAttribute("erro", "E-mail ou senha incorretos. Confira seu e-mail e senha e tente novamente.");
    		return actionMapping.findForward("nao-autenticado");    		
        }
	}

}
