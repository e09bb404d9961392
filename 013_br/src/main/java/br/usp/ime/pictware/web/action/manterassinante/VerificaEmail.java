/*
 * Checks whether a subscriber exists for the request's "login" parameter and writes a short
 * availability message straight into the response body as UTF-8 HTML, then returns the mapping's
 * forward for a null name.
 */
package br.usp.ime.pictware.web.action.manterassinante;

import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VerificaEmail implements Action {

	public ActionForward execute( ActionMapping actionMapping, HttpServletRequest request,
			HttpServletResponse response ) {
		
		try {
			
			String login = request.getParameter( "login" );
			ManterAssinanteService manterAssinanteService = ManterAssinanteService.getInstance();
			// A non-null subscriber means the login is taken.
			Assinante assinante = manterAssinanteService.buscarAssinante( login );
			String resposta = null;
			
			if ( assinante != null ) {
				
				resposta = "E-mail já cadastrado";
				
			} else {
				
				resposta = "E-mail válido";
				
			}
			
			// Set the charset before calling getWriter so the accented messages are encoded as
			// UTF-8.
			response.setContentType("text/html; charset=utf-8");
			response.getWriter().write(resposta);
			
		} catch ( IOException e ) {
			// A write failure is only printed, and the method still returns the forward.
			e.printStackTrace();
		}
		
		return actionMapping.findForward( null );
		
	}

}
