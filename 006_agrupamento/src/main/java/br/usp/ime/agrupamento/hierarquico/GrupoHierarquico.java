package br.usp.ime.agrupamento.hierarquico;

import br.usp.ime.agrupamento.ConceitoAgrupavel;

/**
 * O grupo contem um conceito apenas quando for o nó leaf.
 * Quando o grupo não for o nój leaf, ele deve possuir dois grupos, um na esquerda
 * e outro na direita.
 */
public class GrupoHierarquico {

	private ConceitoAgrupavel conceito;
	private GrupoHierarquico esquerda;
	private GrupoHierarquico direita;
	/**
	 * Cached mean of the children's vectors. It is computed once, so later changes to a leaf's
	 * array are not reflected.
	 */
	private double[] vetor;

	/**
	 * Construtor para grupos leaf que possuem apenas um conceito.
	 */
	public GrupoHierarquico(ConceitoAgrupavel conceito) {
		this.conceito = conceito;
	}

	/**
	 * Construtor para grupos não leaf que possuem grupos na esquerda e na direita.
	 */
	public GrupoHierarquico(GrupoHierarquico grupo1, GrupoHierarquico grupo2) {
		this.esquerda = grupo1;
		this.direita = grupo2;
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
