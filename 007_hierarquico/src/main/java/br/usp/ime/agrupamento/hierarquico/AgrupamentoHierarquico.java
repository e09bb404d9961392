/*
 * Keeps the root of a binary tree of groups and finds the leaf whose concept has a given
 * identifier. The search is depth-first, checking the left subtree before the right. With the
 * no-argument constructor the root stays null, so every lookup returns null.
 */
package br.usp.ime.agrupamento.hierarquico;

public class AgrupamentoHierarquico {

	private GrupoHierarquico grupoPai;

	public AgrupamentoHierarquico(GrupoHierarquico grupoPai) {
		this.grupoPai = grupoPai;
	}
	
	public AgrupamentoHierarquico() {
		
	}

	public GrupoHierarquico getGrupoDoConceito(Object identificadorDoConceito) {
		return getGrupoDoConceito(identificadorDoConceito, grupoPai);
	}

	/**
	 * Returns the first matching leaf in left-before-right order, or null when the group is null
	 * or no leaf in it matches. A leaf matches when its concept identifier equals the argument.
	 */
	public GrupoHierarquico getGrupoDoConceito(Object identificadorDoConceito, GrupoHierarquico grupo) {
		if (grupo != null) {
			if (grupo.isGrupoUnico() ) {
				if ( grupo.getConceito().getIdentificadorDoConceito().equals(identificadorDoConceito) ) {
					return grupo;
				}
			} else {
				GrupoHierarquico grupoDoConceitoEsquerda = getGrupoDoConceito(identificadorDoConceito,grupo.getEsquerda()); 
				if ( grupoDoConceitoEsquerda != null) {
					return grupoDoConceitoEsquerda;
				}	
				
				GrupoHierarquico grupoDoConceitoDireita = getGrupoDoConceito( identificadorDoConceito,grupo.getDireita()); 
				if ( grupoDoConceitoDireita != null) {
					return grupoDoConceitoDireita;
				}
			}
		}
		return null;
	}
	
	/**
	 * The new root links both groups to itself as their parent.
	 */
	public AgrupamentoHierarquico(GrupoHierarquico grupo1, GrupoHierarquico grupo2) {
		this.grupoPai = new GrupoHierarquico(grupo1,grupo2);
	}

	public GrupoHierarquico getGrupoPai() {
		return grupoPai;
	}
	
	

	
}
