/*
 * Registers a new subscriber from the sign-up form and logs them in. The password and its
 * confirmation must match, or the request goes to "senha-errada" before anything is stored.
 * cadastrarAssinante then gets the login, password, name and nickname. A non-null result counts as
 * success: its id and apelido go into the session, where the other actions read them as "uid" and
 * "apelido". A null result forwards to "usuario-duplicado".
 */
package br.usp.ime.pictware.web.action.manterassinante;

import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class InserirAssinanteAction implements Action {

	public ActionForward execute(ActionMapping actionMapping,
								 HttpServletRequest request,
								 HttpServletResponse response) {
		WebApplicationContext ctx = WebApplicationContextUtils
		.getRequiredWebApplicationContext(request.getSession().getServletContext());
		
		ManterAssinanteService manterAssinanteService = (ManterAssinanteService)ctx.getBean("assinanteService");
		
		String login = request.getParameter("login");
		String senha = request.getParameter("senha");
		String confirmacaoSenha = request.getParameter("senhaConfirmada");
		
		// This check comes before the service call, so a mismatched pair never creates an account.
		// For example, senha "abc" with senhaConfirmada "abc" passes, but any difference in case
		// or spacing fails because equals is exact.
		if(!confirmacaoSenha.equals(senha)) {
			return actionMapping.findForward("senha-errada");
		}
		
		String nomeAssinante = request.getParameter("nome");
		String apelido = request.getParameter("apelido");
		
		Assinante assinante = manterAssinanteService.cadastrarAssinante(
				login, senha, nomeAssinante, apelido);
		
		if(assinante != null) {
			/** Seta o uid e apelido na sessao para logar o assinante apos o cadastro */
			request.getSession().setAttribute("uid", assinante.getId());
			request.getSession().setAttribute("apelido", assinante.getApelido());
		
			return  actionMapping.findForward("usuario-cadastrado");
		}
		else {
			return actionMapping.findForward("usuario-duplicado");
		}
	}
}
