/*
 * On web application startup, loads the MySQL JDBC driver and passes the database URL, user and
 * password from servlet context init parameters to the shared ConnectionManager instance.
 */
package br.usp.ime.pictware.web.listener;

import br.usp.ime.pictware.infraestrutura.persistencia.util.ConnectionManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class DataSourceListener implements ServletContextListener {

	private static final Logger LOG = Logger.getLogger(DataSourceListener.class.getName());

	@Override
	public void contextInitialized(ServletContextEvent servletContextEvent) {

		LOG.log(Level.INFO, "Carregando e registrando driver JDBC p/ MySQL");
		try {
			// If this class is absent, the catch below only logs, so connection parameters are
			// never set on ConnectionManager.
			Class.forName("com.mysql.jdbc.Driver");

			// Parametros de conexao lidos do web.xml (context-param)
			String url = servletContextEvent.getServletContext().getInitParameter("pictware.db.url");
			// Any absent init parameter comes back as null and is passed on unchanged.
			String user = servletContextEvent.getServletContext().getInitParameter("pictware.db.user");
			String password = servletContextEvent.getServletContext().getInitParameter("pictware.db.password");

			ConnectionManager.getInstance().setConnectionParameters(url, user, password);

			LOG.log(Level.INFO, "Driver JDBC p/ MySQL carregado com sucesso");

		} catch (ClassNotFoundException e) {
			LOG.log(Level.SEVERE, "Driver JDBC p/ MySQL nao encontrado");
		}
	}

	/**
	 * Nothing is released on shutdown.
	 */
	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
	}
}
