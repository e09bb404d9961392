/*
 * Adds a member, identified by the email parameter, to an access group. grupoDoAssinante first
 * confirms that the session uid owns grupoId. After that, the "grupoAcessoService" bean's
 * cadastrarMembro takes the group id and the email and returns the group, which the
 * "membro-inserido" view receives as "grupoAcesso".
 */
package br.usp.ime.pictware.web.action.mantergrupoacesso;

import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.application.grupoacesso.service.ManterGrupoAcessoService;
import br.usp.ime.pictware.business.grupoacesso.bo.GrupoAcesso;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class InserirMembroGrupoAction implements Action {

	public ActionForward execute(ActionMapping actionMapping,
								 HttpServletRequest request,
								 HttpServletResponse response) {
		WebApplicationContext ctx = WebApplicationContextUtils
		.getRequiredWebApplicationContext(request.getSession().getServletContext());
		
		ManterGrupoAcessoService manterGrupoAcessoService = (ManterGrupoAcessoService)ctx.getBean("grupoAcessoService");
		ManterAssinanteService manterAssinanteService = (ManterAssinanteService)ctx.getBean("assinanteService");
		
		// grupoId is parsed before the ownership check, so a bad value throws
		// NumberFormatException. The email is passed on as read.
		Long grupoId = Long.parseLong(request.getParameter("grupoId"));
		String emailMembro = request.getParameter("email");
		
		// Só o dono do grupo insere membros
		if (!manterAssinanteService.grupoDoAssinante((Long) request.getSession().getAttribute("uid"), grupoId)) {
			// A non-owner gets status 403 and a null forward, and cadastrarMembro is not called.
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return null;
		}

		GrupoAcesso grupoAcesso = manterGrupoAcessoService.cadastrarMembro(grupoId, emailMembro);
		
		request.setAttribute("grupoAcesso", grupoAcesso);
		
		return actionMapping.findForward("membro-inserido");
	}
}
