/*
 * Takes a multipart photo upload: every part of the request is parsed with Commons FileUpload, the
 * "legenda" form field becomes the caption and the file part the photo, and both go with the
 * session's "currentAlbum" to ManterAlbumService before forwarding to "foto-inserida".
 */
package br.usp.ime.pictware.web.action.manteralbum;

import br.usp.ime.pictware.application.album.service.ManterAlbumService;
import br.usp.ime.pictware.business.album.bo.Album;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Insere uma foto no álbum corrente.
 *
 */
public class InserirFotoAction implements Action {

	/**
	 * Retorna o {@link ActionForward} correspondente ao fim da execução do comando,
	 * após a inserção da foto.
	 */
	@Override
	public ActionForward execute(ActionMapping actionMapping, HttpServletRequest request, HttpServletResponse response) {

		try {
			
			FileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);
			
			List<FileItem> listaFileItem;
			listaFileItem = upload.parseRequest(request);
			
			byte[] bytesArquivo = null;
			String nomeArquivo = null;
			Long tamanhoArquivo = null;
			String tipoArquivo = null;
			String legendaFoto = null;
			
			// With several file parts each overwrites the one before, so only the final file is
			// kept; with none, all four file values reach the service as null.
			for (FileItem item : listaFileItem) {			  
				
			    if (item.isFormField()) {
			    
			    	if (item.getFieldName().equals("legenda")) {
			    		legendaFoto = item.getString();
			    	}

			    } else {
			    	// get() returns the whole file content as a byte array in memory.
			    	bytesArquivo = item.get();
			    	nomeArquivo = item.getName();
			    	tamanhoArquivo = item.getSize();
			    	tipoArquivo = item.getContentType();
			    }
			    
			}
						
			// A session without "currentAlbum" gives null here, and that is passed on as it is.
			Album album = (Album) request.getSession().getAttribute("currentAlbum");
			ManterAlbumService.getInstance().incluirFoto(album, bytesArquivo, nomeArquivo, tamanhoArquivo, tipoArquivo, legendaFoto);
			
			return actionMapping.findForward("foto-inserida");
				
		} catch (FileUploadException e) {				
			// A parse failure becomes an unchecked exception, since execute declares none.
			throw new RuntimeException(e);
		}
	
	}

}
