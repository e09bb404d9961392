package br.usp.ime.agrupamento.hierarquico;

import br.usp.ime.agrupamento.AlgoritmoDeComparacao;
import br.usp.ime.agrupamento.ComparadorDeSimilaridadeDeVetores;

/**
 * Encapsulamento das duas informações passadas para realizar a comparação
 * de grupos.
 */
public class ComparacaoEntreGrupos {

	private GrupoHierarquico grupo1;
	private GrupoHierarquico grupo2;
	private AlgoritmoDeComparacao algoritmoDeComparacao;

	public GrupoHierarquico getGrupo1() {
		return grupo1;
	}

	public GrupoHierarquico getGrupo2() {
		return grupo2;
	}

	public ComparacaoEntreGrupos(GrupoHierarquico grupo1, GrupoHierarquico grupo2,
			AlgoritmoDeComparacao algoritmoDeComparacao) {
		this.grupo1 = grupo1;
		this.grupo2 = grupo2;
		this.algoritmoDeComparacao = algoritmoDeComparacao;
	}

	/**
	 * Verifica se a similaridade entre os grupos presentes nesta comparacao é maior que a dos 
	 * demais grupos passados
	 */
	public boolean possuiDiferencaMenorQue(ComparacaoEntreGrupos comparacao) {
		// True only for a strictly higher similarity, despite the method name. Similarity is
		// recomputed on every call, not cached.
		if(this.getSimilaridadeEntreGrupos() > comparacao.getSimilaridadeEntreGrupos()){
			return true;
		}
		
		return false;
	}

	private double getSimilaridadeEntreGrupos(){
		ComparadorDeSimilaridadeDeVetores comparador = algoritmoDeComparacao.getComparadorDeSimilaridade();
		return comparador.comparaSimilaridade(grupo1.getVetor(), grupo2.getVetor());		
	}
	
	/**
	 * Verifica se estes grupos são o mesmo que os grupos passados por parametros
	 */
	public boolean ehEntre(GrupoHierarquico grupo1AVerificar,
			GrupoHierarquico grupo2AVerificar) {

		// Order-insensitive: (X, Y) matches (Y, X), which lets the manager skip the reversed pair.
		// Equality is by identity, since GrupoHierarquico does not override equals.
		if(grupo1.equals(grupo1AVerificar) && grupo2.equals(grupo2AVerificar)){
			return true;
		}
		
		if(grupo1.equals(grupo2AVerificar) && grupo2.equals(grupo1AVerificar)){
			return true;
		}
		return false;
	}
}
