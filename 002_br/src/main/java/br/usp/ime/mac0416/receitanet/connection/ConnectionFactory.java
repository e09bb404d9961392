package br.usp.ime.mac0416.receitanet.connection;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Opens connections to the site's H2 database, kept in memory while the JVM runs. The tables of
 * schema.sql (beside this class) are created when the class is first used.
 */
public class ConnectionFactory {

	private static final String URL = "jdbc:h2:mem:receitanet;DB_CLOSE_DELAY=-1";

	static {
		try (InputStream in = ConnectionFactory.class.getResourceAsStream("schema.sql");
				Connection connection = DriverManager.getConnection(URL, "sa", "");
				Statement statement = connection.createStatement()) {
			String schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			for (String sql : schema.split(";")) {
				if (!sql.isBlank()) {
					statement.execute(sql);
				}
			}
		} catch (IOException | SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static Connection getConnection() throws SQLException {
		return DriverManager.getConnection(URL, "sa", "");
	}
}
