/*
 * Creates a new album or edits an existing one for the session subscriber, using the "tituloAlbum"
 * and "descricaoAlbum" parameters. It forwards to "album-inserido-alterado" in both cases.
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
 * Insere ou edita um álbum do assinante.
 *
 */
public class InserirEditarAlbumAction implements Action {

	/**
	 * Retorna o {@link ActionForward} correspondente ao fim da execução do comando,
	 * após a inserção ou alteração do álbum.
	 */
	@Override
	public ActionForward execute(ActionMapping actionMapping, HttpServletRequest request, HttpServletResponse response) {

		Assinante assinante = (Assinante) request.getSession().getAttribute("assinante");

		String tituloAlbum = request.getParameter("tituloAlbum");
		String descricaoAlbum = request.getParameter("descricaoAlbum");
		
		// An empty "indexAlbum" means a new album, and any other value is taken as the position of
		// the album to edit. For example, "" creates an album and "0" edits the first one.
		if (request.getParameter("indexAlbum").equals("")) {
			ManterAlbumService.getInstance().incluirAlbum(assinante, tituloAlbum, descricaoAlbum);
		} else {
			int indexAlbum = Integer.parseInt(request.getParameter("indexAlbum"));
			Album album = assinante.getAlbum(indexAlbum);
			// Editing passes the existing Album object, whereas inclusion above passes the
			// subscriber instead.
			ManterAlbumService.getInstance().editarAlbum(album, tituloAlbum, descricaoAlbum);
		}

		return actionMapping.findForward("album-inserido-alterado");

	}

}
