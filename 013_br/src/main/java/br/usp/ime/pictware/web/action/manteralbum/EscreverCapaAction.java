/*
 * Sends an album cover image as the response body, loading the subscriber by the session "uid" and
 * choosing the album by the "indexAlbum" parameter.
 */
package br.usp.ime.pictware.web.action.manteralbum;

import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.business.album.bo.Album;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Permite a visualização de uma capa de um álbum, despachando a imagem para o browser.
 *
 */
public class EscreverCapaAction implements Action {

	/**
	 * Escreve os bytes da capa do álbum na resposta.
	 */
	@Override
	public ActionForward execute(ActionMapping actionMapping, HttpServletRequest request, HttpServletResponse response) {

		try {

			// Needs a Long under "uid" in the session, because the subscriber is fetched through
			// the service rather than read from the session.
			Assinante assinante = ManterAssinanteService.getInstance().buscarAssinante((Long) request.getSession().getAttribute("uid"));

			int indexAlbum = Integer.parseInt(request.getParameter("indexAlbum"));
			Album album = assinante.getAlbum(indexAlbum);
			
			byte[] bytesArquivo = album.getCapa().getBytesArquivo();
			
			// The whole array is written in one call, and no content type is set here.
			response.getOutputStream().write(bytesArquivo);

		} catch (IOException e) {
			// Write failures are only printed.
			e.printStackTrace();
		}

		return actionMapping.findForward(null);

	}

}
