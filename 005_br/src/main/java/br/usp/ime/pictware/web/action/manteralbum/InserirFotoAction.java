/*
 * Uploads a photo into an album by parsing the multipart request with Commons FileUpload. Form
 * fields give the caption and album id, and the file part gives the bytes, name, size and content
 * type. Once the session's subscriber is confirmed as the album's owner, the photo is stored
 * through the album service, a copy is written under the webapp's userpics directory, and the
 * reloaded album is put in the request. Any failure is logged and rethrown as an unchecked
 * exception.
 */
package br.usp.ime.pictware.web.action.manteralbum;

import br.usp.ime.pictware.application.album.service.ManterAlbumService;
import br.usp.ime.pictware.business.album.bo.Foto;
import br.usp.ime.pictware.web.framework.action.Action;
import br.usp.ime.pictware.web.framework.action.ActionForward;
import br.usp.ime.pictware.web.framework.action.ActionMapping;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class InserirFotoAction implements Action {

	private static final Logger LOG = Logger.getLogger(InserirFotoAction.class.getName());
	
	public ActionForward execute(ActionMapping actionMapping, HttpServletRequest request, HttpServletResponse response) {

		try {
			WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(request.getSession().getServletContext());
			ManterAlbumService manterAlbumService = (ManterAlbumService) ctx.getBean("albumService");

			FileItemFactory factory = new DiskFileItemFactory();
		    ServletFileUpload upload = new ServletFileUpload(factory);
		    // parseRequest consumes the request body, so the fields of a multipart form cannot be
		    // read with getParameter and must be taken from these items.
		    List<FileItem> listaFileItem = upload.parseRequest(request);
		    
		    byte[] bytesArquivo = null;
		    String nomeArquivo = null;
		    Long tamanhoArquivo = null;
		    String tipoArquivo = null;
		    String legendaFoto = null;
		    Long albumId = null;
		    
		    // If several file parts are sent, each overwrites the one before, so only the last
		    // file is kept; form fields other than legenda and albumId are ignored.
		    for (FileItem item : listaFileItem) {
		    	if (item.isFormField()) {
		    		if (item.getFieldName().equals("legenda")) {
						// The caption is decoded as UTF-8 so that accented text survives, while
						// albumId is plain digits read with the default charset.
						legendaFoto = item.getString("UTF-8");
					}
		    		// Numa requisicao multipart o albumId vem como campo do formulario
		    		if (item.getFieldName().equals("albumId")) {
						albumId = Long.parseLong(item.getString());
					}
		    	}
		    	else {
		    		bytesArquivo = item.get();
		    		nomeArquivo = item.getName();
		    		tamanhoArquivo = item.getSize();
		    		tipoArquivo = item.getContentType();
		    	}
		    }
		    
		    // Só o dono do album insere fotos nele
		    if (!manterAlbumService.albumDoAssinante((Long) request.getSession().getAttribute("uid"), albumId)) {
		    	response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		    	return null;
		    }
		    
			Foto foto = manterAlbumService.incluirFoto(albumId, bytesArquivo, nomeArquivo, tamanhoArquivo, tipoArquivo, legendaFoto);

			// The file is written after incluirFoto because its name uses the id the new Foto
			// received. For example, user 3, photo 42 and image/png give 3_42.png.
			writeToFile(request, foto, bytesArquivo);

			// Album recarregado: a lista de fotos de foto.getAlbum() repetiria a foto nova
			request.setAttribute("album", manterAlbumService.buscarAlbum(albumId));
		}
		catch (FileUploadException e) {
			LOG.log(Level.SEVERE, "Não foi possível realizar upload da foto", e);
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		catch (Exception e) {
			LOG.log(Level.SEVERE, "Não foi possível inserir a foto", e);
			throw new RuntimeException(e);
		}

		return actionMapping.findForward("foto-inserida");
	}

	private void writeToFile(HttpServletRequest request, Foto foto, byte[] bytesArquivo) {
		// procedimento para gravar imagens no disco
		try {
			Map<String,String> map = new HashMap<String,String>();
			map.put("image/jpeg", ".jpg");
			map.put("image/png", ".png");
			map.put("image/gif", ".gif");
			
			Long userId = (Long) request.getSession().getAttribute("uid");
			// getRealPath resolves the userpics directory inside the deployed web application.
			String path = request.getSession().getServletContext().getRealPath("/userpics");
			FileOutputStream fos = new FileOutputStream(path + "/" + userId
					+ "_" + foto.getId() + map.get(foto.getTipoArquivo()));
			fos.write(bytesArquivo);
			fos.close();			
		} catch (IOException e) {
			// the photo is kept and shown from the database; this disk copy is optional
		}
	}

}
