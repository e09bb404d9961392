package br.usp.ime.agrupamento.hierarquico;

import br.usp.ime.agrupamento.AlgoritmoDeComparacao;
import br.usp.ime.agrupamento.ConceitoAgrupavel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Agrupador capaz de realizar o agrupamento hierárquico dos conceitos Agrupaveis,
 * para isso é necessário informar um método de comparação para basear o processo
 * de agrupamento.
 */
public class AgrupadorHierarquico {

	private Collection<ConceitoAgrupavel> conceitos;

	/**
	 * Arrays.asList wraps the given array, and the collection is kept by reference. It is only
	 * read, in getGrupos.
	 */
	public AgrupadorHierarquico(ConceitoAgrupavel ... conceitos) {
		this(Arrays.asList(conceitos));
	}

	public AgrupadorHierarquico(Collection<ConceitoAgrupavel> conceitos) {
		this.conceitos = conceitos;
	}

	public AgrupamentoHierarquico realizaAgrupamento(AlgoritmoDeComparacao algoritmoDeComparacao) {

		// A new list is needed because grouping removes and adds elements, which a fixed-size
		// Arrays.asList view would reject.
		List<GrupoHierarquico> gruposAProcessar = getGrupos();

		if (gruposAProcessar.size() == 0) {
			// With no concepts, the result has a null parent group.
			return new AgrupamentoHierarquico();
		}

		if (gruposAProcessar.size() == 1) {
			// A single concept becomes the parent itself, as a leaf.
			return new AgrupamentoHierarquico(gruposAProcessar.get(0));
		}

		reduzirADoisGrupos(gruposAProcessar, algoritmoDeComparacao);
		
		return new AgrupamentoHierarquico(gruposAProcessar.get(0),gruposAProcessar.get(1));
	}

	/**
	 * Realiza o processo de agrupamento até que sobrem no máximo dois grupos.
	 */
	private void reduzirADoisGrupos(List<GrupoHierarquico> gruposAProcessar, AlgoritmoDeComparacao algoritmoDeComparacao) {

		// Each round removes two groups and adds their merge, so the size drops by one per round;
		// four concepts take two rounds.
		while (gruposAProcessar.size() > 2) {

			ComparacaoEntreGrupos comparacao = getMaiorSemelhancaEntreGrupos(gruposAProcessar,algoritmoDeComparacao);
			removeGruposDaComparacao(comparacao, gruposAProcessar);
			GrupoHierarquico novoGrupo = getGrupoPelaComparacao(comparacao);
			// Appending at the end keeps earlier merges before later ones, which decides left and
			// right in the final parent.
			gruposAProcessar.add(novoGrupo);
		}

	}

	private void removeGruposDaComparacao(ComparacaoEntreGrupos comparacao, List<GrupoHierarquico> gruposAProcessar) {
		// List.remove uses equals, which GrupoHierarquico does not override, so the exact
		// instances are removed.
		gruposAProcessar.remove(comparacao.getGrupo1());
		gruposAProcessar.remove(comparacao.getGrupo2());
	}

	private GrupoHierarquico getGrupoPelaComparacao(ComparacaoEntreGrupos comparacao) {
		return new GrupoHierarquico(comparacao.getGrupo1(),
				comparacao.getGrupo2());
	}

	/**
	 * Retorna a comparação de maior semelhança possível da lista de grupos passada como
	 * argumento.
	 */
	private ComparacaoEntreGrupos getMaiorSemelhancaEntreGrupos(List<GrupoHierarquico> grupos, AlgoritmoDeComparacao algoritmoDeComparacao) {
		GerenciadorDeComparacoes gerenciadorDeComparacoes = new GerenciadorDeComparacoes(grupos,algoritmoDeComparacao);
		List<ComparacaoEntreGrupos> todasAsComparacoes = gerenciadorDeComparacoes.getTodasAsComparacoes();
		ComparacaoEntreGrupos comparacaoComMenorDiferenca = null;
		for (ComparacaoEntreGrupos comparacaoAtual : todasAsComparacoes) {

			if (comparacaoComMenorDiferenca == null) {
				comparacaoComMenorDiferenca = comparacaoAtual;

			} else {
				// Ties keep the earlier pair, since only a strictly higher similarity replaces it.
				// A NaN similarity never replaces another.
				if (comparacaoAtual.possuiDiferencaMenorQue(comparacaoComMenorDiferenca)) {
					comparacaoComMenorDiferenca = comparacaoAtual;
				}
			}
		}

		return comparacaoComMenorDiferenca;
	}

	/**
	 * Retorna uma lista de grupos baseados na lista dos conceitos passados no construtor
	 * do agrupador.
	 */ 
	private List<GrupoHierarquico> getGrupos() {
		List<GrupoHierarquico> grupos = new ArrayList<GrupoHierarquico>();

		for (ConceitoAgrupavel conceito : conceitos) {
			GrupoHierarquico grupo = new GrupoHierarquico(conceito);
			grupos.add(grupo);
		}

		return grupos;
	}
}
