/*
 * Deletes one of the subscriber's access groups by id. It then reloads the subscriber so the
 * "grupo-excluido" view gets the group list as it stands after the deletion.
 */
package br.usp.ime.pictware.web.action.mantergrupoacesso;

import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.application.grupoacesso.service.ManterGrupoAcessoService;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcluirGrupoAcessoAction implements Action {

	public ActionForward execute(ActionMapping actionMapping, HttpServletRequest request, HttpServletResponse response) {
		Long userId = (Long) request.getSession().getAttribute("uid");
		// Unlike the edit action's list index, idGrupo is the group's id.
		Long idGrupo = Long.parseLong(request.getParameter("idGrupo"));
		
		// The subscriber id from the session is passed along with the group id.
		ManterGrupoAcessoService.getInstance().excluirGrupoAcesso(userId, idGrupo);
		
		//Buscando uma nova lista de grupo com o grupo a excluir removido
		Assinante assinante = ManterAssinanteService.getInstance().buscarAssinante(userId);
		// Uses the same attribute name, "listaGrupoAcesso", that ListarGruposAcessoAction sets.
		request.setAttribute("listaGrupoAcesso", assinante.getListaGrupoAcesso());
		
		return actionMapping.findForward("grupo-excluido");
	}

}
