/*
 * Carries one photo found by an external search: a title, links to the normal-size image, the
 * thumbnail and the owner's page, plus file type, resolution and size. Every field is a String
 * that is set and read as given, so resolution and size are kept as text and nothing here checks
 * or converts them.
 */
package br.usp.ime.pictware.web.mashup;

/**
 * Foto encontrada em um servico externo (Flickr, Picasa), exibida na busca de fotos.
 */
public class FotoBean {

	private String titulo;
	private String linkFotoTamanhoNormal;
	private String linkFotoThumbnail;
	private String linkOwnerFoto;
	private String tipoArquivo;
	private String resolucao;
	private String tamanho;

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getLinkFotoTamanhoNormal() {
		return linkFotoTamanhoNormal;
	}

	public void setLinkFotoTamanhoNormal(String linkFotoTamanhoNormal) {
		this.linkFotoTamanhoNormal = linkFotoTamanhoNormal;
	}

	public String getLinkFotoThumbnail() {
		return linkFotoThumbnail;
	}

	public void setLinkFotoThumbnail(String linkFotoThumbnail) {
		this.linkFotoThumbnail = linkFotoThumbnail;
	}

	public String getLinkOwnerFoto() {
		return linkOwnerFoto;
	}

	public void setLinkOwnerFoto(String linkOwnerFoto) {
		this.linkOwnerFoto = linkOwnerFoto;
	}

	public String getTipoArquivo() {
		return tipoArquivo;
	}

	public void setTipoArquivo(String tipoArquivo) {
		this.tipoArquivo = tipoArquivo;
	}

	public String getResolucao() {
		return resolucao;
	}

	public void setResolucao(String resolucao) {
		this.resolucao = resolucao;
	}

	public String getTamanho() {
		return tamanho;
	}

	public void setTamanho(String tamanho) {
		this.tamanho = tamanho;
	}
}
