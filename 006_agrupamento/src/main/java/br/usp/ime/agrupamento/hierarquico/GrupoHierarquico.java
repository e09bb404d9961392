package br.usp.ime.agrupamento.hierarquico;

import br.usp.ime.agrupamento.ConceitoAgrupavel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * O grupo contem um conceito apenas quando for o nó leaf.
 * Quando o grupo não for o nój leaf, ele deve possuir dois grupos, um na esquerda
 * e outro na direita.
 */
public class GrupoHierarquico {

	private ConceitoAgrupavel conceito;
	private GrupoHierarquico pai;
	private GrupoHierarquico esquerda;
	private GrupoHierarquico direita;
	/**
	 * Cached mean of the children's vectors. It is computed once, so later changes to a leaf's
	 * array are not reflected.
	 */
	private double[] vetor;

	/**
	 * Searches outward from this group, nearest concepts first, starting at the parent. This group
	 * is marked visited so it is never returned itself. Returns at most maximoDeSugestoes
	 * concepts, and none when that is zero or less.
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
		// The visited set keeps the climb back up from re-entering the child it came from.
		if (grupoBase != null && conceitos.size() < maximoDeSugestoes && !gruposVisitados.contains(grupoBase)) {
			gruposVisitados.add(grupoBase);

			if (grupoBase.isGrupoUnico()) {
				conceitos.add(grupoBase.getConceito());
				adicionaConceitosParecidos(grupoBase.getPai(), maximoDeSugestoes, conceitos, gruposVisitados);
			} else {
				adicionaConceitosParecidos(grupoBase.getEsquerda(), maximoDeSugestoes, conceitos, gruposVisitados);
				adicionaConceitosParecidos(grupoBase.getDireita(), maximoDeSugestoes, conceitos, gruposVisitados);
				adicionaConceitosParecidos(grupoBase.getPai(), maximoDeSugestoes, conceitos, gruposVisitados);
			}
		}
	}

	/**
	 * Construtor para grupos leaf que possuem apenas um conceito.
	 */
	public GrupoHierarquico(ConceitoAgrupavel conceito) {
		this.conceito = conceito;
	}

	/**
	 * Construtor para grupos não leaf que possuem grupos na esquerda e na direita.
	 * Both children point back to this group, so the search in adicionaConceitosParecidos can
	 * climb from a leaf.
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

	public GrupoHierarquico getPai() {
		return this.pai;
	}

	public GrupoHierarquico getEsquerda() {
		return this.esquerda;
	}

	public GrupoHierarquico getDireita() {
		return this.direita;
	}

	/**
	 * Retorna TRUE quando o grupo possuir apenas um conceito.
	 */
	public boolean isGrupoUnico() {
		if (this.conceito != null) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		if (isGrupoUnico()) {
			return this.conceito.toString();
		} else {
			return "[" + esquerda + "," + direita + "]";
		}
	}

	public double[] getVetor() {
		if (isGrupoUnico()) {
			// A leaf returns its concept's own array, not a copy.
			return conceito.getVetorDePropriedades();
		}

		if (vetor == null) {
			 this.vetor = calculaVetorDoGrupo();
		}

		return this.vetor;
	}

	/**
	 * Retorna o conceito que está no grupo. Só pode ser chamado quando o grupo
	 * possuir apenas um conceito.
	 */
	public ConceitoAgrupavel getConceito() {
		// Null for an internal node.
		return this.conceito;
	}

	private double[] calculaVetorDoGrupo() {
		double[] vetorEsquerda = esquerda.getVetor();
		double[] vetorDireita = direita.getVetor();

		double[] vetorDoGrupo = new double[vetorEsquerda.length];

		// Plain average of the two children, not weighted by how many concepts each holds, e.g. 40
		// and 41 give 40.5. Length comes from the left vector, so a shorter right vector throws.
		for (int i = 0; i < vetorDoGrupo.length; i++) {
			vetorDoGrupo[i] = (vetorEsquerda[i] + vetorDireita[i]) / 2.0;
		}

		return vetorDoGrupo;
	}

}
