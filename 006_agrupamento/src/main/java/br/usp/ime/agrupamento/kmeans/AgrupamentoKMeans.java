/*
 * Result of a k-means run: holds the given group list as is, or an empty list when built without
 * one.
 */
package br.usp.ime.agrupamento.kmeans;

import java.util.ArrayList;
import java.util.List;

public class AgrupamentoKMeans {

	private List<GrupoKMeans> grupos = new ArrayList<GrupoKMeans>();
	
	public AgrupamentoKMeans() {}
	
	public AgrupamentoKMeans(List<GrupoKMeans> grupos) {
		this.grupos = grupos;
	}

	public List<GrupoKMeans> getGrupos() {
		return grupos;
	}

}
