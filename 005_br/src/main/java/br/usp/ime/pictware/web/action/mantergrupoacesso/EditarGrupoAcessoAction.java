/*
 * Opens an access group for editing. The grupoId parameter is parsed and grupoDoAssinante checks
 * it against the session uid. Only then does buscarGrupo load the group, which the
 * "listar-membros" view receives as "grupoAcesso".
 */
package br.usp.ime.pictware.web.action.mantergrupoacesso;

import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.business.grupoacesso.bo.GrupoAcesso;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class EditarGrupoAcessoAction implements Action {

	public ActionForward execute(ActionMapping actionMapping, 
								 HttpServletRequest request, 
								 HttpServletResponse response) {
		WebApplicationContext ctx = WebApplicationContextUtils
		.getRequiredWebApplicationContext(request.getSession().getServletContext());
		
		ManterAssinanteService manterAssinanteService = (ManterAssinanteService)ctx.getBean("assinanteService");
		
		// grupoId is parsed before the ownership check, so a missing or non-numeric value throws
		// NumberFormatException rather than producing 403.
		Long grupoId = Long.parseLong(request.getParameter("grupoId"));	
				
		// Só o dono do grupo o edita
		if (!manterAssinanteService.grupoDoAssinante((Long) request.getSession().getAttribute("uid"), grupoId)) {
			// When the check fails, the status is set to 403 and null is returned in place of a
			// forward, so the group is never loaded.
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return null;
		}

		GrupoAcesso grupoAcesso = manterAssinanteService.buscarGrupo(grupoId);
		request.setAttribute("grupoAcesso", grupoAcesso);
		
		return actionMapping.findForward("listar-membros");
	}

}
