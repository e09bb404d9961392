/*
 * Holds a photo's file data as plain fields that JPA stores as columns of the owning entity's
 * table. The setters keep values as given, so the size is not computed from the bytes:
 * CapaProvisoria sets it from the array length itself.
 */
package br.usp.ime.pictware.business.album.bo;

import javax.persistence.Embeddable;
import javax.persistence.Lob;

/**
 * Detalhes do arquivo de uma foto (nome, tamanho, tipo e bytes), embutidos na tabela Foto.
 */
@Embeddable
public class DetalheFoto {

	private String nomeArquivo;

	private Long tamanhoArquivo;

	private String tipoArquivo;

	@Lob
	private byte[] bytesArquivo;

	public String getNomeArquivo() {
		return nomeArquivo;
	}

	public void setNomeArquivo(String nomeArquivo) {
		this.nomeArquivo = nomeArquivo;
	}

	public Long getTamanhoArquivo() {
		return tamanhoArquivo;
	}

	public void setTamanhoArquivo(Long tamanhoArquivo) {
		this.tamanhoArquivo = tamanhoArquivo;
	}

	public String getTipoArquivo() {
		return tipoArquivo;
	}

	public void setTipoArquivo(String tipoArquivo) {
		this.tipoArquivo = tipoArquivo;
	}

	public byte[] getBytesArquivo() {
		return bytesArquivo;
	}

	public void setBytesArquivo(byte[] bytesArquivo) {
		this.bytesArquivo = bytesArquivo;
	}
}
