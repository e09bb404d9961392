/*
 * Searches Flickr by free text through the flickrj client and turns each returned photo into a
 * FotoBean with its page URL, small image URL, owner username, original format and title. Results
 * go into a list held by the instance, so repeated calls on one helper append to the same list. On
 * any failure the exception is printed and the photos gathered so far are returned.
 */
package br.usp.ime.pictware.web.mashup;

import com.aetrion.flickr.Flickr;
import com.aetrion.flickr.REST;
import com.aetrion.flickr.photos.Photo;
import com.aetrion.flickr.photos.PhotoList;
import com.aetrion.flickr.photos.PhotosInterface;
import com.aetrion.flickr.photos.SearchParameters;

import java.util.ArrayList;
import java.util.List;

public class FlickrHelper {

	private List<FotoBean> listaFotos = new ArrayList<FotoBean>(10);

	public List<FotoBean> buscarFotos(String query, int numFotos) {
		try {
			String apiKey = "YOUR_FLICKR_API_KEY";
			String sharedSecret = "YOUR_FLICKR_SHARED_SECRET";
			Flickr flickr = new Flickr(apiKey, sharedSecret, new REST());

			Flickr.debugRequest = true;
			Flickr.debugStream = true;

			PhotosInterface photosInterface = flickr.getPhotosInterface();

			SearchParameters searchParms = new SearchParameters();
			searchParms.setText(query);
			searchParms.setTagMode("all");
			searchParms.setSort(SearchParameters.RELEVANCE);
			// Requests the first page, with numFotos results per page, ranked by relevance.
			PhotoList photoList = photosInterface.search(searchParms, numFotos, 1);
			
			for (Object object : photoList) {
				Photo photo = (Photo) object;
				FotoBean foto = new FotoBean();
				foto.setLinkFotoTamanhoNormal(photo.getUrl());
				foto.setLinkFotoThumbnail(photo.getSmallUrl());
				// A photo without owner data gets a null owner link instead of failing the loop.
				foto.setLinkOwnerFoto(photo.getOwner() != null ? photo.getOwner().getUsername() : null);
				foto.setTipoArquivo(photo.getOriginalFormat());
				foto.setTitulo(photo.getTitle());
				listaFotos.add(foto);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return listaFotos;
	}
}
