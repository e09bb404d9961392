/*
 * Picks one access group of the logged-in subscriber and passes it to the "listar-membros" view in
 * the request attribute "grupoAcesso". The subscriber is loaded from the session's "uid" through
 * ManterAssinanteService.
 */
package br.usp.ime.pictware.web.action.mantergrupoacesso;

import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.business.grupoacesso.bo.GrupoAcesso;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditarGrupoAcessoAction implements Action {

	public ActionForward execute(ActionMapping actionMapping, HttpServletRequest request, HttpServletResponse response) {
		Long userId = (Long) request.getSession().getAttribute("uid");
		// indexGrupo is a position in the subscriber's group list, not a group id.
		// Integer.parseInt throws NumberFormatException when the parameter is missing or not
		// numeric.
		int indexGrupo = Integer.parseInt(request.getParameter("indexGrupo"));
		
		Assinante assinante = ManterAssinanteService.getInstance().buscarAssinante(userId);
		GrupoAcesso grupoAcesso = assinante.getListaGrupoAcesso().get(indexGrupo);
		//Aqui temos o grupo a ser editado
		
		//TODO editar a lista que contém o grupo demandado
		request.setAttribute("grupoAcesso", grupoAcesso);
		return actionMapping.findForward("listar-membros");
	}

}
