/*
 * Covers the entry points beside the page actions: a Restlet ServerServlet for the subscriber
 * resource, the counts web service, photo search through a local PhotoSearchServer, and the
 * logging aspect on MembroGrupo. iniciar builds the REST servlet after iniciarSite, on the same
 * mock servlet context. The rest helpers build each servlet request by hand. They add optional
 * HTTP Basic credentials and put the XML in a form-encoded data field.
 */
package br.usp.ime.pictware.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.usp.ime.pictware.business.grupoacesso.bo.MembroGrupo;
import br.usp.ime.pictware.web.mashup.FotoBean;
import br.usp.ime.pictware.webservice.DadosGeraisPictware;
import br.usp.ime.pictware.webservice.ObterDadosPictwareWS;

import com.noelios.restlet.ext.servlet.ServerServlet;

import java.io.StringWriter;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

import photosearch.PhotoSearchServer;

/** REST subscriber API, SOAP counts, Flickr/Picasa search through the stand-in, logging aspect. */
public class ServicosTest extends SiteTestSupport {

	/**
	 * One servlet shared by every test, created once in iniciar.
	 */
	private static ServerServlet rest;

	@BeforeClass
	public static void iniciar() throws Exception {
		iniciarSite();
		MockServletConfig config = new MockServletConfig(CONTEXTO);
		// The servlet takes the Restlet application class from this init parameter.
		config.addInitParameter("org.restlet.application", "br.usp.ime.pictware.web.webservice.PictWareApplication");
		rest = new ServerServlet();
		rest.init(config);
	}

	/**
	 * Overload that sends no credentials.
	 */
	private static MockHttpServletResponse rest(String metodo, String caminho, String xml) throws Exception {
		return rest(metodo, caminho, xml, null);
	}

	/** credenciais: "login:senha", sent as HTTP Basic; null sends none. */
	private static MockHttpServletResponse rest(String metodo, String caminho, String xml, String credenciais) throws Exception {
		// The servlet path is set to /rest and the path info to the rest, e.g. "/assinante/7", so
		// the servlet routes on the part after /rest.
		MockHttpServletRequest req = new MockHttpServletRequest(CONTEXTO, metodo, "/rest" + caminho);
		if (credenciais != null) {
			// "login:senha" is UTF-8 encoded, then Base64 encoded, as Basic authentication
			// expects.
			req.addHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(credenciais.getBytes("UTF-8")));
		}
		req.setServletPath("/rest");
		req.setPathInfo(caminho);
		if (xml != null) {
			// The XML travels URL-encoded in a form field named data, not as a raw body.
			req.setContentType("application/x-www-form-urlencoded");
			req.setContent(("data=" + java.net.URLEncoder.encode(xml, "UTF-8")).getBytes("UTF-8"));
		}
		MockHttpServletResponse resp = new MockHttpServletResponse();
		rest.service(req, resp);
		return resp;
	}

	@Test
	public void restCriaListaLeAtualizaEExclui() throws Exception {
		MockHttpServletResponse resp = rest("POST", "/assinante",
				"<assinante><login>rest@exemplo.org</login><senha>r1</senha><nome>Rest</nome><apelido>R</apelido></assinante>");
		assertEquals(201, resp.getStatus());
		String lista = rest("GET", "/assinante", null).getContentAsString();
		assertTrue(lista.contains("<login>rest@exemplo.org</login>"));
		// The listing must not expose passwords.
		assertTrue(!lista.contains("<senha>"));
		// Takes the digits of the id element right before the nome Rest element; (?s) lets .*
		// cross line breaks. With no match the whole listing comes back unchanged.
		String id = lista.replaceAll("(?s).*<id>(\\d+)</id>\\s*<nome>Rest</nome>.*", "$1");

		// only the subscriber himself, with his login and password, changes or deletes his record
		String outro = "<assinante><senha>x</senha><nome>Outro</nome><apelido>O</apelido></assinante>";
		// Refused without credentials and with a wrong password alike.
		assertEquals(401, rest("PUT", "/assinante/" + id, outro).getStatus());
		assertEquals(401, rest("PUT", "/assinante/" + id, outro, "rest@exemplo.org:errada").getStatus());
		assertEquals(401, rest("DELETE", "/assinante/" + id, null).getStatus());
		// Reading one record needs no credentials, and it is unchanged after the refused calls.
		assertTrue(rest("GET", "/assinante/" + id, null).getContentAsString().contains("<nome>Rest</nome>"));
		// Login and old password r1 allow the update, which also sets r2, the password the delete
		// uses.
		assertEquals(200, rest("PUT", "/assinante/" + id, "<assinante><senha>r2</senha><nome>Rest Novo</nome><apelido>R2</apelido></assinante>", "rest@exemplo.org:r1").getStatus());
		assertTrue(rest("GET", "/assinante/" + id, null).getContentAsString().contains("<nome>Rest Novo</nome>"));
		// a class outside the allowed types is refused
		assertEquals(500, rest("POST", "/assinante", "<java.lang.ProcessBuilder/>").getStatus());
		// 204 means deleted with no body returned.
		assertEquals(204, rest("DELETE", "/assinante/" + id, null, "rest@exemplo.org:r2").getStatus());
		assertTrue(!rest("GET", "/assinante", null).getContentAsString().contains("rest@exemplo.org"));
		assertEquals(404, rest("GET", "/nada", null).getStatus());
	}

	@Test
	public void soapContaAssinantesAlbunsEFotos() throws Exception {
		// Counts are compared before and after, so records left by other tests do not matter.
		DadosGeraisPictware antes = new ObterDadosPictwareWS().obterDadosPictware();
		MockHttpSession sessao = cadastrar("soap@exemplo.org", "s1");
		// An empty albumId creates a new album.
		chamar(sessao, "inserirEditarAlbum", "albumId", "", "tituloAlbum", "A", "descricaoAlbum", "d");
		DadosGeraisPictware depois = new ObterDadosPictwareWS().obterDadosPictware();
		assertEquals(antes.getNumAssinantes() + 1, (long) depois.getNumAssinantes());
		assertEquals(antes.getNumAlbuns() + 1, (long) depois.getNumAlbuns());
		assertEquals(antes.getNumFotos(), depois.getNumFotos());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void buscaDeFotosPeloServidorSubstituto() throws Exception {
		PhotoSearchServer servidor = new PhotoSearchServer(Paths.get("../stubs/photo-search/photos"));
		// JVM-wide proxy settings send the site's outgoing HTTP searches to the local server on
		// the port start(0) returned. They are cleared in finally so later tests connect normally.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(servidor.start(0)));
		try {
			chamar(new MockHttpSession(CONTEXTO), "buscarFoto", "query", "praia sol");
			List<FotoBean> fotos = (List<FotoBean>) ultimaRequisicao.getAttribute("listaFotos");
			assertEquals(2, fotos.size()); // one from Flickr, one from Picasa
			assertEquals("Por do sol na praia", fotos.get(0).getTitulo());
			assertEquals("caio", fotos.get(0).getLinkOwnerFoto());
			assertEquals("24x16", fotos.get(1).getResolucao());
			// A query with no match still sets the list, empty rather than absent.
			chamar(new MockHttpSession(CONTEXTO), "buscarFoto", "query", "baleia");
			assertTrue(((List<FotoBean>) ultimaRequisicao.getAttribute("listaFotos")).isEmpty());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			// Stopping in finally keeps a failed assertion from leaving the server running.
			servidor.stop();
		}
	}

	@Test
	public void aspectoRegistraEntradaESaida() {
		StringWriter log = new StringWriter();
		// The appender captures what the aspect logs through MembroGrupo's logger into a string
		// the test can search.
		Logger.getLogger(MembroGrupo.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		new MembroGrupo().setEmail("a@exemplo.org");
		// The entry line carries the method's full signature as Method.toString prints it.
		assertTrue(log.toString().contains("Entering method public void br.usp.ime.pictware.business.grupoacesso.bo.MembroGrupo.setEmail(java.lang.String)"));
		assertTrue(log.toString().contains("Exiting method public void"));
	}
}
