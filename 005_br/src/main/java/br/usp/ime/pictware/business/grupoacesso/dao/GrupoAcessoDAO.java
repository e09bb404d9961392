/*
 * Declares the persistence operations for access groups and their members. These are lookup by id,
 * an update that returns the resulting instance, a check of whether a group name exists among one
 * owner's groups, and member insert.
 */
package br.usp.ime.pictware.business.grupoacesso.dao;

import br.usp.ime.pictware.business.grupoacesso.bo.GrupoAcesso;
import br.usp.ime.pictware.business.grupoacesso.bo.MembroGrupo;

public interface GrupoAcessoDAO {

	public abstract GrupoAcesso buscarGrupoAcesso(Long grupoAcessoId);

	public abstract GrupoAcesso atualizarGrupoAcesso(GrupoAcesso grupoAcesso);
	
	public abstract boolean existeGrupoAcesso(Long ownerId, String nomeGrupo);
	
	public abstract MembroGrupo buscarMembro(Long membroId);

	public abstract void incluirMembro(MembroGrupo membro);

}
