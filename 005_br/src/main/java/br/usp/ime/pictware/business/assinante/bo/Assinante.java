/*
 * JPA entity for a subscriber, stored as a subclass of Pessoa that shares its primary key through
 * the idPessoa join column. It holds a login and password, a list of owned access groups linked
 * through a join table, and a list of albums mapped by each album's owner field. addAlbum and
 * removeAlbum keep both sides of the album relation in step.
 */
package br.usp.ime.pictware.business.assinante.bo;

import br.usp.ime.pictware.business.album.bo.Album;
import br.usp.ime.pictware.business.grupoacesso.bo.GrupoAcesso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.PrimaryKeyJoinColumn;

@Entity
@PrimaryKeyJoinColumn(name="idPessoa")
public class Assinante extends Pessoa implements Serializable {

	private static final long serialVersionUID = -5706033011774626390L;
	
	private String login;
	
	private String senha;
	
	/**
	 * All operations cascade and orphan removal is on, so a group dropped from this list is
	 * deleted, not just unlinked, when the subscriber is saved.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinTable(
		name = "GruposAcessoDoAssinante",  
		joinColumns = {@JoinColumn(name = "assinante_id")},  
		inverseJoinColumns = {@JoinColumn(name = "grupo_id")}
	)
	private List<GrupoAcesso> listaGrupoAcesso;

	@OneToMany(cascade=CascadeType.ALL, mappedBy="owner")
	private List<Album> listaAlbuns = new ArrayList<Album>();

	public Assinante() {
		super();
		this.listaGrupoAcesso = new ArrayList<GrupoAcesso>();
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public List<GrupoAcesso> getListaGrupoAcesso() {
		return listaGrupoAcesso;
	}

	public void setListaGrupoAcesso(List<GrupoAcesso> listaGrupoAcesso) {
		this.listaGrupoAcesso = listaGrupoAcesso;
	}
	
	public GrupoAcesso getGrupoAcesso(int index) {
		return this.listaGrupoAcesso.get(index);
	}

	public List<Album> getListaAlbuns() {
		return listaAlbuns;
	}

	public void setListaAlbuns(List<Album> listaAlbuns) {
		this.listaAlbuns = listaAlbuns;
	}

	public Album getAlbum(int index) {
		return this.listaAlbuns.get(index);
	}

	public void addGrupoAcesso(GrupoAcesso grupoAcesso) {
		this.listaGrupoAcesso.add(grupoAcesso);
	}

	/**
	 * The owner is set before adding because mappedBy makes Album.owner the side JPA writes to the
	 * database; adding to this list alone would store no link.
	 */
	public void addAlbum(Album album) {
		album.setOwner(this);
		this.listaAlbuns.add(album);
	}

	public void removeAlbum(Album album) {
		this.listaAlbuns.remove(album);
		album.setOwner(null);
	}

}
