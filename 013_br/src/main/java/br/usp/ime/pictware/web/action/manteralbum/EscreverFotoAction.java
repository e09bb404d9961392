package br.usp.ime.pictware.web.action.manteralbum;

import br.usp.ime.pictware.business.album.bo.Album;
import br.usp.ime.pictware.business.album.bo.Foto;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Permite a visualização de uma foto, despachando a imagem para o browser.
 *
 */
public class EscreverFotoAction implements Action {

	/**
	 * Escreve os bytes da foto do álbum corrente na resposta.
	 */
	@Override
	public ActionForward execute(ActionMapping actionMapping, HttpServletRequest request, HttpServletResponse response) {

		try {

			Album album = (Album) request.getSession().getAttribute("currentAlbum");

			int indexFoto = Integer.parseInt(request.getParameter("indexFoto"));
			Foto foto = album.getFoto(indexFoto);
			
			byte[] bytesArquivo = foto.getBytesArquivo();
			
			response.getOutputStream().write(bytesArquivo);

		} catch (IOException e) {
			e.printStackTrace();
		}

		return actionMapping.findForward(null);

	}

}
