package br.usp.ime.collective.decisiontree.util;

/**
 * Classe que possui um método estático para calcular a impureza Gini para um 
 * array de probabilidades dadas.
 */


public class GiniImpurity 
{
	// métodos:
	
	/**
      * Calcula a impureza Gini das probabilidades fornecidas.
      * 
      * @param probabilities array em que cada item é uma probabilidade, ou seja, um número 
      * entre 0 e 1.
      * 
      * @return impureza calculada 
      */
	
	public static double giniImpurity(double[] probabilities) 
	{
		double impurity = 0.0;
		
		// validação:
		
		if (probabilities == null) // probabilities JAMAIS pode ser null
		{
			throw new IllegalArgumentException("Invalid 'null' array for probabilities");
		}
		
		// loop para calcular impureza Gini:
		
		for (int i = 0; i < probabilities.length; i++) 
		{
			if (probabilities[i] < 0) 
			{
				throw new IllegalArgumentException("Invalid negative probability in probabilities[" + i + "]");
			}
			
			// Sums p[i]*p[j] over every pair with i != j. When the probabilities add up to 1, this
			// equals 1 - sum(p²). For {0.5, 0.5} it gives 0.5. An empty array gives 0. Values
			// above 1 and sums other than 1 are not rejected.
			for (int j = 0; j < probabilities.length; j++) 
			{
				if (probabilities[j] < 0) 
				{
					throw new IllegalArgumentException("Invalid negative probability in probabilities[" + j + "]");
				}
				
				if (i != j) 
				{
					impurity += probabilities[i] * probabilities[j];
				}
			}
		}
		
		return impurity;
	}
}
