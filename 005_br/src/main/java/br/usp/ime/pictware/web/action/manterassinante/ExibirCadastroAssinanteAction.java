/*
 * Prepares the profile edit page. It loads the subscriber whose uid is in the session, using a
 * uid-only FiltroBuscaAssinante, and forwards to "editar-assinante" with the whole Assinante as
 * the request attribute "assinante". It does the same lookup as ListarAlbunsAction and
 * ListarGruposAcessoAction but exposes the entire object instead of one of its lists.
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

public class ExibirCadastroAssinanteAction implements Action {

	public ActionForward execute(ActionMapping actionMapping,
								 HttpServletRequest request,
								 HttpServletResponse response) {
		WebApplicationContext ctx = WebApplicationContextUtils
		.getRequiredWebApplicationContext(request.getSession().getServletContext());
		
		ManterAssinanteService manterAssinanteService = (ManterAssinanteService)ctx.getBean("assinanteService");
		
		Long uid = (Long) request.getSession().getAttribute("uid");

		FiltroBuscaAssinante filtroBusca = new FiltroBuscaAssinante();
		filtroBusca.setUid(uid);
				
		// The uid comes only from the session, so the page always shows the caller's own record
		// rather than one chosen by a request parameter.
		Assinante assinante = manterAssinanteService.buscarAssinante(filtroBusca);
		request.setAttribute("assinante", assinante);
		
		return  actionMapping.findForward("editar-assinante");
	}
}
