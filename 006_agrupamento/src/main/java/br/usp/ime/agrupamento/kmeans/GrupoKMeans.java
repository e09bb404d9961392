/*
 * One k-means group: a center vector plus the items assigned to it in the current cycle. The
 * grouping loop clears the items, adds them back, compares similarity against the center, then
 * calls movaSeParaCentro. That call saves the old center and moves to the items' mean, and isMudou
 * compares the two.
 */
package br.usp.ime.agrupamento.kmeans;

import br.usp.ime.agrupamento.AlgoritmoDeComparacao;
import br.usp.ime.agrupamento.ComparadorDeSimilaridadeDeVetores;
import br.usp.ime.agrupamento.ConceitoAgrupavel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GrupoKMeans {
	
	/**
	 * Center; null until movaSePara or movaSeParaCentro sets it, and it must be set before
	 * similarity is computed.
	 */
	double[] vetor;
	private ArrayList<ConceitoAgrupavel> conceitos = new ArrayList<ConceitoAgrupavel>();
	private double[] vetorAnterior;

	public List<ConceitoAgrupavel> getConceitos() {
		return this.conceitos;
	}

	public void adicionaConceito(ConceitoAgrupavel conceito) {
		this.conceitos.add(conceito);
	}

	public void limpaConceitos() {
		// Replaces the list instead of clearing it, so lists obtained earlier from getConceitos
		// keep their items.
		this.conceitos = new ArrayList<ConceitoAgrupavel>();
	}

	public boolean isMaisSimilarQue(GrupoKMeans grupo, ConceitoAgrupavel conceito,
			AlgoritmoDeComparacao algoritmoDeComparacao) {
		
		double fatorSimilaridadeThis = this.getFatorSimilaridade( conceito, algoritmoDeComparacao );
		double fatorSimilaridadeVisitante = grupo.getFatorSimilaridade( conceito, algoritmoDeComparacao );
		
		// Strictly greater: a higher factor from the comparator means more similar, and a tie
		// returns false.
		if (fatorSimilaridadeThis > fatorSimilaridadeVisitante) {
			return true;
		}
		return false;
	}

	private double getFatorSimilaridade(ConceitoAgrupavel conceito, AlgoritmoDeComparacao algoritmoDeComparacao) {
		ComparadorDeSimilaridadeDeVetores comparadorDeSimilaridade = algoritmoDeComparacao.getComparadorDeSimilaridade();
		double fatorDeSimilaridade = comparadorDeSimilaridade. comparaSimilaridade( this.vetor, conceito.getVetorDePropriedades());
		return fatorDeSimilaridade;
	}

	public void movaSeParaCentro() {
		this.vetorAnterior = this.vetor;
		// An empty group keeps its center, so vetorAnterior and vetor match and isMudou reports no
		// change.
		if ( this.conceitos.size() > 0) {
			this.vetor = this.getPontoMedio();
		}
	}

	/**
	 * Coordinate-wise mean; e.g. items (1, 2) and (3, 6) sum to (4, 8), which divided by 2 gives
	 * (2, 4).
	 */
	private double[] getPontoMedio() {
		double[] vetorDePropriedadesDoPrimeiro = this.conceitos.get(0).getVetorDePropriedades();
		double[] pontoMedio = new double[ vetorDePropriedadesDoPrimeiro.length ];
		
		for (ConceitoAgrupavel conceito : conceitos) {
			double[] vetorDePropriedades = conceito.getVetorDePropriedades();
			for (int i = 0; i < vetorDePropriedades.length; i++) {
				pontoMedio[i] +=  vetorDePropriedades[i];
			}
		}
		for (int i = 0; i < pontoMedio.length; i++) {
			pontoMedio[i] =  pontoMedio[i] / conceitos.size();
		}
		return pontoMedio;
	}

	public boolean isMudou() {
		// Compares contents, not references; before the first recentering vetorAnterior is null,
		// so any set center counts as changed.
		return ! Arrays.equals(this.vetor, this.vetorAnterior);
	}

	public void movaSePara(double[] vetorGrupo) {
		this.vetor = vetorGrupo;
	}
}
