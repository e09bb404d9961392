/*
 * Drives the subscriber pages end to end through the front controller from SiteTestSupport. Each
 * chamar call posts one action with its parameters in a given mock session. The assertions then
 * read the forward URL, the response body or the attributes left on the session or the last
 * request. Each test signs up under its own login, because the site and its stored data are shared
 * by all tests.
 */
package br.usp.ime.pictware.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** Sign-up, e-mail check, login, edit, delete and logout of a subscriber through the site. */
public class AssinanteJobsTest extends SiteTestSupport {

	/**
	 * iniciarSite only builds the Spring context and controller when none exists yet, so this may
	 * reuse a site another test class started.
	 */
	@BeforeClass
	public static void iniciar() throws Exception {
		iniciarSite();
	}

	@Test
	public void cadastroVerificacaoELogin() throws Exception {
		MockHttpSession sessao = new MockHttpSession(CONTEXTO);
		// verificaEmail answers in the response body, so the text is compared instead of a
		// forward.
		assertEquals("E-mail válido", chamar(sessao, "verificaEmail", "login", "ana@exemplo.org").getContentAsString());
		// Different senha and senhaConfirmada forward back to the sign-up page with erro=senha.
		assertEquals("/cadastro.jsp?erro=senha", chamar(sessao, "inserirAssinante", "login", "ana@exemplo.org",
				"senha", "a", "senhaConfirmada", "b", "nome", "Ana", "apelido", "Ana").getForwardedUrl());
		assertEquals("/listarAlbuns.do", chamar(sessao, "inserirAssinante", "login", "ana@exemplo.org",
				"senha", "s1", "senhaConfirmada", "s1", "nome", "Ana", "apelido", "Ana").getForwardedUrl());
		// A successful sign-up also logs in, leaving the new uid in the session.
		assertNotNull(sessao.getAttribute("uid"));
		// the same e-mail again is refused
		assertEquals("/cadastro.jsp?erro=duplicado", chamar(new MockHttpSession(CONTEXTO), "inserirAssinante", "login", "ana@exemplo.org",
				"senha", "x", "senhaConfirmada", "x", "nome", "Outra", "apelido", "O").getForwardedUrl());
		assertEquals("E-mail já cadastrado", chamar(sessao, "verificaEmail", "login", "ana@exemplo.org").getContentAsString());

		MockHttpSession outra = new MockHttpSession(CONTEXTO);
		assertEquals("/index.jsp", chamar(outra, "login", "login", "ana@exemplo.org", "senha", "errada").getForwardedUrl());
		// The failed login leaves erroSenha on the request, which executar keeps in
		// ultimaRequisicao.
		assertNotNull(ultimaRequisicao.getAttribute("erroSenha"));
		outra = new MockHttpSession(CONTEXTO);
		assertEquals("/albuns.jsp", chamar(outra, "login", "login", "ana@exemplo.org", "senha", "s1").getForwardedUrl());
		// A login from a separate session yields the uid stored at sign-up.
		assertEquals(sessao.getAttribute("uid"), ultimaRequisicao.getSession().getAttribute("uid"));
	}

	@Test
	public void edicaoExclusaoELogout() throws Exception {
		// cadastrar returns an already logged-in session, so no login step is needed.
		MockHttpSession sessao = cadastrar("rui@exemplo.org", "r1");
		assertEquals("/exibirCadastroAssinante.do?erro=senha", chamar(sessao, "editarAssinante", "nome", "Rui", "apelido", "R",
				"senha", "r2", "senhaConfirmada", "r3").getForwardedUrl());
		assertEquals("/albuns.jsp", chamar(sessao, "editarAssinante", "nome", "Rui Lopes", "apelido", "Ruizinho",
				"senha", "r2", "senhaConfirmada", "r2").getForwardedUrl());
		assertEquals("Ruizinho", sessao.getAttribute("apelido"));
		// The edit also changed the password, so r2 now logs in.
		assertEquals("/albuns.jsp", chamar(new MockHttpSession(CONTEXTO), "login", "login", "rui@exemplo.org", "senha", "r2").getForwardedUrl());

		assertEquals("/index.jsp", chamar(sessao, "excluirAssinante").getForwardedUrl());
		assertTrue(sessao.isInvalid());
		// After deletion the same credentials fail like a wrong password.
		assertEquals("/index.jsp", chamar(new MockHttpSession(CONTEXTO), "login", "login", "rui@exemplo.org", "senha", "r2").getForwardedUrl());

		MockHttpSession logada = cadastrar("bia@exemplo.org", "b1");
		assertEquals("/index.jsp", chamar(logada, "logout").getForwardedUrl());
		assertTrue(logada.isInvalid());
	}
}
