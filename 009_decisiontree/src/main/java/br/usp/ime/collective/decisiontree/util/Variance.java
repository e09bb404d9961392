package br.usp.ime.collective.decisiontree.util;

/**
 * Classe que possui método estático para calcular a variância de um dado array. 
 */
public class Variance 
{
	// métodos:
	/**
      * Calcula a variância dos valores fornecidos.
      * 
      * @param values valores para cálculo de variância.
      * @return a variância calculada 
      */
	public static double variance(double[] values) 
	{
		// Inicializacao:
		double variance = 0.0;
		
		// validação:
		if (values == null) // values JAMAIS pode ser null
		{
			throw new IllegalArgumentException("Invalid 'null' array for values ");
		}
		
		// mean = média aritmética dos valores.
		double mean = 0.0;
		
		// loop para achar a média aritmética dos valores:
		for (double value : values) 
		{
			mean += value;
		}
		
		// An empty array makes this 0/0, so the mean and the returned variance are NaN.
		mean /= values.length;
		
		
		// loop para se achar a variância:
		for (double value : values) 
		{
			variance += Math.pow(value - mean, 2.0);
		}
		
		// Divides by n, not n-1, so this is the population variance. For {1, 3}, the mean is 2 and
		// the variance is (1+1)/2 = 1.
		variance /= values.length;

		return variance;
	}
}
