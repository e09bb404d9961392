/*
 * Handles an external photo search by running the query parameter through the Flickr and Picasa
 * helpers and interleaving their results. It forwards to the external photo view with the combined
 * list and a page offset set as request attributes.
 */
package br.usp.ime.pictware.web.action.manteralbum;

import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;
import br.usp.ime.pictware.web.mashup.FlickrHelper;
import br.usp.ime.pictware.web.mashup.FotoBean;
import br.usp.ime.pictware.web.mashup.PicasaHelper;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BuscarFotoAction implements Action {

	public ActionForward execute(ActionMapping actionMapping, HttpServletRequest request, HttpServletResponse response) {
		
		String query = request.getParameter("query");
		
		int numFotos = 10;

		FlickrHelper flickrHelper = new FlickrHelper();
		List<FotoBean> listaFotosFlickr = flickrHelper.buscarFotos(query, numFotos);
		
		PicasaHelper picasaHelper = new PicasaHelper();
		List<FotoBean> listaFotosPicasa = picasaHelper.buscarFotos(query, numFotos);
		
		// combina as duas listas de fotos
		List<FotoBean> listaFotos = new ArrayList<FotoBean>();
		// Takes one Flickr and one Picasa photo per index and skips a source once it runs out. For
		// example, 10 Flickr and 3 Picasa results give F0,P0,F1,P1,F2,P2,F3…F9, which is 13
		// photos; the list never exceeds 20.
		for (int i = 0; i < numFotos; i++) {
			if (i < listaFotosFlickr.size()) {
				listaFotos.add(listaFotosFlickr.get(i));
			}
			
			if (i < listaFotosPicasa.size()) {
				listaFotos.add(listaFotosPicasa.get(i));
			}
		}

		request.setAttribute("listaFotos", listaFotos);
		// deslocamento da paginação
		request.setAttribute("pageOffset",new Integer(1));

		return actionMapping.findForward("explorar-fotos-externas");
	}

}
