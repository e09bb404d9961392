/*
 * Access-group management for a subscriber: creating and deleting groups, and adding a participant
 * found by login. Each method fetches a GrupoAcessoDAO from DAOFactory, and participant lookup
 * goes through ManterAssinanteService. Creation asks existeGrupo first. Only if no group with that
 * name exists is the group added to the owner and persisted. A duplicate is reported on standard
 * output and nothing is changed.
 */
package br.usp.ime.pictware.application.grupoacesso.service;

import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.business.grupoacesso.bo.GrupoAcesso;
import br.usp.ime.pictware.business.grupoacesso.dao.GrupoAcessoDAO;
import br.usp.ime.pictware.business.util.dao.DAOFactory;
import br.usp.ime.pictware.business.util.dao.exception.DAOException;
import br.usp.ime.pictware.infraestrutura.persistencia.assinante.CriterioBuscaAssinante;

public class ManterGrupoAcessoService {
    private static ManterGrupoAcessoService instance = new ManterGrupoAcessoService();

    private ManterGrupoAcessoService() {
    }

    public static ManterGrupoAcessoService getInstance() {
        return instance;
    }

    /**
     * On DAOException the stack trace is printed and null is returned.
     */
    private GrupoAcessoDAO getGrupoAcessoDAO() {
        try {
            return DAOFactory.getInstance().getDao(GrupoAcessoDAO.class);
        } catch (DAOException daoException) {
            daoException.printStackTrace();
            return null;
        }
    }

    public void incluirGrupoAcesso(Assinante owner, GrupoAcesso grupoAcesso) {

        GrupoAcessoDAO grupoAcessoDAO = getGrupoAcessoDAO();

        boolean existeGrupoMesmoNome = grupoAcessoDAO.existeGrupo(owner, grupoAcesso);

        // Um assinante não pode possuir grupos com mesmo nome
        if (!existeGrupoMesmoNome) {
            // The in-memory list is updated before the DAO insert, so the owner object already
            // holds the group when it is persisted.
            owner.addGrupoAcesso(grupoAcesso);
            grupoAcessoDAO.incluirGrupoAcesso(owner, grupoAcesso);
        } else {
            System.out.println("Grupo de acesso duplicado");
        }
    }

    /**
     * Only the DAO is called here. Unlike incluirGrupoAcesso, no owner list is touched.
     */
    public void excluirGrupoAcesso(GrupoAcesso grupoAcesso) {
        GrupoAcessoDAO grupoAcessoDAO = getGrupoAcessoDAO();
        grupoAcessoDAO.excluirGrupoAcesso(grupoAcesso);
    }

    public void incluirParticipante(GrupoAcesso grupoAcesso, String login) {

        CriterioBuscaAssinante criterioBuscaAssinante = new CriterioBuscaAssinante(
                login);

        Assinante participante = ManterAssinanteService.getInstance()
                .buscarAssinante(criterioBuscaAssinante);

        // An unknown login is silently ignored, with no message and no DAO call.
        if (participante != null) {
            GrupoAcessoDAO grupoAcessoDAO = getGrupoAcessoDAO();
            grupoAcessoDAO.incluirParticipante(grupoAcesso, participante);
        }
    }
}
