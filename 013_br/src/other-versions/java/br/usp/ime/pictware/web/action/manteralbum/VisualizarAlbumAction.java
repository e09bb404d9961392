/*
 * Opens one of the session subscriber's albums, chosen by "indexAlbum". The album service is told
 * the album is being viewed, and the album is then kept in the session for the photo actions that
 * follow.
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
 * Permite a visualização de um álbum para o assinante.
 *
 */
public class VisualizarAlbumAction implements Action {

	/**
	 * Carrega o álbum solicitado e o guarda na sessão como álbum corrente.
	 */
	@Override
	public ActionForward execute(ActionMapping actionMapping, HttpServletRequest request, HttpServletResponse response) {

		Assinante assinante = (Assinante) request.getSession().getAttribute("assinante");

		int indexAlbum = Integer.parseInt(request.getParameter("indexAlbum"));
		Album album = assinante.getAlbum(indexAlbum);

		ManterAlbumService.getInstance().visualizarAlbum(album);
		
		// ExcluirFotoAction and the photo display actions read "currentAlbum", so later requests
		// act on this album until another one is viewed.
		request.getSession().setAttribute("currentAlbum", album);

		return actionMapping.findForward("fotos-carregadas");

	}

}
