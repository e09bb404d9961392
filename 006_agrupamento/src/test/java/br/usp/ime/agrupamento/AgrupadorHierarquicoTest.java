/*
 * Checks the hierarchical grouping on small vector sets: sibling placement of near-equal vectors
 * under Pearson, the similar-concept walk from a leaf under several limits, and lookup by
 * identifier, including an unknown identifier and an empty grouping.
 */
package br.usp.ime.agrupamento;

import br.usp.ime.agrupamento.hierarquico.AgrupadorHierarquico;
import br.usp.ime.agrupamento.hierarquico.AgrupamentoHierarquico;
import br.usp.ime.agrupamento.hierarquico.GrupoHierarquico;

import org.junit.Assert;
import org.junit.Test;

public class AgrupadorHierarquicoTest {

	@Test
	public void testaAgrupamentoHierarquico() {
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
		vetorDePropriedades = new double[] { 0, 1, 41, 1, 0 };
		ConceitoAgrupavel conceitoAgrupavelD = new ConceitoAgrupavel(
				identificadorDoConceito, vetorDePropriedades);

		AgrupadorHierarquico agrupador = new AgrupadorHierarquico(
				conceitoAgrupavelA, conceitoAgrupavelB, conceitoAgrupavelC,
				conceitoAgrupavelD);

		// The list starts as A,B,C,D, and each merge removes the pair and appends the new group at
		// the end. The asserts need C and D merged first (A,B,CD), then A and B (CD,AB), so CD
		// becomes the left child.
		AgrupamentoHierarquico agrupamento = agrupador
				.realizaAgrupamento(AlgoritmoDeComparacao.PEARSON);

		GrupoHierarquico grupoPai = agrupamento.getGrupoPai();
		GrupoHierarquico grupoEsquerda = grupoPai.getEsquerda();
		GrupoHierarquico grupoDireita = grupoPai.getDireita();

		// Verifica se o grupo pai não é um nó leaf
		Assert.assertFalse(grupoPai.isGrupoUnico());

		// Verificação de CD pelos valores das posições muito aproximados
		Assert.assertEquals(conceitoAgrupavelC, grupoEsquerda.getEsquerda()
				.getConceito());
		Assert.assertEquals(conceitoAgrupavelD, grupoEsquerda.getDireita()
				.getConceito());

		// Verificação de AB pelos valores das posições muito aproximados
		Assert.assertEquals(conceitoAgrupavelA, grupoDireita.getEsquerda()
				.getConceito());
		Assert.assertEquals(conceitoAgrupavelB, grupoDireita.getDireita()
				.getConceito());

	}

	/**
	 * P and Q differ only in scale, P and R only in one position: Pearson pairs P with Q,
	 * the Euclidean distance pairs P with R.
	 */
	@Test
	public void testaConceitosParecidosComCadaAlgoritmo() {
		ConceitoAgrupavel p = new ConceitoAgrupavel("P", new double[] { 1, 2, 3 });
		ConceitoAgrupavel q = new ConceitoAgrupavel("Q", new double[] { 10, 20, 30 });
		ConceitoAgrupavel r = new ConceitoAgrupavel("R", new double[] { 1, 2, 4 });
		AgrupadorHierarquico agrupador = new AgrupadorHierarquico(p, q, r);

		// Three leaves need one merge; P and Q are proportional, so they correlate most and the
		// root holds R and PQ.
		AgrupamentoHierarquico pearson = agrupador.realizaAgrupamento(AlgoritmoDeComparacao.PEARSON);
		GrupoHierarquico grupoP = pearson.getGrupoDoConceito("P");
		Assert.assertSame(p, grupoP.getConceito());
		// The walk starts at P's parent PQ, skips the visited P and takes Q; with a limit of 5 it
		// climbs to the root and adds R.
		Assert.assertEquals(java.util.Arrays.asList(q), grupoP.getConceitosParecidos(1));
		Assert.assertEquals(java.util.Arrays.asList(q, r), grupoP.getConceitosParecidos(5));
		Assert.assertTrue(grupoP.getConceitosParecidos(0).isEmpty());

		// Each call builds fresh leaves, so this tree is separate from the Pearson one; distances
		// are 1 for P-R, about 32.9 for Q-R and 33.7 for P-Q, so P and R merge and the walk gives
		// R, then Q.
		AgrupamentoHierarquico euclidiana = agrupador.realizaAgrupamento(AlgoritmoDeComparacao.DISTANCIA_EUCLIDIANA);
		Assert.assertEquals(java.util.Arrays.asList(r, q), euclidiana.getGrupoDoConceito("P").getConceitosParecidos(2));
		Assert.assertNull(euclidiana.getGrupoDoConceito("X"));
		Assert.assertNull(new AgrupamentoHierarquico().getGrupoDoConceito("P"));
	}
}
