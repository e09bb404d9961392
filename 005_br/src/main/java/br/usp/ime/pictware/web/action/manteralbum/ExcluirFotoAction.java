/*
 * Deletes one photo after checking that the session's subscriber owns it. It then reloads the
 * album named by the albumId parameter so the photo-deleted view shows that album's current
 * photos.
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

public class ExcluirFotoAction implements Action {

	public ActionForward execute(
		ActionMapping actionMapping,
		HttpServletRequest request,
		HttpServletResponse response) {
		WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(request.getSession().getServletContext());
		ManterAlbumService manterAlbumService = (ManterAlbumService) ctx.getBean("albumService");

		Long albumId = Long.parseLong(request.getParameter("albumId"));
		Long fotoId = Long.parseLong(request.getParameter("fotoId"));
		
		// Só o dono do album exclui a foto
		if (!manterAlbumService.fotoDoAssinante((Long) request.getSession().getAttribute("uid"), fotoId)) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return null;
		}

		manterAlbumService.excluirFoto(fotoId);

		// The album is fetched after the deletion so that its photo list reflects the removal.
		Album album = manterAlbumService.buscarAlbum(albumId);
		request.setAttribute("album", album);

		return actionMapping.findForward("foto-excluida");
	}

}
