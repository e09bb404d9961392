/*
 * Persists a photo in an album, together with its caption and access count. The file bytes, name,
 * size and type sit in an embedded DetalheFoto object, and the matching getters and setters here
 * delegate to it. Each photo belongs to one album through a required, lazily loaded reference, and
 * it owns its comments through a cascading join table.
 */
package br.usp.ime.pictware.business.album.bo;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

@Entity
public class Foto {

	/**
	 * The database identity column assigns the id, so it stays null until the photo is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	private String legenda;
	
	private Long numeroAcessos;
	
	@Embedded
	private DetalheFoto detalheFoto;
	
	/**
	 * The idAlbum column is non-null, so the album must be set before the photo is stored.
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="idAlbum",nullable=false)
	private Album album;
	
	/**
	 * Every persistence operation on the photo also cascades to its comments.
	 */
	@OneToMany (cascade=CascadeType.ALL)
	@JoinTable(name="ComentariosDoAlbum")
	private List<Comentario> listaComentarios = new ArrayList<Comentario>();
	
	/**
	 * Creating DetalheFoto up front lets the delegating file setters run on a new photo without a
	 * null check.
	 */
	public Foto() {
		this.detalheFoto = new DetalheFoto();
	}

	public List<Comentario> getListaComentarios() {
		return listaComentarios;
	}

	public void setListaComentarios(List<Comentario> listaComentarios) {
		this.listaComentarios = listaComentarios;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLegenda() {
		return legenda;
	}

	public void setLegenda(String legenda) {
		this.legenda = legenda;
	}

	/**
	 * This is null until it is set. The album service starts new photos at 0L.
	 */
	public Long getNumeroAcessos() {
		return numeroAcessos;
	}

	public void setNumeroAcessos(Long numeroAcessos) {
		this.numeroAcessos = numeroAcessos;
	}

	public byte[] getBytesArquivo() {
		return detalheFoto.getBytesArquivo();
	}

	public void setBytesArquivo(byte[] dados) {
		this.detalheFoto.setBytesArquivo(dados);
	}

	public String getNomeArquivo() {
		return detalheFoto.getNomeArquivo();
	}

	public void setNomeArquivo(String nomeArquivo) {
		this.detalheFoto.setNomeArquivo(nomeArquivo);
	}

	public Long getTamanhoArquivo() {
		return detalheFoto.getTamanhoArquivo();
	}

	public void setTamanhoArquivo(Long tamanhoArquivo) {
		this.detalheFoto.setTamanhoArquivo(tamanhoArquivo);
	}

	public String getTipoArquivo() {
		return detalheFoto.getTipoArquivo();
	}

	public void setTipoArquivo(String tipoArquivo) {
		this.detalheFoto.setTipoArquivo(tipoArquivo);
	}
	
	/**
	 * This unboxes numeroAcessos, so it throws NullPointerException if the count was never set.
	 * Otherwise it adds one, for example 4 becomes 5.
	 */
	public void foiAcessada() {
		numeroAcessos++;
	}

	/**
	 * This returns the embedded object itself, so changes made through it alter this photo's file
	 * details.
	 */
	public DetalheFoto getDetalheFoto() {
		return detalheFoto;
	}

	public Album getAlbum() {
		return album;
	}

	public void setAlbum(Album album) {
		this.album = album;
	}
	
	
}
