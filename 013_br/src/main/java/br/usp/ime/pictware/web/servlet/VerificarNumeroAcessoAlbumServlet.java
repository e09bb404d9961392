/*
 * Streams an album's access count to the browser as a multipart/x-mixed-replace response, one part
 * per count. doGet takes the album from the session and writes the opening boundary. It then
 * loops, asking ObservadorNumeroAcessoAlbum for a count while passing the last value it sent, and
 * writes each result as a small JSON part. The response headers must be set before anything is
 * written, so iniciaMultipartResponse runs once before the loop.
 */
package br.usp.ime.pictware.web.servlet;

import br.usp.ime.pictware.application.album.service.ObservadorNumeroAcessoAlbum;
import br.usp.ime.pictware.business.album.bo.Album;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VerificarNumeroAcessoAlbumServlet extends HttpServlet {

	private static final long serialVersionUID = 3194066451574709646L;

	/**
	 * Boundary token used both in the Content-type header and in every separator line, so the two
	 * must stay identical for the client to split the parts.
	 */
	private String delimitador = "delimitador";

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
		System.out.println("Reached the Servlet!");
		
		// "currentAlbum" must already be in the session, or the request is rejected.
		Album album = (Album) request.getSession().getAttribute("currentAlbum");
		if (album == null) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		// Called before the first write, because once output is flushed the response is committed
		// and a later header change would not reach the client.
		iniciaMultipartResponse(resp);
		
		Long idAlbum = album.getId();
		Long numeroAcessos = null;
		// Starts as null, so the first observer call gets null as the previous count.
		Long ultimoNumeroAcessos = null;
		// Envia cada novo número de acessos como uma nova parte da resposta multipart
		while (!Thread.currentThread().isInterrupted()) {
			numeroAcessos = ObservadorNumeroAcessoAlbum.getInstance().observarNumeroAcessos(idAlbum, ultimoNumeroAcessos);
			atualizarContador(numeroAcessos, resp);
			ultimoNumeroAcessos = numeroAcessos;
		}
		
	}
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	private void iniciaMultipartResponse(HttpServletResponse resp) throws IOException {
		resp.setHeader("Content-type", "multipart/x-mixed-replace;boundary=\"" + delimitador + "\"");
		resp.getWriter().write("--" + delimitador + "\n");
	}

	/**
	 * For a count of 42 this writes the part header, a blank line and {"numeroAcessos": 42}, and
	 * then the boundary. A flush follows the body and another follows the boundary, so each value
	 * reaches the client as soon as it is ready.
	 */
	private void atualizarContador(Long numeroAcessos, HttpServletResponse resp) throws IOException {
		PrintWriter writer = resp.getWriter();
		writer.write("Content-type: text/plain\n\n");
		writer.write("{\"numeroAcessos\": " + numeroAcessos + "}" + "\n");
		resp.flushBuffer();
		writer.println("--" + delimitador);
		resp.flushBuffer();
	}
}
