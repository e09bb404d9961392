/*
 * Declares the persistence operations for albums and their photos. These are insert, delete,
 * lookup by numeric id, and update, where each update returns the resulting album or photo
 * instance.
 */
package br.usp.ime.pictware.business.album.dao;

import br.usp.ime.pictware.business.album.bo.Album;
import br.usp.ime.pictware.business.album.bo.Foto;

public interface AlbumDAO {

	public abstract void incluirAlbum(Album album);

	public abstract void incluirFoto(Foto foto);

	public abstract void excluirAlbum(Album album);

	public abstract void excluirFoto(Foto foto);

	public abstract Album atualizarAlbum(Album album);

	public abstract Album buscarAlbum(Long id);

	public abstract Foto buscarFoto(Long id);

	public abstract Foto atualizarFoto(Foto foto);

}
