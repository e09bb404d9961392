/*
 * Runs both clustering methods on five hand-made concepts of four features each. For every
 * comparison algorithm a hierarchical clustering is built, and its root group is printed with the
 * two concepts closest to gato. Then k-means with two groups and Euclidean distance prints each
 * group.
 */
package br.usp.ime.agrupamento;

import br.usp.ime.agrupamento.hierarquico.AgrupadorHierarquico;
import br.usp.ime.agrupamento.hierarquico.AgrupamentoHierarquico;
import br.usp.ime.agrupamento.kmeans.AgrupadorKMeans;
import br.usp.ime.agrupamento.kmeans.GrupoKMeans;

/**
 * Exemplo de uso: agrupa alguns conceitos hierarquicamente e por k-means, imprime os grupos
 * e os conceitos mais parecidos com um deles.
 */
public class Exemplo {

	public static void main(String[] args) {
		// The last feature (30, 40, 45 against 2, 3) widens the gap between the four-legged and
		// two-legged concepts.
		ConceitoAgrupavel[] conceitos = {
				new ConceitoAgrupavel("gato", new double[] { 4, 1, 0, 30 }),
				new ConceitoAgrupavel("cachorro", new double[] { 4, 1, 0, 40 }),
				new ConceitoAgrupavel("pardal", new double[] { 2, 0, 1, 2 }),
				new ConceitoAgrupavel("pombo", new double[] { 2, 0, 1, 3 }),
				new ConceitoAgrupavel("lobo", new double[] { 4, 1, 0, 45 }) };

		for (AlgoritmoDeComparacao algoritmo : AlgoritmoDeComparacao.values()) {
			AgrupamentoHierarquico agrupamento = new AgrupadorHierarquico(conceitos).realizaAgrupamento(algoritmo);
			System.out.println("Hierarquico (" + algoritmo + "): " + agrupamento.getGrupoPai());
			System.out.println("  Parecidos com gato: "
					+ agrupamento.getGrupoDoConceito("gato").getConceitosParecidos(2));
		}

		int numero = 1;
		// Two groups are asked for, matching the two kinds in the data.
		for (GrupoKMeans grupo : new AgrupadorKMeans(2, conceitos)
				.realizaAgrupamento(AlgoritmoDeComparacao.DISTANCIA_EUCLIDIANA).getGrupos()) {
			System.out.println("K-means grupo " + numero++ + ": " + grupo.getConceitos());
		}
	}
}
