/*
 * Drives the album pages through SiteTestSupport: cadastrar gives a session for an e-mail and
 * password, chamar and executar run one request and return its response, and ultimaRequisicao
 * holds the last request, whose attributes carry the page's model. Each test uses its own e-mails,
 * so the tests share one started site but no account. The tests cover album create, edit, list and
 * delete, multipart photo upload and display, the provisional cover, a 403 for a subscriber who
 * does not own the album, and a blocking observer of the album's access count.
 */
package br.usp.ime.pictware.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.usp.ime.pictware.application.album.service.ObservadorNumeroAcessoAlbum;
import br.usp.ime.pictware.business.album.bo.Album;
import br.usp.ime.pictware.business.album.bo.Foto;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/** Albums, photo upload and display, covers and the access counter through the site. */
public class AlbumJobsTest extends SiteTestSupport {

	/**
	 * The bytes sent as the uploaded file. escreverFoto has to give back exactly these bytes.
	 */
	private static final byte[] IMAGEM = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4, 5 };

	@BeforeClass
	public static void iniciar() throws Exception {
		iniciarSite();
	}

	@SuppressWarnings("unchecked")
	private static List<Album> albuns() {
		// Reads the model the last request left, so it shows only what the latest listing call put
		// there.
		return (List<Album>) ultimaRequisicao.getAttribute("listaAlbuns");
	}

	private static Album criarAlbum(MockHttpSession sessao, String titulo) throws Exception {
		// An empty albumId makes a new album, and the new one is taken as the last in the list.
		chamar(sessao, "inserirEditarAlbum", "albumId", "", "tituloAlbum", titulo, "descricaoAlbum", "d");
		return albuns().get(albuns().size() - 1);
	}

	private static Album enviarFoto(MockHttpSession sessao, Long albumId, String legenda) throws Exception {
		// A successful upload forwards to /album.jsp and leaves the updated album in the request.
		assertEquals("/album.jsp", executar(pedidoDeFoto(sessao, albumId, legenda)).getForwardedUrl());
		return (Album) ultimaRequisicao.getAttribute("album");
	}

	private static MockHttpServletRequest pedidoDeFoto(MockHttpSession sessao, Long albumId, String legenda) throws Exception {
		ByteArrayOutputStream corpo = new ByteArrayOutputStream();
		// A multipart body built by hand with boundary XyZ: albumId and legenda as plain fields,
		// then arquivo as f.png of type image/png. Each line ends in CRLF, and the closing
		// boundary adds --. The text is encoded as UTF-8, so a caption such as pôr do sol arrives
		// as UTF-8 bytes.
		corpo.write(("--XyZ\r\nContent-Disposition: form-data; name=\"albumId\"\r\n\r\n" + albumId
				+ "\r\n--XyZ\r\nContent-Disposition: form-data; name=\"legenda\"\r\n\r\n" + legenda
				+ "\r\n--XyZ\r\nContent-Disposition: form-data; name=\"arquivo\"; filename=\"f.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		corpo.write(IMAGEM);
		corpo.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		// The servlet path is set as well as the URI, because MockHttpServletRequest does not
		// derive it from the URI.
		MockHttpServletRequest req = new MockHttpServletRequest(CONTEXTO, "POST", "/inserirFoto.do");
		req.setServletPath("/inserirFoto.do");
		req.setSession(sessao);
		req.setContentType("multipart/form-data; boundary=XyZ");
		req.setContent(corpo.toByteArray());
		return req;
	}

	@Test
	public void albunsEFotos() throws Exception {
		MockHttpSession sessao = cadastrar("fotos@exemplo.org", "f1");
		Album album = criarAlbum(sessao, "Ferias");
		assertEquals(1, albuns().size()); // the new album is listed once
		assertEquals("/albumForm.jsp", chamar(sessao, "exibirCadastroAlbum", "albumId", album.getId().toString()).getForwardedUrl());
		chamar(sessao, "inserirEditarAlbum", "albumId", album.getId().toString(), "tituloAlbum", "Ferias de verao", "descricaoAlbum", "praia");
		assertEquals("/albuns.jsp", chamar(sessao, "listarAlbuns").getForwardedUrl());
		assertEquals("Ferias de verao", albuns().get(0).getTitulo());
		// an album without cover shows the provisional one
		byte[] capa = chamar(sessao, "escreverCapa", "indexAlbum", "0").getContentAsByteArray();
		// Only byte 1 is checked. The album has no photo yet, so the bytes are the provisional
		// cover's.
		assertEquals('P', capa[1]);

		chamar(sessao, "visualizarAlbum", "albumId", album.getId().toString());
		// The view counts one access, so the count goes from 0 to 1.
		assertEquals(Long.valueOf(1), ((Album) ultimaRequisicao.getAttribute("album")).getNumeroAcessos());
		enviarFoto(sessao, album.getId(), "primeira");
		album = enviarFoto(sessao, album.getId(), "pôr do sol"); // a UTF-8 caption
		assertEquals(2, album.getListaFotos().size());
		Foto foto = album.getFoto(1);
		assertEquals("pôr do sol", foto.getLegenda());

		// escreverFoto is given only an index, so the album with both photos is put in the session
		// first. Index 1 is the second upload.
		sessao.setAttribute("currentAlbum", album); // as album.jsp does
		assertArrayEquals(IMAGEM, chamar(sessao, "escreverFoto", "indexFoto", "1").getContentAsByteArray());
		assertEquals("/foto.jsp", chamar(sessao, "visualizarFoto", "fotoId", foto.getId().toString()).getForwardedUrl());
		assertEquals(Long.valueOf(1), ((Foto) ultimaRequisicao.getAttribute("foto")).getNumeroAcessos());

		chamar(sessao, "excluirFoto", "albumId", album.getId().toString(), "fotoId", foto.getId().toString());
		assertEquals(1, ((Album) ultimaRequisicao.getAttribute("album")).getListaFotos().size());
		Album outro = criarAlbum(sessao, "Outro");
		chamar(sessao, "excluirAlbum", "albumId", outro.getId().toString());
		// albuns() still shows the list that excluirAlbum left. A fresh listarAlbuns has to agree,
		// which shows the deletion was stored and not only dropped from the model.
		assertEquals(1, albuns().size());
		chamar(sessao, "listarAlbuns");
		assertEquals(1, albuns().size());
	}

	@Test
	public void outroAssinanteNaoAlteraOAlbum() throws Exception {
		// The other subscriber gets 403 for each change to the owner's album: edit form, save,
		// upload, photo delete and album delete. The owner's view afterwards shows the title,
		// caption and photo count unchanged.
		MockHttpSession dono = cadastrar("dono@exemplo.org", "d1");
		Long id = criarAlbum(dono, "Meu").getId();
		String fotoId = enviarFoto(dono, id, "minha").getFoto(0).getId().toString();
		MockHttpSession outro = cadastrar("outro@exemplo.org", "o1");
		assertEquals(403, chamar(outro, "exibirCadastroAlbum", "albumId", id.toString()).getStatus());
		assertEquals(403, chamar(outro, "inserirEditarAlbum", "albumId", id.toString(), "tituloAlbum", "Alheio", "descricaoAlbum", "x").getStatus());
		assertEquals(403, executar(pedidoDeFoto(outro, id, "alheia")).getStatus());
		assertEquals(403, chamar(outro, "excluirFoto", "albumId", id.toString(), "fotoId", fotoId).getStatus());
		assertEquals(403, chamar(outro, "excluirAlbum", "albumId", id.toString()).getStatus());
		chamar(dono, "visualizarAlbum", "albumId", id.toString());
		Album album = (Album) ultimaRequisicao.getAttribute("album");
		assertEquals("Meu", album.getTitulo());
		assertEquals("minha", album.getFoto(0).getLegenda());
		assertEquals(1, album.getListaFotos().size());
	}

	@Test
	public void contadorDeAcessosAcordaComNovaVisita() throws Exception {
		MockHttpSession sessao = cadastrar("contador@exemplo.org", "c1");
		Long id = criarAlbum(sessao, "Contado").getId();
		// observarNumeroAcessos runs on another thread and is expected to block while the count is
		// still 0. After 300 ms it has to be still waiting. The visit that raises the count to 1
		// has to release it with that value within 10 seconds.
		CompletableFuture<Long> visto = CompletableFuture.supplyAsync(
				() -> ObservadorNumeroAcessoAlbum.getInstance().observarNumeroAcessos(id, 0L));
		Thread.sleep(300);
		assertTrue(!visto.isDone());
		chamar(sessao, "visualizarAlbum", "albumId", id.toString());
		assertEquals(Long.valueOf(1), visto.get(10, TimeUnit.SECONDS));
	}
}
