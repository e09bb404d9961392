/*
 * Album and photo operations for a subscriber. Each method first changes the in-memory Assinante,
 * Album or Foto objects, then passes them to an AlbumDAO fetched from DAOFactory on every call.
 * One eagerly created instance is shared through getInstance and keeps no state of its own. Album
 * lookup goes through ManterAssinanteService, so albums without a cover come back with a
 * provisional one already set.
 */
package br.usp.ime.pictware.application.album.service;

import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.business.album.bo.Album;
import br.usp.ime.pictware.business.album.bo.CapaProvisoria;
import br.usp.ime.pictware.business.album.bo.Foto;
import br.usp.ime.pictware.business.album.dao.AlbumDAO;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.business.util.dao.DAOFactory;
import br.usp.ime.pictware.business.util.dao.exception.DAOException;
import br.usp.ime.pictware.infraestrutura.persistencia.assinante.CriterioBuscaAssinante;

import java.util.Collection;
import java.util.List;

public class ManterAlbumService 
{
    private static ManterAlbumService instance = new ManterAlbumService();
    
    private ManterAlbumService()
    {   
    }
    
    public static ManterAlbumService getInstance()
    {
        return instance;
    }
    
    /**
     * On DAOException the stack trace is printed and null is returned instead of the exception
     * propagating.
     */
    private AlbumDAO getAlbumDAO()
    {
        try {
            return DAOFactory.getInstance().getDao(AlbumDAO.class);
        }
        catch (DAOException daoException) {
            daoException.printStackTrace();
            return null;            
        }
    }
    
    public void incluirAlbum (Assinante owner, String tituloAlbum, String descricaoAlbum)
    {
        Album album = new Album();
        album.setTitulo(tituloAlbum);
        album.setDescricao(descricaoAlbum);
        album.setNumeroAcessos(0l);
        // Adding to the owner first lets addAlbum copy the owner's id onto the album before the
        // DAO receives it.
        owner.addAlbum(album);
        
        getAlbumDAO().incluirAlbum(owner, album);
        // The provisional cover is set after the DAO call, so it is not yet on the album while
        // incluirAlbum runs.
        album.setCapa(new CapaProvisoria());
    }
    
    public void incluirFoto (Album album, byte[] bytesArquivo, String nomeArquivo, Long tamanhoArquivo, String tipoArquivo, String legendaFoto)
    {
        Foto foto = new Foto();
        foto.setBytesArquivo(bytesArquivo);
        foto.setNomeArquivo(nomeArquivo);
        foto.setTamanhoArquivo(tamanhoArquivo);
        foto.setTipoArquivo(tipoArquivo);
        foto.setLegenda(legendaFoto);
        // Starting at zero matters because foiAcessada adds 1 to this Long, and a null count would
        // fail when unboxed.
        foto.setNumeroAcessos(0l);
        album.addFoto(foto);
        
        getAlbumDAO().incluirFoto(album, foto);
    }   
    
    /**
     * Returns null when no subscriber matches the login. Otherwise it returns the subscriber's own
     * list field, so changes to the result change the subscriber.
     */
    public Collection<Album> buscarAlbuns (String login)
    {
        List <Album> listaAlbuns = null;
        Assinante assinante = ManterAssinanteService.getInstance().buscarAssinante(new CriterioBuscaAssinante(login));
        if (assinante != null) {
            listaAlbuns = assinante.getListaAlbuns();
        }
        
        return listaAlbuns;
    }
    
    public void editarAlbum(Album album, String titulo, String descricao)
    {
        album.setTitulo(titulo);
        album.setDescricao(descricao);
        getAlbumDAO().atualizarAlbum(album);        
    }
 
    public void excluirAlbum (Assinante owner, Album album)
    {
        // Removal from the owner's list depends on Album's equals.
        owner.getListaAlbuns().remove(album);
        getAlbumDAO().excluirAlbum(album);
    }
    
    public void excluirFoto (Album album, Foto foto)
    {
        album.getListaFotos().remove(foto);
        getAlbumDAO().excluirFoto(foto);
    }
    
    public void visualizarAlbum(Album album)
    {
        // Clearing first means nothing loaded earlier remains in the list when carregarFotos runs.
        // The access count is raised in memory before it is persisted.
        album.getListaFotos().clear();
        album.foiAcessado();
        getAlbumDAO().atualizarNumeroAcessoAlbum(album);
        getAlbumDAO().carregarFotos(album);
    } 
    
    public void visualizarFoto(Foto foto)
    {
        foto.foiAcessada();
        getAlbumDAO().atualizarNumeroAcessoFoto(foto);
    }
}
