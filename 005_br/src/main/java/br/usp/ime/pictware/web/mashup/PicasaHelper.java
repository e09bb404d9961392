/*
 * Queries the public Picasa Web Albums feed by full text for up to numFotos photos and maps each
 * entry into a FotoBean. Like the Flickr helper, it appends to a list owned by the instance. On
 * any exception it prints the error and returns whatever entries were mapped before the failure.
 */
package br.usp.ime.pictware.web.mashup;

import com.google.gdata.client.Query;
import com.google.gdata.client.photos.PicasawebService;
import com.google.gdata.data.photos.AlbumFeed;
import com.google.gdata.data.photos.PhotoEntry;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PicasaHelper {
	
	private List<FotoBean> listaFotos = new ArrayList<FotoBean>(10);

	public List<FotoBean> buscarFotos(String query, int numFotos) {
				
		try {
			
			PicasawebService picasaWebService = new PicasawebService("ImeUSP-PictWare-v0.5");
			URL baseSearchUrl = new URL("http://picasaweb.google.com/data/feed/api/all");
			Query myQuery = new Query(baseSearchUrl);
			myQuery.setStringCustomParameter("kind", "photo");
			myQuery.setIntegerCustomParameter("thumbsize", 200);
			
			myQuery.setFullTextQuery(query);
			myQuery.setMaxResults(numFotos);
			AlbumFeed searchResultsFeed = picasaWebService.query(myQuery, AlbumFeed.class);
			
			for (PhotoEntry photo : searchResultsFeed.getPhotoEntries()) {
				FotoBean fotoBean = new FotoBean();
				fotoBean.setLinkFotoTamanhoNormal(photo.getHtmlLink().getHref());
				// get(0) throws when an entry has no thumbnail or no author, and the catch below
				// then ends the loop early.
				fotoBean.setLinkFotoThumbnail(photo.getMediaThumbnails().get(0).getUrl());
				fotoBean.setLinkOwnerFoto(photo.getAuthors().get(0).getUri());
				fotoBean.setResolucao(photo.getWidth() + "x" + photo.getHeight());
				fotoBean.setTamanho(String.valueOf(photo.getSize()));
				// A missing description gives an empty title. Otherwise abbreviate keeps at most
				// 20 characters, so a 30-character description becomes its first 17 characters
				// plus "...".
				fotoBean.setTitulo(photo.getDescription() == null ? "" : StringUtils.abbreviate(photo.getDescription().getPlainText(), 20));
				
				listaFotos.add(fotoBean);
			}

		}
		catch (Exception e){
			e.printStackTrace();
		}
		return listaFotos;
	}

}
