/*
 * Builds every unordered pair of distinct groups from a list, each pair bound to the chosen
 * algorithm, so the caller can pick the most similar pair. The pairs pile up in a list the
 * instance keeps, so a second call to getTodasAsComparacoes rescans but adds nothing.
 */
package br.usp.ime.agrupamento.hierarquico;

import br.usp.ime.agrupamento.AlgoritmoDeComparacao;

import java.util.ArrayList;
import java.util.List;

/**
 * Gerencia todas as comparações existentes possíveis dentro de uma lista de grupos informada.
 */
public class GerenciadorDeComparacoes {

	private List<ComparacaoEntreGrupos> comparacoes = new ArrayList<ComparacaoEntreGrupos>();
	private List<GrupoHierarquico> grupos;
	private AlgoritmoDeComparacao algoritmoDeComparacao;

	public GerenciadorDeComparacoes(List<GrupoHierarquico> grupos, AlgoritmoDeComparacao algoritmoDeComparacao ) {
		this.grupos = grupos;
		this.algoritmoDeComparacao = algoritmoDeComparacao;
	}

	/**
	 * Método que gera a lista de todas comparações possíveis entre os grupos.
	 */
	public List<ComparacaoEntreGrupos> getTodasAsComparacoes() {

		for (GrupoHierarquico grupoAtual : grupos) {
			adicionaComparacoesNaoRepetidas(grupoAtual);
		}

		return this.comparacoes;
	}

	private void adicionaComparacoesNaoRepetidas(GrupoHierarquico grupo) {
		for (GrupoHierarquico grupoAtual : grupos) {

			// GrupoHierarquico does not override equals, so this compares identity.
			if (!grupoAtual.equals(grupo)) {

				// ehEntre matches either order, so n groups give n(n-1)/2 pairs, e.g. 4 groups
				// give 6.
				if (!existeComparacaoEntre(grupo, grupoAtual)) {
					comparacoes.add(new ComparacaoEntreGrupos(grupo, grupoAtual, this.algoritmoDeComparacao));
				}
			}
		}
	}

	private boolean existeComparacaoEntre(GrupoHierarquico grupo, GrupoHierarquico grupoAtual) {

		for (ComparacaoEntreGrupos comparacaoAtual : comparacoes) {
			if (comparacaoAtual.ehEntre(grupo, grupoAtual)) {
				return true;
			}
		}
		return false;
	}
}
