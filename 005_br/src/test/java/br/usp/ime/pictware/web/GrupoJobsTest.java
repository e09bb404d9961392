/*
 * Exercises access groups through the site's actions. A subscriber creates, lists, opens and
 * deletes groups, and adds and removes members. A second subscriber's actions on that group are
 * answered with 403 and change none of its members. Results are read from request attributes on
 * ultimaRequisicao through the two helpers below, so each helper reflects only the most recent
 * chamar call.
 */
package br.usp.ime.pictware.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.usp.ime.pictware.business.grupoacesso.bo.GrupoAcesso;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** Access groups and their members through the site. */
public class GrupoJobsTest extends SiteTestSupport {

	@BeforeClass
	public static void iniciar() throws Exception {
		iniciarSite();
	}

	/**
	 * The cast is unchecked because request attributes are untyped; the list is only set by
	 * listarGruposAcesso.
	 */
	@SuppressWarnings("unchecked")
	private static List<GrupoAcesso> grupos() {
		return (List<GrupoAcesso>) ultimaRequisicao.getAttribute("listaGruposAcesso");
	}

	/**
	 * Besides editarGrupoAcesso, the member actions also leave the group here, as the assertions
	 * after them rely on.
	 */
	private static GrupoAcesso grupo() {
		return (GrupoAcesso) ultimaRequisicao.getAttribute("grupoAcesso");
	}

	@Test
	public void gruposEMembros() throws Exception {
		MockHttpSession sessao = cadastrar("grupos@exemplo.org", "g1");
		chamar(sessao, "inserirGrupoAcesso", "nomeGrupo", "Familia");
		chamar(sessao, "inserirGrupoAcesso", "nomeGrupo", "Amigos");
		// Repeating a name adds nothing, as the count of two afterwards shows.
		chamar(sessao, "inserirGrupoAcesso", "nomeGrupo", "Familia"); // duplicate name: ignored
		assertEquals("/grupos.jsp", chamar(sessao, "listarGruposAcesso").getForwardedUrl());
		assertEquals(2, grupos().size());
		// Taking the first entry as Familia assumes the list keeps insertion order, which the name
		// check below confirms.
		String familia = grupos().get(0).getId().toString();

		assertEquals("/grupo.jsp", chamar(sessao, "editarGrupoAcesso", "grupoId", familia).getForwardedUrl());
		assertEquals("Familia", grupo().getNome());
		chamar(sessao, "inserirMembroGrupo", "grupoId", familia, "email", "bia@exemplo.org");
		chamar(sessao, "inserirMembroGrupo", "grupoId", familia, "email", "caio@exemplo.org");
		assertEquals(2, grupo().getListaMembros().size());
		// Removes the first member, so the second address is the one expected to remain.
		chamar(sessao, "excluirMembroGrupo", "grupoId", familia, "membroId", grupo().getListaMembros().get(0).getId().toString());
		assertEquals("caio@exemplo.org", grupo().getListaMembros().get(0).getEmail());
		// Reopening the group confirms the removal was stored, not just set on the delete's
		// request.
		chamar(sessao, "editarGrupoAcesso", "grupoId", familia);
		assertEquals(1, grupo().getListaMembros().size());

		chamar(sessao, "excluirGrupoAcesso", "grupoId", familia);
		chamar(sessao, "listarGruposAcesso");
		assertEquals(1, grupos().size());
		assertTrue(grupos().get(0).getNome().equals("Amigos"));
	}

	@Test
	public void outroAssinanteNaoAlteraOGrupo() throws Exception {
		MockHttpSession dono = cadastrar("donogrupo@exemplo.org", "d1");
		chamar(dono, "inserirGrupoAcesso", "nomeGrupo", "Meu");
		chamar(dono, "listarGruposAcesso");
		String id = grupos().get(0).getId().toString();
		chamar(dono, "inserirMembroGrupo", "grupoId", id, "email", "bia@exemplo.org");
		String membro = grupo().getListaMembros().get(0).getId().toString();
		MockHttpSession outro = cadastrar("outrogrupo@exemplo.org", "o1");
		// The status comes straight from the response; each foreign action on the group id is
		// refused.
		assertEquals(403, chamar(outro, "editarGrupoAcesso", "grupoId", id).getStatus());
		assertEquals(403, chamar(outro, "inserirMembroGrupo", "grupoId", id, "email", "intruso@exemplo.org").getStatus());
		assertEquals(403, chamar(outro, "excluirMembroGrupo", "grupoId", id, "membroId", membro).getStatus());
		// The owner reopens the group to show the refused insert and delete changed nothing.
		chamar(dono, "editarGrupoAcesso", "grupoId", id);
		assertEquals(1, grupo().getListaMembros().size());
		assertEquals("bia@exemplo.org", grupo().getListaMembros().get(0).getEmail());
	}
}
