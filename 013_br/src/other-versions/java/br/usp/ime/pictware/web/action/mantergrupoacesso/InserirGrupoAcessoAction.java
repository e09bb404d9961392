/*
 * Creates an access group named from the "nomeGrupo" parameter and records it in the session as
 * "currentGroup". ManterGrupoAcessoService then adds it for the subscriber held in the session,
 * and the action forwards to "grupo-inserido".
 */
package br.usp.ime.pictware.web.action.mantergrupoacesso;

import br.usp.ime.pictware.application.grupoacesso.service.ManterGrupoAcessoService;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.business.grupoacesso.bo.GrupoAcesso;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InserirGrupoAcessoAction implements Action {

	@Override
	public ActionForward execute(ActionMapping actionMapping, HttpServletRequest request,
			HttpServletResponse response) {
		
		Assinante assinante = (Assinante) request.getSession().getAttribute("assinante");
		String nomeGrupo = request.getParameter("nomeGrupo");
		
		GrupoAcesso grupoAcesso = new GrupoAcesso(); 
		grupoAcesso.setNome(nomeGrupo);
		
		// The group goes into the session before the service call, so "currentGroup" is set even
		// if the insert throws.
		request.getSession().setAttribute("currentGroup", grupoAcesso);
		System.out.println(grupoAcesso == request.getSession().getAttribute("currentGroup"));
		
		ManterGrupoAcessoService.getInstance().incluirGrupoAcesso(assinante, grupoAcesso);
		
		return actionMapping.findForward("grupo-inserido");
	}

}
