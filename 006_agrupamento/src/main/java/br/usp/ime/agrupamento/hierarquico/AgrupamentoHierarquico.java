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

	public GrupoHierarquico getGrupoDoConceito(Object identificadorDoConceito) {
		return getGrupoDoConceito(identificadorDoConceito, grupoPai);
	}

	/**
	 * Depth-first search, left before right: returns the first leaf whose concept identifier
	 * equals the given one. Returns null if none matches or grupo is null, as after the
	 * no-argument constructor.
	 */
	public GrupoHierarquico getGrupoDoConceito(Object identificadorDoConceito, GrupoHierarquico grupo) {
		if (grupo != null) {
			if (grupo.isGrupoUnico()) {
				if (grupo.getConceito().getIdentificadorDoConceito().equals(identificadorDoConceito)) {
					return grupo;
				}
			} else {
				GrupoHierarquico grupoDoConceitoEsquerda = getGrupoDoConceito(identificadorDoConceito, grupo.getEsquerda());
				if (grupoDoConceitoEsquerda != null) {
					return grupoDoConceitoEsquerda;
				}

				GrupoHierarquico grupoDoConceitoDireita = getGrupoDoConceito(identificadorDoConceito, grupo.getDireita());
				if (grupoDoConceitoDireita != null) {
					return grupoDoConceitoDireita;
				}
			}
		}
		return null;
	}

	public AgrupamentoHierarquico(GrupoHierarquico grupo1, GrupoHierarquico grupo2) {
		// The parent is always a new node, even when both groups are leaves.
		this.grupoPai = new GrupoHierarquico(grupo1,grupo2);
	}

	public GrupoHierarquico getGrupoPai() {
		return this.grupoPai;
	}
}
