/*
 * Shows a single photo. The fotoId request parameter is parsed, the photo is fetched through the
 * "albumService" bean, and it is placed in the request as "foto" for the "visualizar-foto" view.
 */
package br.usp.ime.pictware.web.action.manteralbum;

import br.usp.ime.pictware.application.album.service.ManterAlbumService;
import br.usp.ime.pictware.business.album.bo.Foto;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class VisualizarFotoAction implements Action {

	public ActionForward execute(ActionMapping actionMapping, 
			  				     HttpServletRequest request, 
			  				     HttpServletResponse response) {
		WebApplicationContext ctx = WebApplicationContextUtils
				.getRequiredWebApplicationContext(request.getSession().getServletContext());
				
		ManterAlbumService manterAlbumService = (ManterAlbumService)ctx.getBean("albumService");
		
		// The photo is looked up by id alone. A missing or non-numeric fotoId makes Long.parseLong
		// throw NumberFormatException.
		Long fotoId = Long.parseLong(request.getParameter("fotoId"));	
				
		Foto foto = manterAlbumService.buscarFoto(fotoId);
		request.setAttribute("foto", foto);
		
		return actionMapping.findForward("visualizar-foto");
	}
}
