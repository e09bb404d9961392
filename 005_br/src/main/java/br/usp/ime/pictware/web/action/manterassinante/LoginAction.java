/*
 * Authenticates a subscriber by login and password. Both values go into a FiltroBuscaAssinante,
 * and the "assinanteService" bean returns the matching Assinante or null. The current session is
 * invalidated in both cases. On success a new session receives the uid and apelido, the album list
 * goes to the request, and the forward is "autenticado". On failure the "nao-autenticado" view
 * gets the "erroSenha" message.
 */
package br.usp.ime.pictware.web.action.manterassinante;

import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.infraestrutura.persistencia.assinante.FiltroBuscaAssinante;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class LoginAction implements Action {

	public ActionForward execute(ActionMapping actionMapping, 
			  				     HttpServletRequest request, 
			  				     HttpServletResponse response) {

		WebApplicationContext ctx = WebApplicationContextUtils
				.getRequiredWebApplicationContext(request.getSession().getServletContext());
				
		ManterAssinanteService manterAssinanteService = (ManterAssinanteService)ctx.getBean("assinanteService");
		                                                     
		String login = request.getParameter("login");
		String senha = request.getParameter("senha");
		
		FiltroBuscaAssinante filtroBusca = new FiltroBuscaAssinante();
		filtroBusca.setLogin(login);
		filtroBusca.setSenha(senha);
		
		Assinante assinante = manterAssinanteService.buscarAssinante(filtroBusca);
		
		if(assinante != null) {
			// invalidate must come before the attribute writes. The next getSession() call then
			// creates a new session, so no attribute from before the login survives, and only uid
			// and apelido are set here.
			request.getSession().invalidate();
			/** Seta o uid e apelido na sessao para manter o assinante logado. */
			request.getSession().setAttribute("uid", assinante.getId());
			request.getSession().setAttribute("apelido", assinante.getApelido());
			request.setAttribute("listaAlbuns", assinante.getListaAlbuns());
						
			return actionMapping.findForward("autenticado");
		}
		else {
			// A failed attempt also ends any earlier session, so a user who was logged in is
			// logged out by a wrong password.
			request.getSession().invalidate();
			request.setAttribute("erroSenha", "E-mail ou senha incorretos. Confira seu e-mail e senha e tente novamente.");
			
			return actionMapping.findForward("nao-autenticado");
		}
	}
	
}
