/*
 * Node of a binary tree of groups: a leaf holds one concept, and an inner node holds two child
 * groups that point back to it through pai. getVetor gives a leaf's property vector, or for an
 * inner node the cached average of its two children. getConceitosParecidos walks out from a node
 * through its parent, gathering concepts from nearby groups until it reaches a limit.
 */
package br.usp.ime.agrupamento.hierarquico;

import br.usp.ime.agrupamento.ConceitoAgrupavel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GrupoHierarquico {

	private ConceitoAgrupavel conceito;
	private GrupoHierarquico pai;
	private GrupoHierarquico esquerda;
	private GrupoHierarquico direita;
	
	private double[] vetor;

	
	/**
	 * This group is marked visited first, so a leaf's own concept is never suggested. Example:
	 * leaf A with sibling B under P gives B first, then concepts from beyond P. A maximum of zero
	 * or less gives an empty list.
	 */
	public List<ConceitoAgrupavel> getConceitosParecidos(int maximoDeSugestoes) {
		List<ConceitoAgrupavel> conceitos = new ArrayList<ConceitoAgrupavel>();
		HashSet<GrupoHierarquico> gruposVisitados = new HashSet<GrupoHierarquico>();
		gruposVisitados.add(this);

		adicionaConceitosParecidos(this.pai, maximoDeSugestoes, conceitos, gruposVisitados);
		return conceitos;
	}
    
    
	// Percorre a arvore a partir do grupo base (filhos e depois o pai), coletando conceitos ate atingir o maximo
	private void adicionaConceitosParecidos(GrupoHierarquico grupoBase, int maximoDeSugestoes, List<ConceitoAgrupavel> conceitos, Set<GrupoHierarquico> gruposVisitados) {
    	// The visited set keeps the walk from climbing back into the subtree it came from, so each
    	// group is added at most once.
    	if(grupoBase != null && conceitos.size() < maximoDeSugestoes && !gruposVisitados.contains(grupoBase)) {
            gruposVisitados.add(grupoBase);

            if(grupoBase.isGrupoUnico()) {
            	conceitos.add(grupoBase.getConceito());
                adicionaConceitosParecidos(grupoBase.getPai(), maximoDeSugestoes, conceitos, gruposVisitados);
            } else {
            	adicionaConceitosParecidos(grupoBase.getEsquerda(), maximoDeSugestoes, conceitos, gruposVisitados);
                adicionaConceitosParecidos(grupoBase.getDireita(), maximoDeSugestoes, conceitos, gruposVisitados);
                // The parent is visited only after both children, so concepts closer in the tree
                // come before farther ones.
                adicionaConceitosParecidos(grupoBase.getPai(), maximoDeSugestoes, conceitos, gruposVisitados);
            }
        }
	}
	

	public GrupoHierarquico(ConceitoAgrupavel conceito) {
		this.conceito = conceito;
	}
	
	/**
	 * Both groups must be non-null; setPai gives each child the upward link that the suggestion
	 * walk needs.
	 */
	public GrupoHierarquico(GrupoHierarquico grupo1, GrupoHierarquico grupo2) {
		this.esquerda = grupo1;
		this.direita = grupo2;
		grupo1.setPai(this);
		grupo2.setPai(this);
	}
	

	private void setPai(GrupoHierarquico grupoHierarquico) {
		this.pai = grupoHierarquico;
	}


	public GrupoHierarquico getEsquerda() {
		return esquerda;
	}

	public GrupoHierarquico getDireita() {
		return direita;
	}


	public boolean isGrupoUnico() {
		if (conceito != null) {
			return true;
		}
		return false;
	}

	public String toString() {
		if ( isGrupoUnico() ) {
			return conceito.toString();
		} else {
			return new StringBuilder().append("[").append(esquerda).append(",").append(direita).append("]").toString();
		}
	}

	public double[] getVetor() {
		if ( isGrupoUnico() ) {
			return conceito.getVetorDePropriedades();
		} else {
			// The vector is computed once and cached, so it does not reflect later changes to the
			// children.
			if (vetor == null) {
				vetor = calculaVetorDoGrupo();
			}
			return vetor;
		}
	}
	public ConceitoAgrupavel getConceito() {
		return conceito;
	}
	
	// Media, posicao a posicao, dos vetores dos dois subgrupos
	private double[] calculaVetorDoGrupo() {
		
		double[] vetorEsquerda = esquerda.getVetor();
		double[] vetorDireita = direita.getVetor();
		
		// The length is taken from the left vector, so the right vector must be at least as long.
		// Each child counts equally whatever its size: for ((A,B),C) with values 0, 2 and 4, the
		// result is (1+4)/2 = 2.5, not 2.
		double[] vetorDoGrupo = new double[vetorEsquerda.length]; 
		
		for (int i = 0 ; i < vetorDoGrupo.length ; i++) {
			vetorDoGrupo[i] = ( vetorEsquerda[i] + vetorDireita[i] ) / 2.0;
		}
		return vetorDoGrupo;
	}

	public GrupoHierarquico getPai() {
		return pai;
	}


}
