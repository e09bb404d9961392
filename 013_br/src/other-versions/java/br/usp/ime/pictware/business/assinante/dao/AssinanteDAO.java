package br.usp.ime.pictware.business.assinante.dao;

import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.business.util.dao.DAO;
import br.usp.ime.pictware.infraestrutura.persistencia.assinante.CriterioBuscaAssinante;

public interface AssinanteDAO extends DAO {
    
    /** 
     * Identifica um objeto assinante com um critério de busca
     * 
     * Caso o assinante exista, o retorno será um objeto Assinante preenchido 
     * com todas as suas informações, tais como álbuns, fotos de capa e grupos
     * de acesso; caso contrário, o objeto obtido será null
     * 
     * @param criterioBuscaAssinante
     * @return
     */
    public Assinante buscarAssinante(CriterioBuscaAssinante criterioBuscaAssinante);
    
    /**
     * Atualiza a senha, o nome e o apelido de um assinante existente
     * 
     * @param assinante
     */
    public void atualizarAssinante(Assinante assinante, String senha);
    
    /**
     * Inclui um novo assinante
     * 
     * @param assinante
     */
    public void incluirAssinante(Assinante assinante, String senha);
    
}
