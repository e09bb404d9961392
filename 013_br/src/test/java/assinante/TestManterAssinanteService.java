package assinante;

import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.business.assinante.dao.AssinanteDAO;
import br.usp.ime.pictware.business.grupoacesso.bo.GrupoAcesso;
import br.usp.ime.pictware.business.grupoacesso.dao.GrupoAcessoDAO;
import br.usp.ime.pictware.infraestrutura.persistencia.assinante.AssinanteDAOHibernate;
import br.usp.ime.pictware.infraestrutura.persistencia.grupoacesso.GrupoAcessoDAOHibernate;
import br.usp.ime.pictware.infraestrutura.persistencia.util.JPAUtil;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import junit.framework.Assert;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TestManterAssinanteService {

	private ManterAssinanteService manterAssinanteService;
	
	/**
	 * Holds whatever the last service call or lookup returned in the running test; it is
	 * reassigned several times per test, including to null when a registration is refused.
	 */
	private Assinante assinante;
	
	/**
	 * Setup junit
	 * @throws Exception
	 */
	@Before
	public void setUp() throws Exception {
		// The service is wired through setters, so both DAOs must be set before any test calls it.
		this.manterAssinanteService = new ManterAssinanteService();
		AssinanteDAO assinanteDAO = new AssinanteDAOHibernate();
		GrupoAcessoDAO grupoAcessoDAO = new GrupoAcessoDAOHibernate();
		this.manterAssinanteService.setAssinanteDAO(assinanteDAO);
		this.manterAssinanteService.setGrupoAcessoDAO(grupoAcessoDAO);
	}

	/**
	 * Teardown junit
	 * @throws Exception
	 */
	@After
	public void tearDown() throws Exception {
		//Deletando os usuarios 'x@x.com' por precaucao	
		EntityManager em = JPAUtil.getEntityManager();
		// getDelegate exposes the Hibernate Session behind the JPA EntityManager, which is what
		// allows the Criteria query below; the cast holds only when Hibernate is the provider.
		Session session = (Session) em.getDelegate();
		Transaction tx = session.beginTransaction();
		Criteria criteria = session.createCriteria(Assinante.class)
									.add(Restrictions.eq("login", "x@x.com"));
		List<Assinante> listaAssinante = criteria.list();
		for (Assinante assinante : listaAssinante) {
			// These entities were loaded by the session that backs em, so they are managed and can
			// be removed through em inside the session's transaction.
			em.remove(assinante);
		}
		tx.commit();
	}
	
	@Test
	public void cadastrarAssinante() {
		EntityTransaction tx = null;
		try {
			String login = "x@x.com";
			String senha = "123";
			String nomeAssinante = "Joao da Silva";
			String apelido = "John";
			
			// The service is expected to return the stored subscriber with its generated id and
			// all four given fields set.
			this.assinante = this.manterAssinanteService.cadastrarAssinante(login, senha, nomeAssinante, apelido);
			
			Assert.assertNotNull(this.assinante);
			Assert.assertNotNull(this.assinante.getId());
			Assert.assertNotNull(this.assinante.getLogin());
			Assert.assertNotNull(this.assinante.getSenha());
			Assert.assertNotNull(this.assinante.getNome());
			Assert.assertNotNull(this.assinante.getApelido());
			
			//Apagando assinante
			EntityManager em = JPAUtil.getEntityManager();
			tx = em.getTransaction();
			tx.begin();
			// The registered subscriber is merged into this EntityManager and removed directly, so
			// cleanup does not depend on the service's delete.
			em.remove(em.merge(this.assinante));
			tx.commit();
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail();
		} finally {
			if(tx != null && tx.isActive()) {
				tx.rollback();
				Assert.fail();
			}
		}
	}
	
	@Test
	public void cadastrarAssinanteComLoginDuplicado() {
		EntityTransaction tx = null;
		try {
			String login = "x@x.com";
			String senha = "12345";
			String nomeAssinante = "X da Silva";
			String apelido = "X";
			
			this.assinante = this.manterAssinanteService.cadastrarAssinante(login, senha, nomeAssinante, apelido);
			
			Assert.assertNotNull(this.assinante);
			Assert.assertNotNull(this.assinante.getId());
			Assert.assertNotNull(this.assinante.getLogin());
			Assert.assertNotNull(this.assinante.getSenha());
			Assert.assertNotNull(this.assinante.getNome());
			Assert.assertNotNull(this.assinante.getApelido());
			
			// Keeping the id lets the first row be found again after this.assinante is overwritten
			// by the second call.
			Long uid = this.assinante.getId();
			
			senha = "123";
			nomeAssinante = "Maria Duarte";
			apelido = "Mah";

			// Same login with a different password, name and nickname; the service must signal the
			// refusal by returning null, since an exception would end in Assert.fail.
			this.assinante = this.manterAssinanteService.cadastrarAssinante(login, senha, nomeAssinante, apelido);
			
			//O cadastro nao pode ser efetuado
			Assert.assertNull(this.assinante);
			
			//Apagando o primeiro assinante, se cadastrado
			EntityManager em = JPAUtil.getEntityManager();
			tx = em.getTransaction();
			tx.begin();
			// Finding the first subscriber by its saved id confirms the refused call neither
			// removed nor replaced it.
			this.assinante = em.find(Assinante.class, uid);
			Assert.assertNotNull(this.assinante);
			em.remove(this.assinante);
			tx.commit();
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail();
		} finally {
			if(tx != null && tx.isActive()) {
				tx.rollback();
				Assert.fail();
			}
		}
	}
	
	@Test
	public void excluirCadastroAssinante() {
		EntityTransaction tx = null;
		try {
			String login = "x@x.com";
			String senha = "123";
			String nomeAssinante = "Joao da Silva";
			String apelido = "John";
			
			this.assinante = this.manterAssinanteService.cadastrarAssinante(login, senha, nomeAssinante, apelido);
			
			Assert.assertNotNull(this.assinante);
			Assert.assertNotNull(this.assinante.getId());
			Assert.assertNotNull(this.assinante.getLogin());
			Assert.assertNotNull(this.assinante.getSenha());
			Assert.assertNotNull(this.assinante.getNome());
			Assert.assertNotNull(this.assinante.getApelido());
			
			Long uid = this.assinante.getId();
			
			// Deletion goes through the service, and the find below then expects no row for that
			// id.
			this.manterAssinanteService.excluirCadastroAssinante(uid);
			
			EntityManager em = JPAUtil.getEntityManager();
			this.assinante = em.find(Assinante.class, uid);
			Assert.assertNull(this.assinante);
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail();
		} finally {
			if(tx != null && tx.isActive()) {
				tx.rollback();
				Assert.fail();
			}
		}
	}

	@Test
	public void cadastrarGrupoAcesso() {
		EntityTransaction tx = null;
		try {
			String login = "x@x.com";
			String senha = "123";
			String nomeAssinante = "Joao da Silva";
			String apelido = "John";
			
			this.assinante = this.manterAssinanteService.cadastrarAssinante(login, senha, nomeAssinante, apelido);
			
			Assert.assertNotNull(this.assinante);
			Assert.assertNotNull(this.assinante.getId());
			// A new subscriber starts with no groups, so the size check further down counts only
			// the group created in this test.
			Assert.assertTrue (this.assinante.getListaGrupoAcesso().isEmpty());
			
			Long uid = this.assinante.getId();
			
			String nomeGrupo = "Trabalho";
			
			this.manterAssinanteService.cadastrarGrupoAcesso(uid, nomeGrupo);
			
			EntityManager em = JPAUtil.getEntityManager();
			this.assinante = em.find(Assinante.class, uid);
			
			Assert.assertNotNull(this.assinante);
			Assert.assertNotNull(this.assinante.getListaGrupoAcesso());
			Assert.assertEquals(1, this.assinante.getListaGrupoAcesso().size());
			
			// With exactly one group present, the first element is the new one; it must have a
			// generated id, the given name and no members yet.
			GrupoAcesso grupoAcesso = this.assinante.getListaGrupoAcesso().iterator().next();
			Assert.assertNotNull(grupoAcesso.getId());
			Assert.assertEquals(nomeGrupo, grupoAcesso.getNome());
			Assert.assertNotNull(grupoAcesso.getListaMembros());
			Assert.assertTrue(grupoAcesso.getListaMembros().isEmpty());
			
			//Deletando para nao atrapalhar os teste dos grupos
			this.manterAssinanteService.excluirCadastroAssinante(uid);
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail();
		} finally {
			if(tx != null && tx.isActive()) {
				tx.rollback();
				Assert.fail();
			}
		}
	}
	
	@Test
	public void cadastrarGrupoAcessoDuplicado() {
		EntityTransaction tx = null;
		try {
			String login = "x@x.com";
			String senha = "123";
			String nomeAssinante = "Joao da Silva";
			String apelido = "John";
			
			this.assinante = this.manterAssinanteService.cadastrarAssinante(login, senha, nomeAssinante, apelido);
			
			Assert.assertNotNull(this.assinante);
			Assert.assertNotNull(this.assinante.getId());
			Assert.assertTrue (this.assinante.getListaGrupoAcesso().isEmpty());
			
			Long uid = this.assinante.getId();
			
			String nomeGrupo = "Trabalho";
			
			this.manterAssinanteService.cadastrarGrupoAcesso(uid, nomeGrupo);
			// Second call with the same subscriber id and group name; the service is expected to
			// leave the count at one rather than add another group or throw.
			this.manterAssinanteService.cadastrarGrupoAcesso(uid, nomeGrupo);
			
			EntityManager em = JPAUtil.getEntityManager();
			this.assinante = em.find(Assinante.class, uid);
			
			Assert.assertNotNull(this.assinante);
			Assert.assertNotNull(this.assinante.getListaGrupoAcesso());
			//Garantindo que o 2o cadastro nao teve efeito
			Assert.assertEquals(1, this.assinante.getListaGrupoAcesso().size());
			
			//Deletando para nao atrapalhar os teste dos grupos
			this.manterAssinanteService.excluirCadastroAssinante(uid);
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail();
		} finally {
			if(tx != null && tx.isActive()) {
				tx.rollback();
				Assert.fail();
			}
		}
	}
	
	@Test
	public void buscarGrupoAcesso() {
		EntityTransaction tx = null;
		try {
			String login = "x@x.com";
			String senha = "123";
			String nomeAssinante = "Joao da Silva";
			String apelido = "John";
			
			this.assinante = this.manterAssinanteService.cadastrarAssinante(login, senha, nomeAssinante, apelido);
			
			Assert.assertNotNull(this.assinante);
			Assert.assertNotNull(this.assinante.getId());
			Assert.assertTrue (this.assinante.getListaGrupoAcesso().isEmpty());
			
			Long uid = this.assinante.getId();
			
			String nomeGrupo = "Trabalho";
			
			// cadastrarGrupoAcesso returns the updated subscriber, and the new group's generated
			// id is read from that returned object rather than from a reload.
			this.assinante = this.manterAssinanteService.cadastrarGrupoAcesso(uid, nomeGrupo);
			
			Long grupoId = this.assinante.getListaGrupoAcesso().iterator().next().getId();
			
			Assert.assertNotNull(grupoId);
			
			// buscarGrupo looks the group up by its id alone, without the subscriber's id.
			GrupoAcesso grupoAcesso = this.manterAssinanteService.buscarGrupo(grupoId);
			
			Assert.assertNotNull(grupoAcesso);
			Assert.assertNotNull(grupoAcesso.getId());
			Assert.assertNotNull(grupoAcesso.getNome());
			Assert.assertNotNull(grupoAcesso.getListaMembros());
			Assert.assertTrue(grupoAcesso.getListaMembros().isEmpty());
			
			//Deletando para nao atrapalhar os teste dos grupos
			this.manterAssinanteService.excluirCadastroAssinante(uid);
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail();
		} finally {
			if(tx != null && tx.isActive()) {
				tx.rollback();
				Assert.fail();
			}
		}
	}
	
	@Test
	public void buscarGrupoAcessoInexistente() {
		EntityTransaction tx = null;
		try {
			String login = "x@x.com";
			String senha = "123";
			String nomeAssinante = "Joao da Silva";
			String apelido = "John";
			
			this.assinante = this.manterAssinanteService.cadastrarAssinante(login, senha, nomeAssinante, apelido);
			
			Assert.assertNotNull(this.assinante);
			Assert.assertNotNull(this.assinante.getId());
			Assert.assertTrue (this.assinante.getListaGrupoAcesso().isEmpty());
			
			Long uid = this.assinante.getId();
			
			// An id the test expects no group to have; buscarGrupo must return null for it rather
			// than throw, or the catch would fail the test.
			Long grupoId = new Long(999L);

			GrupoAcesso grupoAcesso = this.manterAssinanteService.buscarGrupo(grupoId);
			
			Assert.assertNull(grupoAcesso);
			
			//Deletando para nao atrapalhar os teste dos grupos
			this.manterAssinanteService.excluirCadastroAssinante(uid);
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail();
		} finally {
			if(tx != null && tx.isActive()) {
				tx.rollback();
				Assert.fail();
			}
		}
	}
	
	@Test
	public void excluirGrupoAcesso() {
		EntityTransaction tx = null;
		try {
			String login = "x@x.com";
			String senha = "123";
			String nomeAssinante = "Joao da Silva";
			String apelido = "John";
			
			this.assinante = this.manterAssinanteService.cadastrarAssinante(login, senha, nomeAssinante, apelido);
			
			Assert.assertNotNull(this.assinante);
			Assert.assertNotNull(this.assinante.getId());
			Assert.assertTrue (this.assinante.getListaGrupoAcesso().isEmpty());
			
			Long uid = this.assinante.getId();
			
			String nomeGrupo = "Trabalho";
			
			this.assinante = this.manterAssinanteService.cadastrarGrupoAcesso(uid, nomeGrupo);
			
			Long grupoId = this.assinante.getListaGrupoAcesso().iterator().next().getId();
			
			Assert.assertNotNull(grupoId);
			
			// excluirGrupoAcesso takes both the subscriber id and the group id; the reload below
			// shows whether the group left the subscriber's list.
			this.manterAssinanteService.excluirGrupoAcesso(uid, grupoId);

			EntityManager em = JPAUtil.getEntityManager();
			this.assinante = em.find(Assinante.class, uid);
			
			Assert.assertNotNull(this.assinante);
			Assert.assertNotNull(this.assinante.getListaGrupoAcesso());
			//Garantindo que a exclusao do grupo teve efeito, apagando o primeiro grupo da lista de grupos existentes
			Assert.assertTrue(this.assinante.getListaGrupoAcesso().isEmpty());
			
			//Deletando para nao atrapalhar os teste dos grupos
			this.manterAssinanteService.excluirCadastroAssinante(uid);
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail();
		} finally {
			if(tx != null && tx.isActive()) {
				tx.rollback();
				Assert.fail();
			}
		}
	}
	
}
