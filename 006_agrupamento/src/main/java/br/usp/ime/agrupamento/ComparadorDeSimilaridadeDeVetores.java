package br.usp.ime.agrupamento;

/**
 * Algoritmo capaz de comparar vetores para calcular sua similaridade ou falta dela.
 * Deve retornar um valor sem limite, onde um valor maior significa que os vetores são
 * mais parecidos entre si.
 */
public interface ComparadorDeSimilaridadeDeVetores {

	/**
	 * Compara dois vetores, identificando a similaridade de ambos. Ao contrário de uma
	 * função de distância, a diferença é que quanto mais parecidos forem os vetores, maior
	 * seria o valor retornado.
	 * @return um valor que representa a o "grau" de similaridade de dois vetores. 
	 */
	public double comparaSimilaridade(double[] vetor1, double[] vetor2);
}
