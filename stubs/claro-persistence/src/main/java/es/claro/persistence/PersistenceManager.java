package es.claro.persistence;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Stand-in for es.claro.persistence.PersistenceManager (not served by Maven Central):
 * a singleton that builds, once, the EntityManagerFactory of the persistence unit named by the
 * system property "es.claro.persistence.unit" (default "PictWarePU") and hands it out.
 * System properties are passed as overrides, so -Djavax.persistence.jdbc.url=... moves the unit.
 */
public class PersistenceManager {

	private static final PersistenceManager INSTANCE = new PersistenceManager();

	private EntityManagerFactory emf;

	public static PersistenceManager getInstance() {
		return INSTANCE;
	}

	public synchronized EntityManagerFactory getEntityManagerFactory() {
		if (emf == null) {
			String unit = System.getProperty("es.claro.persistence.unit", "PictWarePU");
			emf = Persistence.createEntityManagerFactory(unit, System.getProperties());
		}
		return emf;
	}
}
