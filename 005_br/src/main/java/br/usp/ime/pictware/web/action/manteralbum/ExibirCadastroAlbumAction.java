/*
 * Prepares the album create/edit form. When an albumId parameter is present, it checks ownership
 * and puts that album in the request for editing; without one, the form opens empty for a new
 * album. In both cases it loads the session's subscriber and exposes that subscriber's access
 * groups for the form.
 */
package br.usp.ime.pictware.web.action.manteralbum;

import br.usp.ime.pictware.application.album.service.ManterAlbumService;
import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.business.album.bo.Album;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.infraestrutura.persistencia.assinante.FiltroBuscaAssinante;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class ExibirCadastroAlbumAction implements Action {

	public ActionForward execute(ActionMapping actionMapping, HttpServletRequest request, HttpServletResponse response) {

		WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(request.getSession().getServletContext());
		ManterAlbumService manterAlbumService = (ManterAlbumService) ctx.getBean("albumService");
		ManterAssinanteService manterAssinanteService = (ManterAssinanteService) ctx.getBean("assinanteService");
		
		// A missing parameter selects creation, while a present but empty or non-numeric value
		// makes parseLong throw.
		if (request.getParameter("albumId") != null) {
    		Long albumId = Long.parseLong(request.getParameter("albumId"));
    		
    		// Só o dono do album o edita
    		if (!manterAlbumService.albumDoAssinante((Long) request.getSession().getAttribute("uid"), albumId)) {
    			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
    			return null;
    		}
    		
    		// The album is fetched only after the ownership check passes, so a forbidden request
    		// never loads it.
    		Album album = manterAlbumService.buscarAlbum(albumId);
    		request.setAttribute("album", album);
    	}
		
		Long uid = (Long) request.getSession().getAttribute("uid");
		FiltroBuscaAssinante filtroBusca = new FiltroBuscaAssinante();
		filtroBusca.setUid(uid);

		// busca o assinante atraves do servico
		Assinante assinante = manterAssinanteService.buscarAssinante(filtroBusca);
		// Only the session subscriber's own groups are exposed, so the form never offers another
		// subscriber's groups.
		request.setAttribute("listaGruposAcesso", assinante.getListaGrupoAcesso());

		return actionMapping.findForward("inserir-editar-album");
	}
	
}
