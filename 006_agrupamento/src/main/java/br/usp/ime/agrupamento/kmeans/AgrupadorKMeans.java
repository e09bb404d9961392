/*
 * Groups ConceitoAgrupavel items by k-means. The constructors create the requested number of empty
 * GrupoKMeans. realizaAgrupamento puts each group at a random point inside the per-coordinate
 * range of the items' property vectors. It then repeats a cycle of clearing the groups, assigning
 * each item to its most similar group and recentering each group on its items' mean. The loop
 * stops when no center changed in a cycle or the iteration cap is reached, and the same group
 * objects are reused and overwritten on every call.
 */
package br.usp.ime.agrupamento.kmeans;

import br.usp.ime.agrupamento.AlgoritmoDeComparacao;
import br.usp.ime.agrupamento.ConceitoAgrupavel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class AgrupadorKMeans {
	/**
	 * Cap on assignment cycles; zero or less means no cycle runs, and the groups come back at
	 * their random starting points with no items.
	 */
	private int quantidadeMaximaDeIteracoes = 1000;
	private List<GrupoKMeans> grupos = new ArrayList<GrupoKMeans>();
	private Collection<ConceitoAgrupavel> conceitos;

	public AgrupadorKMeans(int quantidadeDeGrupos, ConceitoAgrupavel... conceitos) {
		this(quantidadeDeGrupos, Arrays.asList(conceitos));
	}
	
	public AgrupadorKMeans(int quantidadeDeGrupos, Collection<ConceitoAgrupavel> conceitos) {
		this.conceitos = conceitos;
		// The loop runs from 0 to quantidadeDeGrupos - 1, so it adds exactly quantidadeDeGrupos
		// groups; a count of zero or less creates none.
		int quantidadeDeGruposNaoCiclica = quantidadeDeGrupos - 1;
		for (int i = 0; i <= quantidadeDeGruposNaoCiclica; i++) {
			grupos.add( new GrupoKMeans() );
		}		
	}

	public AgrupadorKMeans(int quantidadeDeGrupos, Collection<ConceitoAgrupavel> conceitos, int quantidadeMaximaDeIteracoes) {
		this(quantidadeDeGrupos, conceitos);
		this.quantidadeMaximaDeIteracoes  = quantidadeMaximaDeIteracoes;
	}
	
	public void setQuantidadeMaximaDeIteracoes(int quantidadeMaximaDeIteracoes) {
		this.quantidadeMaximaDeIteracoes = quantidadeMaximaDeIteracoes;
	}
	
	public AgrupamentoKMeans realizaAgrupamento(AlgoritmoDeComparacao algoritmoDeComparacao) {
		
		if (conceitos.size() == 0) {
			return new AgrupamentoKMeans();
		}
		// A single item gets one fresh group centered on it, whatever group count was requested;
		// the constructor's groups are not used.
		if (conceitos.size() == 1) {
			GrupoKMeans grupo = new GrupoKMeans();
			grupo.adicionaConceito( conceitos.iterator().next() );
			grupo.movaSeParaCentro();
			return new AgrupamentoKMeans(Arrays.asList(grupo));
		}
		
		// Centers must be set before the first cycle, since similarity is measured against each
		// group's vector.
		this.iniciaGruposAleatoriamente();
		for (int i = 0; i < this.quantidadeMaximaDeIteracoes; i++) {
			realizaCicloDeAgrupamento(algoritmoDeComparacao);
			// Checked after recentering; a group that received no items keeps its vector and
			// counts as unchanged.
			if (isLocalizacaoDosGruposNaoMudaram()) {
				break;
			}
		}
		return new AgrupamentoKMeans(grupos);
	}

	private void iniciaGruposAleatoriamente() {
		double[] vetorMinimo = getVetorValoresMinimosConceitos();
		double[] vetorMaximo = getVetorValoresMaximosConceitos();
		
		for (GrupoKMeans grupoAtual : grupos) {
			double[] vetorGrupo = new double[vetorMaximo.length];

			for (int i = 0; i < vetorGrupo.length; i++) {

				double valorMinimo = vetorMinimo[i];
				double valorMaximo = vetorMaximo[i];
				double variancia = valorMaximo - valorMinimo;
				// Math.random() is in [0, 1), so each coordinate lands in [min, max); e.g. min 2
				// and max 6 give 2 + r * 4. When min equals max, the coordinate is exactly min.
				double valor = Math.random() * variancia;

				vetorGrupo[i] = valorMinimo + valor;
			}
			grupoAtual.movaSePara(vetorGrupo);
		}
	}

	/**
	 * Per-coordinate minimum over all items; the vector length comes from the first item, so every
	 * item's vector must be at least that long.
	 */
	private double[] getVetorValoresMinimosConceitos() {
		ConceitoAgrupavel primeiroConceito = this.conceitos.iterator().next();
		double[] valoresMinimos = new double[ primeiroConceito.getVetorDePropriedades().length ];

		for (int i = 0; i < valoresMinimos.length; i++) {
			double valorMinimo = Double.MAX_VALUE;

			for (ConceitoAgrupavel conceitoAtual : this.conceitos) {
				double[] vetor = conceitoAtual.getVetorDePropriedades();

				if (vetor[i] < valorMinimo) {
					valorMinimo = vetor[i];
				}
			}

			valoresMinimos[i] = valorMinimo;
		}
		return valoresMinimos;
	}
	
	private double[] getVetorValoresMaximosConceitos() {
		
		ConceitoAgrupavel primeiroConceito = this.conceitos.iterator().next();
		double[] valoresMaximos = new double[ primeiroConceito.getVetorDePropriedades().length ];

		for (int i = 0; i < valoresMaximos.length; i++) {
			
			// Seeds the maximum with the first item's value, so all-negative coordinates still
			// give their true maximum instead of 0.0.
			boolean iniciado = false;
			double valorMaximo = 0.0;

			for (ConceitoAgrupavel conceitoAtual : this.conceitos) {
				double[] vetor = conceitoAtual.getVetorDePropriedades();
				
				if (! iniciado) {
					valorMaximo = vetor[i];
					iniciado = true;
					continue;
				}
				if (vetor[i] > valorMaximo) {
					valorMaximo = vetor[i];
				}
			}
			valoresMaximos[i] = valorMaximo;
		}
		return valoresMaximos;
	}

	
	private boolean isLocalizacaoDosGruposNaoMudaram() {
		for (GrupoKMeans grupoAtual : grupos) {
			if ( grupoAtual. isMudou() ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Order matters: groups are emptied before assignment so items from the previous cycle don't
	 * pile up, and centers move only after every item is assigned.
	 */
	private void realizaCicloDeAgrupamento(AlgoritmoDeComparacao algoritmoDeComparacao) {
		limpaConceitosDosGrupos();
		atrelaConceitosAGrupos(algoritmoDeComparacao);
		moveGruposParaPontoMedio();
	}

	private void moveGruposParaPontoMedio() {
		for (GrupoKMeans grupoAtual : grupos) {
			grupoAtual.movaSeParaCentro();
		}
	}

	private void limpaConceitosDosGrupos() {
		for (GrupoKMeans grupo : grupos) {
			grupo.limpaConceitos();
		}
	}

	private void atrelaConceitosAGrupos(AlgoritmoDeComparacao algoritmoDeComparacao) {
		for (ConceitoAgrupavel conceitoAtual : conceitos) {
			GrupoKMeans grupo = getGrupoMaisProximo( conceitoAtual, algoritmoDeComparacao );
			grupo.adicionaConceito(conceitoAtual);
		}
	}

	/**
	 * The first group is the running best, and it is replaced only when another group is strictly
	 * more similar, so ties go to the group earlier in the list.
	 */
	private GrupoKMeans getGrupoMaisProximo(ConceitoAgrupavel conceito, AlgoritmoDeComparacao algoritmoDeComparacao) {
		GrupoKMeans grupoComMaiorSimilaridade = null;
		
		for (GrupoKMeans grupoAtual : grupos) {
			if (grupoComMaiorSimilaridade == null) {
				grupoComMaiorSimilaridade = grupoAtual;
				continue;
			}
			
			if ( grupoAtual.isMaisSimilarQue(grupoComMaiorSimilaridade, conceito, algoritmoDeComparacao) ) {
				grupoComMaiorSimilaridade = grupoAtual;	
			}
		}
		return grupoComMaiorSimilaridade;
	}
}
