package br.usp.ime.pictware.application.grupoacesso.service;

import br.usp.ime.pictware.business.grupoacesso.bo.GrupoAcesso;
import br.usp.ime.pictware.business.grupoacesso.bo.MembroGrupo;
import br.usp.ime.pictware.business.grupoacesso.dao.GrupoAcessoDAO;

/**
 * Servico do grupo de acesso
 * 
 * todo: fazer pico-wrapping das excessoes do servico
 */
public class ManterGrupoAcessoService {

	private GrupoAcessoDAO grupoAcessoDAO;

	/**
	 * Private constructor, so other classes cannot create an instance with new.
	 */
	private ManterGrupoAcessoService () {
		
	}
	
	public GrupoAcessoDAO getGrupoAcessoDAO() {
		return grupoAcessoDAO;
	}

	public void setGrupoAcessoDAO(GrupoAcessoDAO grupoAcessoDAO) {
		this.grupoAcessoDAO = grupoAcessoDAO;
	}	
	
	
	
	/**
	 * The member is removed from the group's list and saved by updating the group. The returned
	 * group is the one given back by atualizarGrupoAcesso.
	 */
	public GrupoAcesso excluirMembro(Long grupoId, Long membroId) {
		GrupoAcesso grupoAcesso = getGrupoAcessoDAO().buscarGrupoAcesso(grupoId);
		
		// Recupera o membro pelo seu ID
		MembroGrupo membro = getGrupoAcessoDAO().buscarMembro(membroId);
		
		// Exclui o membro em questao da lista de membros do grupo
		grupoAcesso.removeMembro(membro);
		
		grupoAcesso = getGrupoAcessoDAO().atualizarGrupoAcesso(grupoAcesso);
		
		return grupoAcesso;
	}

	
	/**
	 * The new member has no id of its own here. It is stored through the group update, which also
	 * saves every member of the group.
	 */
	public GrupoAcesso cadastrarMembro(Long grupoId, String emailMembro) {
		// Instancia o membro a ser inserido no grupo
		MembroGrupo membro = new MembroGrupo();
		membro.setEmail(emailMembro);
		
		// Recupera o grupo
		GrupoAcesso grupoAcesso = getGrupoAcessoDAO().buscarGrupoAcesso(grupoId);

		// Insere o membro na lista de membros
		grupoAcesso.addMembro(membro);
		
		// Atualiza o grupo de acessos e todos os membros que o compoem
		grupoAcesso = getGrupoAcessoDAO().atualizarGrupoAcesso(grupoAcesso);
		
		return grupoAcesso;
	}


	
}
