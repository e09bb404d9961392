/*
 * Looks up the concrete implementation class for a DAO interface in the "dao.properties" classpath
 * resource, keyed by the interface's fully qualified name, and creates it by reflection. Each
 * getDao call reloads the properties through the thread context class loader, so the mapping is
 * not cached between calls. Reflection and I/O failures are logged and rethrown as DAOException.
 * Callers reach the one shared factory through getInstance.
 */
package br.usp.ime.pictware.business.util.dao;

import br.usp.ime.pictware.business.util.dao.exception.DAOException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Criador de objetos que são responsáveis por acesso a dados.
 * 
 */
public final class DAOFactory {
	private static final Logger LOG =
		Logger.getLogger(DAOFactory.class.getName());

	private static DAOFactory instance = new DAOFactory();

	private DAOFactory() {
	}
	
	/**
	 * Retorna a implementação do DAO para a interface informada
	 * 
	 * @param daoClass
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T extends DAO> T getDao(Class<T> daoClass) throws DAOException {
		Properties daoProperties = getProperties();
		// The key is the interface's full name, so a "<package>.AssinanteDAO=<implementation
		// class>" line resolves AssinanteDAO.
		String concreteClass = daoProperties.getProperty(daoClass.getName());
		if (concreteClass == null) {
			throw new DAOException("Erro recuperando classe concreta para a interface: " +
					daoClass.getName());
		}
		
		try {
			@SuppressWarnings("rawtypes")
			Class clazz = Class.forName(concreteClass);
			// Needs an accessible no-argument constructor. The cast is erased, so a mapped class
			// that does not implement T fails only where the caller assigns the result.
			return (T) clazz.newInstance();
		} catch (ClassNotFoundException e) {
			LOG.log(Level.SEVERE, "Classe concreta não encontrada para o dao: " +
					daoClass.getName(), e);
			throw new DAOException(e);
		} catch (IllegalAccessException e) {
			LOG.log(Level.SEVERE, "Erro criando classe concreta para o dao: " +
					daoClass.getName(), e);
			throw new DAOException(e);
		} catch (InstantiationException e) {
			LOG.log(Level.SEVERE, "Erro criando classe concreta para o dao: " +
					daoClass.getName(), e);
			throw new DAOException(e);
		}
	}
	
	/**
	 * Recupera o arquivo de propriedades com as classes dos DAOs concretos
	 * 
	 * @return
	 * @throws DAOException
	 */
	private Properties getProperties() throws DAOException {
		Properties properties = new Properties();
		// try-with-resources closes the stream even when load throws.
		try (InputStream in = Thread.currentThread().getContextClassLoader()
				.getResourceAsStream("dao.properties")) {
			properties.load(in);
		} catch (IOException e) {
			LOG.log(Level.SEVERE, e.getMessage(), e);
			throw new DAOException(e);
		}
		return properties;
	}
	
	public static DAOFactory getInstance() {
		return instance;
	}
}
