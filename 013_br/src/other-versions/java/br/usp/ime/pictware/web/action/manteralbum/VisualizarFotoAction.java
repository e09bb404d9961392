package br.usp.ime.pictware.web.action.manteralbum;

import br.usp.ime.pictware.application.album.service.ManterAlbumService;
import br.usp.ime.pictware.business.album.bo.Album;
import br.usp.ime.pictware.business.album.bo.Foto;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Carrega a foto solicitada e seu índice em atributos da requisição.
 *
 */
public class VisualizarFotoAction implements Action {

	/**
	 * Retorna o {@link ActionForward} correspondente ao fim da execução do comando,
	 * para a visualização da foto.
	 */
	@Override
	public ActionForward execute(ActionMapping actionMapping, HttpServletRequest request, HttpServletResponse response) {

		Album album = (Album) request.getSession().getAttribute("currentAlbum");

		int indexFoto = Integer.parseInt(request.getParameter("indexFoto"));			
		Foto foto = album.getFoto(indexFoto);

		request.setAttribute("foto", foto);
		request.setAttribute("indexFoto", indexFoto);		
		ManterAlbumService.getInstance().visualizarFoto(foto);
		
		return actionMapping.findForward("visualizar-foto");

	}

}
