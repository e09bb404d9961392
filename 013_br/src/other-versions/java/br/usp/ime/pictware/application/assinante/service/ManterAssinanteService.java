/*
 * Subscriber lookup, update and registration. Each method builds or changes an Assinante and hands
 * it, with the password where needed, to an AssinanteDAO from DAOFactory. One shared instance is
 * exposed through getInstance. Lookup also gives each album without a cover a provisional cover,
 * and the album and access-group services that look subscribers up here get that too.
 */
package br.usp.ime.pictware.application.assinante.service;

import br.usp.ime.pictware.business.album.bo.Album;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.business.assinante.dao.AssinanteDAO;
import br.usp.ime.pictware.business.util.dao.DAOFactory;
import br.usp.ime.pictware.business.util.dao.exception.DAOException;
import br.usp.ime.pictware.infraestrutura.persistencia.assinante.CriterioBuscaAssinante;

import java.util.List;

public class ManterAssinanteService 
{   
    private static ManterAssinanteService instance = new ManterAssinanteService();
    
    private ManterAssinanteService()
    {    
    }
    
    public static ManterAssinanteService getInstance()
    {
        return instance;
    }
    
    /**
     * Public, unlike the other services' DAO getters. It prints the stack trace and returns null
     * on DAOException.
     */
    public AssinanteDAO getAssinanteDAO()
    {
        try {
            return DAOFactory.getInstance().getDao(AssinanteDAO.class);
        }
        catch (DAOException daoException) {
            daoException.printStackTrace();
            return null;            
        }
    }

    /**
     * Returns null when the DAO finds no match. The cover check only touches albums already in the
     * loaded list.
     */
    public Assinante buscarAssinante (CriterioBuscaAssinante criterioBusca)
    {
        Assinante assinante = getAssinanteDAO().buscarAssinante(criterioBusca);        

        // Albuns sem capa recebem uma capa provisória
        if (assinante != null) {
            List<Album> listaAlbuns = assinante.getListaAlbuns();
            
            for (Album album: listaAlbuns) {
                if (!album.hasCapa()) {
                    album.colocarCapaProvisoria();
                }
            }
            return assinante;
        }
        else {
            return assinante;
        }
    }
    
    /**
     * The password never goes onto the Assinante. It is passed only to the DAO along with the
     * updated name and nickname.
     */
    public void atualizarInfoAssinante (Assinante assinante, String senha, String nomeAssinante, String apelido)
    {
        assinante.setNome(nomeAssinante);
        assinante.setApelido(apelido);
        getAssinanteDAO().atualizarAssinante(assinante, senha);
    }
    
    /**
     * The id is not set here, so any id on the returned object comes from incluirAssinante.
     */
    public Assinante cadastrarAssinante (String login, String senha, String nomeAssinante, String apelido)
    {
        Assinante assinante = new Assinante();
        assinante.setLogin(login);
        assinante.setNome(nomeAssinante);
        assinante.setApelido(apelido);
        getAssinanteDAO().incluirAssinante(assinante, senha);
        return assinante;
    }
}
