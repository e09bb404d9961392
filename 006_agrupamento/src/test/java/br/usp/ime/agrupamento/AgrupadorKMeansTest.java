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
		// Unlike the hierarchical test, D here also has 1 in the last position. C and D still
		// share the large third value.
		vetorDePropriedades = new double[] { 0, 1, 41, 1, 1 };
		ConceitoAgrupavel conceitoAgrupavelD = new ConceitoAgrupavel(
				identificadorDoConceito, vetorDePropriedades);

		AgrupadorKMeans agrupador = new AgrupadorKMeans(2, conceitoAgrupavelA,
				conceitoAgrupavelB, conceitoAgrupavelC, conceitoAgrupavelD);

		AgrupamentoKMeans agrupamento = agrupador
				.realizaAgrupamento(AlgoritmoDeComparacao.PEARSON);

		List<GrupoKMeans> grupos = agrupamento.getGrupos();
		// The asserts fix which list index holds which pair, so they depend on the order in which
		// the grouping returns its groups, not only on the split.
		Assert.assertTrue(grupos.size() == 2);

		GrupoKMeans grupo1 = grupos.get(0);
		GrupoKMeans grupo2 = grupos.get(1);

		List<ConceitoAgrupavel> conceitos1 = grupo1.getConceitos();
		Assert.assertTrue(conceitos1.contains(conceitoAgrupavelA));
		Assert.assertTrue(conceitos1.contains(conceitoAgrupavelB));

		List<ConceitoAgrupavel> conceitos2 = grupo2.getConceitos();
		Assert.assertTrue(conceitos2.contains(conceitoAgrupavelC));
		Assert.assertTrue(conceitos2.contains(conceitoAgrupavelD));

	}
}
