/*
 * Hibernate-backed subscriber persistence in which each method gets a new EntityManager from
 * JPAUtil, so no persistence context is shared between calls. Writes run in their own transaction,
 * which the finally block rolls back when commit was not reached. Reads use Hibernate Criteria on
 * the session behind the EntityManager, or JPQL.
 */
package br.usp.ime.pictware.infraestrutura.persistencia.assinante;

import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.business.assinante.dao.AssinanteDAO;
import br.usp.ime.pictware.infraestrutura.persistencia.util.JPAUtil;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class AssinanteDAOHibernate implements AssinanteDAO {

	public Assinante buscarAssinante(FiltroBuscaAssinante filtro) {
		EntityManager em = JPAUtil.getEntityManager();
		Session session = (Session) em.getDelegate();
		Criteria criteria = session.createCriteria(Assinante.class);

		// Query by example: Example.create matches only the probe's non-null properties. With
		// login and password null in the filter, only the id restriction narrows the result; a
		// filter with just uid 7 finds subscriber 7.
		Assinante exemplo = new Assinante();
		exemplo.setLogin(filtro.getLogin());
		exemplo.setSenha(filtro.getSenha());
		Example exampleRestriction = Example.create(exemplo);
		criteria = criteria.add(exampleRestriction);

		Assinante assinante = null;
		if (filtro.getUid() != null) {
			criteria = criteria.add(Restrictions.eq("id", filtro.getUid()));
		}

		// uniqueResult gives null when nothing matches and throws when more than one row matches.
		assinante = (Assinante) criteria.uniqueResult();

		return assinante;
	}
	
	public Assinante atualizarAssinante(Assinante assinante) {
		EntityManager em = JPAUtil.getEntityManager();
		EntityTransaction tx = em.getTransaction();
		try {
			tx.begin();
			// merge returns the managed copy, so returning it, not the argument, gives the caller
			// the state as saved.
			assinante = em.merge(assinante);
			tx.commit();
		} finally {
			if (tx.isActive()) {
				tx.rollback();
			}
		}
		return assinante;
	}

	public void incluirAssinante(Assinante assinante) {
		EntityManager em = JPAUtil.getEntityManager();
		EntityTransaction tx = em.getTransaction();
		try {
			tx.begin();
			em.persist(assinante);
			tx.commit();
		} finally {
			if (tx.isActive()) {
				tx.rollback();
			}
		}
	}

	public void excluirAssinante(Assinante assinante) {
		EntityManager em = JPAUtil.getEntityManager();
		EntityTransaction tx = em.getTransaction();
		try {
			tx.begin();
			// O assinante veio de outro EntityManager: e anexado a este antes da remocao
			em.remove(em.merge(assinante));
			tx.commit();
		} finally {
			if (tx.isActive()) {
				tx.rollback();
			}
		}
	}

	public boolean existeAssinante(String login) {
		EntityManager em = JPAUtil.getEntityManager();
		Session session = (Session) em.getDelegate();
		Criteria criteria = session.createCriteria(Assinante.class)
			.setProjection(Projections.rowCount())
			.add(Restrictions.eq("login", login));

		// The rowCount projection yields how many subscribers have this login, so any count above
		// zero means the login is taken.
		Long numAssinantes = (Long) criteria.uniqueResult();

		if (numAssinantes > 0) {
			return true;
		}

		return false;
	}
	
	@SuppressWarnings("unchecked")
	public List<Assinante> buscarAssinantes() {
		EntityManager em = JPAUtil.getEntityManager();
		String jpql = "SELECT a FROM Assinante a";
		Query query = em.createQuery(jpql);
		return query.getResultList();
	}

}
