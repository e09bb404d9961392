/*
 * Opens one album chosen by the albumId request parameter. The album is loaded through the
 * "albumService" bean and passed back to the same service's visualizarAlbum. It is then exposed to
 * the "fotos-carregadas" view as "album" and to later requests through the session.
 */
package br.usp.ime.pictware.web.action.manteralbum;

import br.usp.ime.pictware.application.album.service.ManterAlbumService;
import br.usp.ime.pictware.business.album.bo.Album;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Action para exibir o album selecionado.
 */
public class VisualizarAlbumAction implements Action {

	public ActionForward execute(ActionMapping actionMapping, 
			  				     HttpServletRequest request, 
			  				     HttpServletResponse response) {
		WebApplicationContext ctx = WebApplicationContextUtils
				.getRequiredWebApplicationContext(request.getSession().getServletContext());
				
		ManterAlbumService manterAlbumService = (ManterAlbumService)ctx.getBean("albumService");
		
		// A missing or non-numeric albumId makes Long.parseLong throw NumberFormatException before
		// the service is reached.
		Long albumId = Long.parseLong(request.getParameter("albumId"));	
				
		Album album = manterAlbumService.buscarAlbum(albumId);
		// This runs after buscarAlbum and takes the loaded object, so visualizarAlbum works on the
		// same album instance that is then stored in the request and the session.
		manterAlbumService.visualizarAlbum(album);
		request.setAttribute("album", album);
		// Album corrente, lido por EscreverFotoAction e VerificarNumeroAcessoAlbumServlet
		request.getSession().setAttribute("currentAlbum", album);
		
		return actionMapping.findForward("fotos-carregadas");
	}
	
}
