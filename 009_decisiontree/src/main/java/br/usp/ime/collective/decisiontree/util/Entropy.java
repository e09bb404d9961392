package br.usp.ime.collective.decisiontree.util;

/**
 * Classe que possui um método estático para calcular a entropia (base 2) para um 
 * array de probabilidades dadas.
 */
public class Entropy 
{
	// métodos:

	/**
      * Calcula a entropia das probabilidades fornecidas: -soma(p * log2(p)).
      * 
      * @param probabilities array em que cada item é uma probabilidade, ou seja, um número 
      * entre 0 e 1.
      * 
      * @return entropia calculada 
      */
	public static double entropy(double[] probabilities) 
	{
		double entropy = 0.0;

		for (int i = 0; i < probabilities.length; i++) 
		{
			// p = 0 não contribui (p * log p tende a 0).
			if (probabilities[i] > 0) 
			{
				entropy -= probabilities[i] * Math.log(probabilities[i]) / Math.log(2);
			}
		}

		return entropy;
	}
}
