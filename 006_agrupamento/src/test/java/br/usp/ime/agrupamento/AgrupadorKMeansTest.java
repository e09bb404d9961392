/*
 * Runs the k-means grouping with two groups and the Pearson comparison on four five-position
 * vectors. It checks that A and B share one group and that C and D are in the other, whichever
 * order the groups come back in.
 */
package br.usp.ime.agrupamento;

import br.usp.ime.agrupamento.kmeans.AgrupadorKMeans;
import br.usp.ime.agrupamento.kmeans.AgrupamentoKMeans;
import br.usp.ime.agrupamento.kmeans.GrupoKMeans;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class AgrupadorKMeansTest {

	@Test
	public void testaAgrupadorKMeans() {
		Object identificadorDoConceito = "A";
		double[] vetorDePropriedades = { 0, 1, 0, 1, 20 };
		ConceitoAgrupavel conceitoAgrupavelA = new ConceitoAgrupavel(
				identificadorDoConceito, vetorDePropriedades);

		identificadorDoConceito = "B";
		vetorDePropriedades = new double[] { 0, 1, 0, 1, 15 };
		ConceitoAgrupavel conceitoAgrupavelB = new ConceitoAgrupavel(
				identificadorDoConceito, vetorDePropriedades);

		identificadorDoConceito = "C";
		vetorDePropriedades = new double[] { 0, 1, 40, 1, 0 };
		ConceitoAgrupavel conceitoAgrupavelC = new ConceitoAgrupavel(
				identificadorDoConceito, vetorDePropriedades);

		identificadorDoConceito = "D";
		vetorDePropriedades = new double[] { 0, 1, 41, 1, 1 };
		ConceitoAgrupavel conceitoAgrupavelD = new ConceitoAgrupavel(
				identificadorDoConceito, vetorDePropriedades);

		AgrupadorKMeans agrupador = new AgrupadorKMeans(2, conceitoAgrupavelA,
				conceitoAgrupavelB, conceitoAgrupavelC, conceitoAgrupavelD);

		// The starting centres are random, so the groups come back in either order, and a start
		// with both centres on one side can leave one group empty (about one run in two hundred);
		// the split is checked on the first run that fills both groups.
		List<GrupoKMeans> grupos = null;
		// The condition is tested before each run, so the loop stops after the first run whose two
		// groups both hold concepts, or after 20 runs; grupos keeps the last result either way.
		for (int tentativa = 0; tentativa < 20 && (grupos == null || grupos.get(0).getConceitos().isEmpty()
				|| grupos.get(1).getConceitos().isEmpty()); tentativa++) {
			AgrupamentoKMeans agrupamento = agrupador
					.realizaAgrupamento(AlgoritmoDeComparacao.PEARSON);
			grupos = agrupamento.getGrupos();
		}
		Assert.assertTrue(grupos.size() == 2);

		// The group holding A becomes grupo1. So when A comes back in the second group, abPrimeiro
		// is false and index 1 is used, and the asserts below hold for both orders.
		boolean abPrimeiro = grupos.get(0).getConceitos().contains(conceitoAgrupavelA);
		GrupoKMeans grupo1 = grupos.get(abPrimeiro ? 0 : 1);
		GrupoKMeans grupo2 = grupos.get(abPrimeiro ? 1 : 0);

		List<ConceitoAgrupavel> conceitos1 = grupo1.getConceitos();
		Assert.assertTrue(conceitos1.contains(conceitoAgrupavelA));
		Assert.assertTrue(conceitos1.contains(conceitoAgrupavelB));
		Assert.assertEquals(2, conceitos1.size());

		List<ConceitoAgrupavel> conceitos2 = grupo2.getConceitos();
		Assert.assertTrue(conceitos2.contains(conceitoAgrupavelC));
		Assert.assertTrue(conceitos2.contains(conceitoAgrupavelD));

	}
}
