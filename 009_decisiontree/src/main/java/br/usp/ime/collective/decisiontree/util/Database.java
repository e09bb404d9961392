package br.usp.ime.collective.decisiontree.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Cria conexões JDBC para um banco de dados a partir do driver e da url fornecidos.
 */
public class Database
{
	/** Nome do banco de dados, ex: MySQL. */
	private String name;

	/** Classe do driver JDBC. */
	private String driver;

	/** Url de conexão JDBC. */
	private String url;

	/**
	 * Construtor.
	 * 
	 * @param name nome do banco de dados.
	 * @param driver classe do driver JDBC.
	 * @param url url de conexão JDBC.
	 */
	public Database(String name, String driver, String url)
	{
		this.name = name;
		this.driver = driver;
		this.url = url;
	}

	/**
	 * Cria uma nova conexão.
	 * 
	 * @throws ClassNotFoundException caso o driver não exista.
	 * @throws SQLException caso não seja possível conectar.
	 * @return conexão aberta.
	 */
	public Connection createConnection() throws ClassNotFoundException, SQLException
	{
		Class.forName(this.driver);

		return DriverManager.getConnection(this.url);
	}
}
