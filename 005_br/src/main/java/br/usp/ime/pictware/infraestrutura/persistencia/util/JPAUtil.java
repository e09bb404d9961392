/*
 * Creates a new EntityManager from the factory held by PersistenceManager on every call, so
 * callers share no persistence context or transaction across calls.
 */
package br.usp.ime.pictware.infraestrutura.persistencia.util;

import es.claro.persistence.PersistenceManager;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

public class JPAUtil {

	public static EntityManager getEntityManager() {
		EntityManagerFactory emf = PersistenceManager.getInstance().getEntityManagerFactory();
		EntityManager em = emf.createEntityManager();
		return em;
	}

}
