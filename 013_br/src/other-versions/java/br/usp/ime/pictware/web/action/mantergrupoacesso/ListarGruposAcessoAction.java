/*
 * Lists the logged-in subscriber's access groups. It reads "uid" from the session and loads the
 * subscriber through ManterAssinanteService. It puts the subscriber's group list in
 * "listaGrupoAcesso" and forwards to "listar-grupos".
 */
package br.usp.ime.pictware.web.action.mantergrupoacesso;

import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ListarGruposAcessoAction implements Action {

	public ActionForward execute(ActionMapping actionMapping, HttpServletRequest request, HttpServletResponse response) {
		// The session attribute "uid" is cast to Long, so it must have been stored as a Long.
		Long userId = (Long) request.getSession().getAttribute("uid");
		
		Assinante assinante = ManterAssinanteService.getInstance().buscarAssinante(userId);
		request.setAttribute("listaGrupoAcesso", assinante.getListaGrupoAcesso());
		return actionMapping.findForward("listar-grupos");
	}

}
