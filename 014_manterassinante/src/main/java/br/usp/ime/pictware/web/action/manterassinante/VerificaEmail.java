package br.usp.ime.pictware.web.action.manterassinante;

import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Esta classe verifica se o e-mail fornecido <b>pertence</b> a algum assinante.
 */
public class VerificaEmail implements Action {
    /**
     * The "login" request parameter is looked up as the e-mail, and any subscriber that
     * buscarAssinante returns counts as a match. A missing parameter is passed to the lookup
     * unchecked.
     */
    public ActionForward execute(ActionMapping mapping, HttpServletRequest request, HttpServletResponse response) {

        // pega os dados do fomulario
        String login = request.getParameter("login");

        // cria um objeto para acessar o servico
        ManterAssinanteService service = ManterAssinanteService.getInstance();

        // pega o assinante
        Assinante assinante = service.buscarAssinante(login);

        // se o assinante existe, o e-mail ja esta em uso
        if (assinante != null) {
            // The forward names must match those configured for this action's mapping.
            return mapping.findForward("email-utilizado");
        }

        // e-mail ainda nao utilizado
        return mapping.findForward("email-nao-utilizado");
    }
}
