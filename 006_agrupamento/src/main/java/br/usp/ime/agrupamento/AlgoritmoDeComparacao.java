/*
 * Enum whose two constants each hold one comparator instance, built once when the enum loads and
 * shared by every caller; callers pick a constant and ask it for the comparator that scores vector
 * similarity.
 */
package br.usp.ime.agrupamento;

/**
 * Classe que encapsula os diferentes algoritmos de comparação entre
 * vetores.
 */
public enum AlgoritmoDeComparacao {

	PEARSON(new PearsonComparadorDeSimilaridade()), 
	DISTANCIA_EUCLIDIANA(new DistanciaEuclidianaComparadorDeSimilaridade());
	
	private ComparadorDeSimilaridadeDeVetores comparadorDeSimilaridadeDeVetores;
	
	private AlgoritmoDeComparacao(ComparadorDeSimilaridadeDeVetores comparadorDeSimilaridadeDeVetores){
		this.comparadorDeSimilaridadeDeVetores = comparadorDeSimilaridadeDeVetores;
	}
	
	public ComparadorDeSimilaridadeDeVetores getComparadorDeSimilaridade() {
		return this.comparadorDeSimilaridadeDeVetores;
	}
}
