/*
 * A single shared instance, built when the class loads, holds the JDBC URL, user and password,
 * each call to setConnectionParameters replacing all three together.
 */
package br.usp.ime.pictware.infraestrutura.persistencia.util;

/**
 * Guarda os parametros de conexao JDBC registrados pelo DataSourceListener.
 */
public class ConnectionManager {

	private static ConnectionManager instance = new ConnectionManager();

	private String url;
	private String user;
	private String password;

	private ConnectionManager() {
	}

	public static ConnectionManager getInstance() {
		return instance;
	}

	public void setConnectionParameters(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}
}
