/*
 * Forwards straight to the "membro-removido" mapping without reading the request, the session or
 * any service. Choosing that mapping name is all it does.
 */
package br.usp.ime.pictware.web.action.mantergrupoacesso;

import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcluirMembroGrupoAction implements Action {

	public ActionForward execute(ActionMapping actionMapping, HttpServletRequest request, HttpServletResponse response) {
		//TODO pegar grupo da lista e editar retirando o demandado
		return actionMapping.findForward("membro-removido");
	}

}
