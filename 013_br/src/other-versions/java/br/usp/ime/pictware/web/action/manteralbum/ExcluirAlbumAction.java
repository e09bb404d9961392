/*
 * Deletes one of the session subscriber's albums through the album service and then forwards to
 * "album-excluido". The album is picked by the "indexAlbum" parameter.
 */
package br.usp.ime.pictware.web.action.manteralbum;

import br.usp.ime.pictware.application.album.service.ManterAlbumService;
import br.usp.ime.pictware.business.album.bo.Album;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Exclui um álbum.
 *
 */
public class ExcluirAlbumAction implements Action {

	/**
	 * Retorna o {@link ActionForward} correspondente ao fim da execução do comando,
	 * após a exclusão do álbum.
	 */
	@Override
	public ActionForward execute(ActionMapping actionMapping, HttpServletRequest request, HttpServletResponse response) {

		int indexAlbum = Integer.parseInt(request.getParameter("indexAlbum"));
		// Unlike the cover action, this reads the subscriber object straight from the session
		// under "assinante", so an earlier step must have stored it there.
		Assinante assinante = (Assinante) request.getSession().getAttribute("assinante");
		Album album = assinante.getAlbum(indexAlbum);

		// The service receives the owner together with the album resolved above from the index.
		ManterAlbumService.getInstance().excluirAlbum(assinante, album);

		return actionMapping.findForward("album-excluido");

	}

}
