package br.usp.ime.pictware.business.grupoacesso.dao;

import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.business.grupoacesso.bo.GrupoAcesso;
import br.usp.ime.pictware.business.util.dao.DAO;

public interface GrupoAcessoDAO extends DAO {

    /**
     * Inclui um novo grupo de convidados
     * 
     * @param assinante
     * @param grupo
     */
    public void incluirGrupoAcesso(Assinante assinante, GrupoAcesso grupo);
    
    /**
     * Exclui um grupo de convidados
     * 
     * @param grupoAcesso
     */
    public void excluirGrupoAcesso(GrupoAcesso grupoAcesso);
    
    /**
     * Associa uma pessoa a um grupo de convidados
     * 
     * @param grupoAcesso
     * @param pessoa
     */
    public void incluirParticipante(GrupoAcesso grupoAcesso, Assinante pessoa);
    
    /**
     * Verifica se o grupo informado pertence ao assinante informado
     * 
     * @param owner
     * @param grupoAcesso
     * @return
     */
    public boolean existeGrupo(Assinante owner, GrupoAcesso grupoAcesso);
}
