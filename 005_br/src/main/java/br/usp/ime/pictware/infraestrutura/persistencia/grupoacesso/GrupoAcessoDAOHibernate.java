/*
 * Hibernate-backed access group persistence in which each call gets a new EntityManager from
 * JPAUtil. Writes are wrapped in a transaction that is rolled back if commit was not reached, and
 * lookups by id are plain find calls.
 */
package br.usp.ime.pictware.infraestrutura.persistencia.grupoacesso;

import br.usp.ime.pictware.business.grupoacesso.bo.GrupoAcesso;
import br.usp.ime.pictware.business.grupoacesso.bo.MembroGrupo;
import br.usp.ime.pictware.business.grupoacesso.dao.GrupoAcessoDAO;
import br.usp.ime.pictware.infraestrutura.persistencia.util.JPAUtil;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import org.hibernate.Query;
import org.hibernate.Session;

public class GrupoAcessoDAOHibernate implements GrupoAcessoDAO {

	public GrupoAcesso atualizarGrupoAcesso(GrupoAcesso grupoAcesso) {
		EntityManager em = JPAUtil.getEntityManager();
		EntityTransaction tx = em.getTransaction();
		try {
			tx.begin();
			grupoAcesso = em.merge(grupoAcesso);
			tx.commit();
		} finally {
			if (tx.isActive()) {
				tx.rollback();
			}
		}
		return grupoAcesso;
	}
	
	public boolean existeGrupoAcesso(Long ownerId, String nomeGrupo) {
		EntityManager em = JPAUtil.getEntityManager();
		Session session = (Session) em.getDelegate();
		// The count joins from the subscriber through its group list, so the name is checked only
		// among the groups of the subscriber whose id is ownerId. The same name under another
		// subscriber does not count.
		String hql = "select count(grupoAcesso) from Assinante assinante join assinante.listaGrupoAcesso grupoAcesso where assinante.id=:ownerId and grupoAcesso.nome=:nomeGrupo";
		Query query = session.createQuery(hql);
		query.setLong("ownerId", ownerId);
		query.setString("nomeGrupo", nomeGrupo);
		
		// A count query returns a single row, so the first element of the list is the count
		// itself.
		Long numGruposAcesso = (Long) query.list().iterator().next();

		if (numGruposAcesso > 0) {
			return true;
		}
		
		return false;
	}

	public GrupoAcesso buscarGrupoAcesso(Long grupoAcessoId) {
		EntityManager em = JPAUtil.getEntityManager();
		return em.find(GrupoAcesso.class, grupoAcessoId);
	}

	public MembroGrupo buscarMembro(Long membroId) {
		EntityManager em = JPAUtil.getEntityManager();
		return em.find(MembroGrupo.class, membroId);
	}
	
	public void incluirMembro(MembroGrupo membro) {
		EntityManager em = JPAUtil.getEntityManager();
		EntityTransaction tx = em.getTransaction();
		try {
			tx.begin();
			em.persist(membro);
			tx.commit();
		} finally {
			if (tx.isActive()) {
				tx.rollback();
			}
		}
	}

}
