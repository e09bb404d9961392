package br.usp.ime.agrupamento.hierarquico;

/**
 * Um agrupamento hierarquico contem apenas o grupo Pai. É responsabilidade da rotinha
 * de agrupamento garantir que este grupo pai contenha todos os demais grupos que foram gerados
 * durante a execução.
 */
public class AgrupamentoHierarquico {

	private GrupoHierarquico grupoPai;

	public AgrupamentoHierarquico(GrupoHierarquico grupoPai) {
		this.grupoPai = grupoPai;
	}
	
	/**
	 * Leaves the parent null; used when there is nothing to group.
	 */
	public AgrupamentoHierarquico() {
	}

	public AgrupamentoHierarquico(GrupoHierarquico grupo1, GrupoHierarquico grupo2) {
		// The parent is always a new node, even when both groups are leaves.
		this.grupoPai = new GrupoHierarquico(grupo1,grupo2);
	}

	public GrupoHierarquico getGrupoPai() {
		return this.grupoPai;
	}
}
