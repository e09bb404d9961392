package br.usp.ime.agrupamento;

/**
 * Algoritmo baseado no método matemático da Distancia Euclidiana.
 */
public class DistanciaEuclidianaComparadorDeSimilaridade implements
		ComparadorDeSimilaridadeDeVetores {

	@Override
	public double comparaSimilaridade(double[] vetor1, double[] vetor2) {
		
		double somaDoQuadradoDasDiferencas = 0;
		// Runs over vetor1's length, so a shorter vetor2 throws and extra entries in vetor2 are
		// ignored.
		for(int i=0; i<vetor1.length; i++){
			double diferenca = vetor1[i] - vetor2[i];
			somaDoQuadradoDasDiferencas = somaDoQuadradoDasDiferencas + Math.pow(diferenca, 2);
		}
		
		// a distância é quanto maior o valor indica que eles possuem maiores distâncias, mas isso
		// é contrario ao que foi estipulado nesse framework (quanto maior, maior a similaridade)
		double distancia = Math.sqrt(somaDoQuadradoDasDiferencas);
		// Negated so that larger means more similar, e.g. [0,0] and [3,4] give -5. Identical
		// vectors give 0, the maximum.
		double proximidade = -distancia;
		return proximidade;
	}

}
