/*
 * Subscriber domain object extending Pessoa, holding its id, login, access groups and albums. Both
 * lists start empty at construction. addAlbum copies the subscriber's id onto each album it
 * stores.
 */
package br.usp.ime.pictware.business.assinante.bo;

import br.usp.ime.pictware.business.album.bo.Album;
import br.usp.ime.pictware.business.grupoacesso.bo.GrupoAcesso;

import java.util.ArrayList;
import java.util.List;

public class Assinante extends Pessoa 
{    	

    private Long id;
    
    private String login;
    
    private List<GrupoAcesso> listaGrupoAcesso;

    private List<Album> listaAlbuns = new ArrayList<Album>();

    public Assinante() {
        listaGrupoAcesso = new ArrayList<GrupoAcesso>();
    }
    
    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public List<GrupoAcesso> getListaGrupoAcesso() {
        return listaGrupoAcesso;
    }

    public void setListaGrupoAcesso(List<GrupoAcesso> listaGrupoAcesso) {
        this.listaGrupoAcesso = listaGrupoAcesso;
    }

    public List<Album> getListaAlbuns() {
        return listaAlbuns;
    }
    
    /**
     * Replacing the list sends later addAlbum calls to the new list. A null list makes addAlbum
     * throw.
     */
    public void setListaAlbuns(List<Album> listaAlbuns) {
        this.listaAlbuns = listaAlbuns;
    }
    
    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
     */
    public Album getAlbum(int index) {
        return listaAlbuns.get(index);
    }

    public void addGrupoAcesso (GrupoAcesso grupoAcesso) {
        this.listaGrupoAcesso.add(grupoAcesso);
    }

    // O album passa a referenciar o id do seu dono
    public void addAlbum (Album album) {
        // If the id is still null, for example before the DAO assigns one, the album's owner id is
        // null too.
        album.setIdOwner(this.id);
        this.listaAlbuns.add(album);
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }    
}
