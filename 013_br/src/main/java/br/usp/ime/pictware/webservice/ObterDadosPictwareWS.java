/*
 * Exposes one web service operation that counts Assinante, Album and Foto records through JPA in a
 * single transaction and returns the three totals in a DadosGeraisPictware.
 */
package br.usp.ime.pictware.webservice;

import br.usp.ime.pictware.infraestrutura.persistencia.util.JPAUtil;

import java.rmi.RemoteException;

import javax.jws.WebService;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;

@WebService
public class ObterDadosPictwareWS {
	public DadosGeraisPictware obterDadosPictware() throws RemoteException {
		DadosGeraisPictware dadosGeraisPictware = new DadosGeraisPictware();
		EntityManager em = JPAUtil.getEntityManager(); 
		EntityTransaction tx = em.getTransaction();
		try {
			tx.begin();
			Query query = em.createQuery("select count(*) from Assinante");
			// A JPQL count yields a Long, so the single result is cast directly; an empty table
			// gives zero.
			Long numAssinantes = (Long) query.getSingleResult();
			dadosGeraisPictware.setNumAssinantes(numAssinantes);
			
			query = em.createQuery("select count(*) from Album");
			Long numAlbuns = (Long) query.getSingleResult();
			dadosGeraisPictware.setNumAlbuns(numAlbuns);
			
			query = em.createQuery("select count(*) from Foto");
			Long numFotos = (Long) query.getSingleResult();
			dadosGeraisPictware.setNumFotos(numFotos);
			
			tx.commit();
		} finally {
			// The transaction is still active here only if an exception skipped the commit; it is
			// then rolled back and the exception propagates.
			if (tx.isActive()) tx.rollback();
		}
		return dadosGeraisPictware;
	}
}
