/*
 * Exercises the JPA mapping of Assinante directly against the "PictWareTestPU" persistence unit,
 * with no service or DAO in between. setUp gives each test its own EntityManagerFactory and
 * EntityManager, which tearDown closes afterward. The tests persist, reload, update and remove an
 * Assinante in explicit transactions, clearing the persistence context between steps so reads come
 * back from the database.
 */
package assinante;

import br.usp.ime.pictware.business.assinante.bo.Assinante;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TestAssinanteORM {

	private EntityManager em;

	private EntityManagerFactory emf;

	@Before
	public void setUp() throws Exception {
		this.emf = Persistence.createEntityManagerFactory("PictWareTestPU");
		this.em = this.emf.createEntityManager();
	}

	@After
	public void tearDown() throws Exception {
		// The null and isOpen checks let tearDown run even when setUp failed partway, and the
		// EntityManager is closed before the factory that created it.
		if (this.em != null && this.em.isOpen()) {
			this.em.close();
		}
		if (this.emf != null && this.emf.isOpen()) {
			this.emf.close();
		}
	}
	
	@Test
	public void cadastrarAssinante() {
		EntityTransaction tx = this.em.getTransaction();
		try {
			tx.begin();
			Assinante assinante = new Assinante();
			assinante.setLogin("x@x.com");
			assinante.setSenha("12345");
			assinante.setNome("João Cruz");
			assinante.setApelido("João");
			this.em.persist(assinante);
			tx.commit();
			Assert.assertNotNull(assinante.getId());
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail();
		} finally {
			// A transaction is still active here only when commit was not reached, so the work is
			// rolled back and the test fails.
			if(tx.isActive()) {
				tx.rollback();
				Assert.fail();
			}
		}
	}
	
	@Test
	public void cadastrarRemoverAssinante() {
		EntityTransaction tx = this.em.getTransaction();
		try {
			//Criando
			tx.begin();
			Assinante assinante = new Assinante();
			assinante.setLogin("usuaria@correio.example");
			assinante.setSenha("dhsa432k");
			assinante.setNome("Maria Teresa Duarte");
			assinante.setApelido("Mah");
			this.em.persist(assinante);
			tx.commit();
			
			// Detaching everything makes the find below build a new instance from the database,
			// which shows both collections load as empty and not null.
			this.em.clear();
			Assert.assertNotNull(assinante.getId());
			Long uid = assinante.getId();
			assinante = this.em.find(Assinante.class, uid);
			
			Assert.assertNotNull(assinante);
			Assert.assertNotNull(assinante.getListaAlbuns());
			Assert.assertNotNull(assinante.getListaGrupoAcesso());
			Assert.assertTrue(assinante.getListaAlbuns().isEmpty());
			Assert.assertTrue(assinante.getListaGrupoAcesso().isEmpty());
			
			//Removendo
			tx.begin();
			// remove needs a managed entity, which is why the instance returned by find is used.
			this.em.remove(assinante);
			tx.commit();
			
			assinante = this.em.find(Assinante.class, uid);
			Assert.assertNull(assinante);
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail();
		} finally {
			if(tx.isActive()) {
				tx.rollback();
				Assert.fail();
			}
		}
	}

	@Test
	public void testAtualizacaoAssinante() {
		EntityTransaction tx = this.em.getTransaction();
		try {
			tx.begin();
			Assinante assinante = new Assinante();
			assinante.setLogin("usuaria@correio.example");
			assinante.setSenha("dhsa432k");
			assinante.setNome("Maria Teresa Duarte");
			assinante.setApelido("Mah");
			this.em.persist(assinante);
			tx.commit();

			// Once cleared, the instance is detached: the setters change only the Java object
			// until merge copies its state into a managed instance, which replaces the reference.
			this.em.clear();
			// Alterando o assinante
			assinante.setNome("Maria Teresa Duarte Silva");
			assinante.setApelido("Ma");
			tx.begin();
			assinante = this.em.merge(assinante);
			Long uid = assinante.getId();
			tx.commit();
			// Clearing again makes find read the committed row, so the assertions check what was
			// written.
			this.em.clear();
			assinante = this.em.find(Assinante.class, uid);
			Assert.assertEquals("Maria Teresa Duarte Silva", assinante.getNome());
			Assert.assertEquals("Ma", assinante.getApelido());
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail();
		} finally {
			if(tx.isActive()) {
				tx.rollback();
				Assert.fail();
			}
		}
	}

}
