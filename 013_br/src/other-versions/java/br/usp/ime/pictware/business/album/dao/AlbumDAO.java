/*
 * Persistence operations for albums and photos, extending DAO. ManterAlbumService obtains an
 * implementation through DAOFactory and calls it after changing the matching objects.
 */
package br.usp.ime.pictware.business.album.dao;

import br.usp.ime.pictware.business.album.bo.Album;
import br.usp.ime.pictware.business.album.bo.Foto;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.business.util.dao.DAO;

public interface AlbumDAO extends DAO {
    
    void incluirAlbum(Assinante assinante, Album album);

    void incluirFoto(Album album, Foto foto);

    void excluirAlbum(Album album);

    void excluirFoto(Foto foto);

    void atualizarAlbum(Album album);

    void carregarFotos(Album album);

    void atualizarNumeroAcessoFoto(Foto foto);

    void atualizarNumeroAcessoAlbum(Album album);
}
