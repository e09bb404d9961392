/*
 * Serializable holder for three totals (counts of Assinante, Album and Foto records) that the web
 * service fills and returns; each field stays null until its setter runs.
 */
package br.usp.ime.pictware.webservice;

import java.io.Serializable;

public class DadosGeraisPictware implements Serializable {
	private static final long serialVersionUID = 4974882151917064234L;
	/**
	 * Boxed Long, so an unset count reads as null rather than zero.
	 */
	private Long numAssinantes;
	private Long numAlbuns;
	private Long numFotos;
	
	public Long getNumAlbuns() {
		return numAlbuns;
	}
	public void setNumAlbuns(Long numAlbuns) {
		this.numAlbuns = numAlbuns;
	}
	public Long getNumFotos() {
		return numFotos;
	}
	public void setNumFotos(Long numFotos) {
		this.numFotos = numFotos;
	}
	public Long getNumAssinantes() {
		return numAssinantes;
	}
	public void setNumAssinantes(Long numAssinantes) {
		this.numAssinantes = numAssinantes;
	}
	
}
