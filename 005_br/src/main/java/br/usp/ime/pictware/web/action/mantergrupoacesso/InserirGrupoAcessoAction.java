/*
 * Creates an access group, named by the nomeGrupo parameter, for the subscriber whose uid is in
 * the session. cadastrarGrupoAcesso returns that owner, and its group list goes to the
 * "grupo-inserido" view as "listaGruposAcesso". ListarGruposAcessoAction and
 * ExcluirGrupoAcessoAction fill the same attribute.
 */
package br.usp.ime.pictware.web.action.mantergrupoacesso;

import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class InserirGrupoAcessoAction implements Action {

	public ActionForward execute(ActionMapping actionMapping,
								 HttpServletRequest request,
								 HttpServletResponse response) {
		WebApplicationContext ctx = WebApplicationContextUtils
		.getRequiredWebApplicationContext(request.getSession().getServletContext());
		
		ManterAssinanteService manterAssinanteService = (ManterAssinanteService)ctx.getBean("assinanteService");
		
		Long uid = (Long) request.getSession().getAttribute("uid");
		
		String nomeGrupo = request.getParameter("nomeGrupo");
		
		// The owner comes from the session rather than a parameter, so the group is always created
		// for the caller.
		Assinante owner = manterAssinanteService.cadastrarGrupoAcesso(uid, nomeGrupo);
		request.setAttribute("listaGruposAcesso", owner.getListaGrupoAcesso());
		
		return actionMapping.findForward("grupo-inserido");
	}

}
