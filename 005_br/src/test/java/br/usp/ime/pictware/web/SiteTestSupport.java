package br.usp.ime.pictware.web;

import br.usp.ime.pictware.web.framework.controller.ServletFrontController;

import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Runs the site's own front controller, framework-config.xml and Spring context (on the H2 test
 * unit) with mock requests, the way Jetty would.
 */
public abstract class SiteTestSupport {

	protected static final MockServletContext CONTEXTO = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
	private static ServletFrontController controlador;

	protected static synchronized void iniciarSite() throws Exception {
		if (controlador == null) {
			XmlWebApplicationContext spring = new XmlWebApplicationContext();
			spring.setServletContext(CONTEXTO);
			spring.setConfigLocation("/WEB-INF/applicationContext.xml");
			spring.refresh();
			CONTEXTO.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, spring);
			controlador = new ServletFrontController();
			controlador.init(new MockServletConfig(CONTEXTO));
		}
	}

	/** Sends "/acao.do" with the parameters (name, value, name, value...) in the session. */
	protected static MockHttpServletResponse chamar(MockHttpSession sessao, String acao, String... parametros) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest(CONTEXTO, "POST", "/" + acao + ".do");
		req.setServletPath("/" + acao + ".do");
		req.setSession(sessao);
		for (int i = 0; i < parametros.length; i += 2) {
			req.addParameter(parametros[i], parametros[i + 1]);
		}
		return executar(req);
	}

	protected static MockHttpServletResponse executar(MockHttpServletRequest req) throws Exception {
		MockHttpServletResponse resp = new MockHttpServletResponse();
		controlador.service(req, resp);
		// the forwarded request keeps its attributes for the assertions
		ultimaRequisicao = req;
		return resp;
	}

	protected static MockHttpServletRequest ultimaRequisicao;

	/** Signs up a new subscriber and returns the logged-in session. */
	protected static MockHttpSession cadastrar(String login, String senha) throws Exception {
		MockHttpSession sessao = new MockHttpSession(CONTEXTO);
		chamar(sessao, "inserirAssinante", "login", login, "senha", senha, "senhaConfirmada", senha, "nome", "Nome " + login, "apelido", "Apelido");
		return sessao;
	}
}
