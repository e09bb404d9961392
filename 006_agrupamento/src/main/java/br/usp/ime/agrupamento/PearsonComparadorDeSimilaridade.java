/*
 * Scores two equal-length vectors by their Pearson correlation, between -1 and 1, in one pass that
 * updates running means and deviation sums.
 */
package br.usp.ime.agrupamento;

/**
 * Algoritmo baseado no método matemático da Correlação de Pearson.
 */
public class PearsonComparadorDeSimilaridade implements ComparadorDeSimilaridadeDeVetores {

	@Override
	public double comparaSimilaridade(double[] vetor1, double[] vetor2) {
		
		double result = 0;
		double sum_sq_x = 0;
		double sum_sq_y = 0;
		double sum_coproduct = 0;
		double mean_x = vetor1[0];
		double mean_y = vetor2[0];
		// i runs from 2 to length and visits element i-1, whose deviation from the mean of the
		// earlier elements is weighted by (i-1)/i; for {1,2,3}, sum_sq_x is 0.5+1.5=2.
		for(int i = 2; i < vetor1.length+1; i += 1){
		  double sweep = Double.valueOf(i-1) / i;
		  double delta_x = vetor1[i-1] - mean_x;
		  double delta_y = vetor2[i-1] - mean_y;
		  sum_sq_x += delta_x * delta_x * sweep;
		  sum_sq_y += delta_y * delta_y * sweep;
		  sum_coproduct += delta_x * delta_y * sweep;
		  mean_x += delta_x / i;
		  mean_y += delta_y / i;
		}
		double pop_sd_x = (double) Math.sqrt( sum_sq_x / vetor1.length );
		double pop_sd_y = (double) Math.sqrt( sum_sq_y / vetor1.length );
		double cov_x_y = sum_coproduct / vetor1.length;
		result = cov_x_y / (pop_sd_x*pop_sd_y);
		
		return result;
	}
	
}
