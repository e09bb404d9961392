/*
 * Stores, merges, finds and deletes albums and photos through JPA, taking the EntityManager from
 * JPAUtil on each call. Each write runs in its own transaction that begins, does one operation and
 * commits. If any step throws while the transaction is still active, the finally block rolls it
 * back. The finds run outside a transaction.
 */
package br.usp.ime.pictware.infraestrutura.persistencia.album;

import br.usp.ime.pictware.business.album.bo.Album;
import br.usp.ime.pictware.business.album.bo.Foto;
import br.usp.ime.pictware.business.album.dao.AlbumDAO;
import br.usp.ime.pictware.infraestrutura.persistencia.util.JPAUtil;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

public class AlbumDAOHibernate implements AlbumDAO {

	public void incluirAlbum(Album album) {
		persistir(album);
	}

	public void incluirFoto(Foto foto) {
		persistir(foto);
	}

	public void excluirAlbum(Album album) {
		excluir(Album.class, album.getId());
	}

	public void excluirFoto(Foto foto) {
		excluir(Foto.class, foto.getId());
	}

	public Album atualizarAlbum(Album album) {
		return atualizar(album);
	}

	public Album buscarAlbum(Long id) {
		EntityManager em = JPAUtil.getEntityManager();
		return em.find(Album.class, id);
	}

	public Foto buscarFoto(Long id) {
		EntityManager em = JPAUtil.getEntityManager();
		return em.find(Foto.class, id);
	}

	public Foto atualizarFoto(Foto foto) {
		return atualizar(foto);
	}

	private void persistir(Object entidade) {
		EntityManager em = JPAUtil.getEntityManager();
		EntityTransaction tx = em.getTransaction();
		try {
			tx.begin();
			em.persist(entidade);
			tx.commit();
		} finally {
			// True only after an exception, because after a successful commit the transaction is
			// no longer active.
			if (tx.isActive()) {
				tx.rollback();
			}
		}
	}

	private <T> T atualizar(T entidade) {
		EntityManager em = JPAUtil.getEntityManager();
		EntityTransaction tx = em.getTransaction();
		try {
			tx.begin();
			// merge returns the managed copy, and that copy is returned instead of the object
			// passed in. Callers have to use the result to see generated ids and later state.
			entidade = em.merge(entidade);
			tx.commit();
		} finally {
			if (tx.isActive()) {
				tx.rollback();
			}
		}
		return entidade;
	}

	// A entidade e recarregada neste EntityManager antes de ser removida
	private void excluir(Class<?> classe, Long id) {
		EntityManager em = JPAUtil.getEntityManager();
		EntityTransaction tx = em.getTransaction();
		try {
			tx.begin();
			// If no row has that id, find returns null, and remove is then called with null.
			em.remove(em.find(classe, id));
			tx.commit();
		} finally {
			if (tx.isActive()) {
				tx.rollback();
			}
		}
	}
}
