/*
 * Reads and inserts ingredient types in the Ingredient_Type table, each row holding id, name,
 * description and a measurement unit code. The four read methods each run one prepared query and
 * map rows the same way, turning the stored code back into a MeasurementUnit through getById,
 * while persist does the reverse with getId. Every method opens its own connection and closes the
 * statement and then the connection in nested finally blocks, even when the query throws.
 */
package br.usp.ime.mac0416.receitanet.connection.dao;

import br.usp.ime.mac0416.receitanet.connection.ConnectionFactory;
import br.usp.ime.mac0416.receitanet.model.IngredientType;
import br.usp.ime.mac0416.receitanet.model.MeasurementUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class IngredientTypeDAO {

	/**
	 * LIST has no WHERE or ORDER BY, so getAll returns every row in database order.
	 */
	private static final String LIST = "select t.id, t.name, t.description, t.measurement_unit "
			+ "from Ingredient_Type t";
	private static final String GET = "select t.id, t.name, t.description, t.measurement_unit "
			+ "from Ingredient_Type t " + "where t.id = ?";
	private static final String GET_BY_NAME = "select t.id, t.name, t.description, t.measurement_unit "
			+ "from Ingredient_Type t " + "where t.name = ?";	
	/**
	 * GET_NAME_LIKE passes the caller's pattern straight to LIKE; adding wildcards is the caller's
	 * job.
	 */
	private static final String GET_NAME_LIKE = "select t.id, t.name, t.description, t.measurement_unit "
			+ "from Ingredient_Type t " + "where t.name like ?";
	/**
	 * The id column is written explicitly, so ids come from the caller rather than being generated
	 * by this insert.
	 */
	private static final String PERSIST = "insert into Ingredient_Type (name, description, measurement_unit, id) "
			+ "values (?, ?, ?, ?)";

	public List<IngredientType> getAll() throws SQLException {
		Connection connection = ConnectionFactory.getConnection();
		try {
		PreparedStatement statement = connection.prepareStatement(LIST);
		try {

		ResultSet resultSet = statement.executeQuery();

		List<IngredientType> ingredientTypeList = new ArrayList<IngredientType>();

		while (resultSet.next()) {
			IngredientType ingredientType = new IngredientType();
			ingredientType.setId(resultSet.getLong("id"));
			ingredientType.setName(resultSet.getString("name"));
			ingredientType.setDescription(resultSet.getString("description"));
			// getInt yields 0 for a SQL NULL, so a row without a unit code is looked up as code 0.
			MeasurementUnit measurementUnit = MeasurementUnit
					.getById(resultSet.getInt("measurement_unit"));
			ingredientType.setMeasurementUnit(measurementUnit);

			ingredientTypeList.add(ingredientType);
		}

		return ingredientTypeList;
		} finally {
			statement.close();
		}
		} finally {
			connection.close();
		}
	}
	
	public List<IngredientType> getLike(String name) throws SQLException {
		Connection connection = ConnectionFactory.getConnection();
		try {
		PreparedStatement statement = connection.prepareStatement(GET_NAME_LIKE);
		try {

		// No wildcards are added: "tom%" matches names starting with "tom", while "tom" alone
		// behaves like an exact match.
		statement.setString(1, name);
		ResultSet resultSet = statement.executeQuery();

		List<IngredientType> ingredientTypeList = new ArrayList<IngredientType>();

		while (resultSet.next()) {
			IngredientType ingredientType = new IngredientType();
			ingredientType.setId(resultSet.getLong("id"));
			ingredientType.setName(resultSet.getString("name"));
			ingredientType.setDescription(resultSet.getString("description"));
			MeasurementUnit measurementUnit = MeasurementUnit
					.getById(resultSet.getInt("measurement_unit"));
			ingredientType.setMeasurementUnit(measurementUnit);

			ingredientTypeList.add(ingredientType);
		}

		return ingredientTypeList;
		} finally {
			statement.close();
		}
		} finally {
			connection.close();
		}
	}

	/**
	 * Returns only the first matching row, or null when none; if several types share a name, which
	 * one comes back depends on the database's row order.
	 */
	public IngredientType getByName(String name) throws SQLException {
		Connection connection = ConnectionFactory.getConnection();
		try {
		PreparedStatement statement = connection.prepareStatement(GET_BY_NAME);
		try {

		statement.setString(1, name);
		ResultSet resultSet = statement.executeQuery();

		IngredientType ingredientType = null;
		if (resultSet.next()) {
			ingredientType = new IngredientType();
			ingredientType.setId(resultSet.getLong("id"));
			ingredientType.setName(resultSet.getString("name"));
			ingredientType.setDescription(resultSet.getString("description"));
			MeasurementUnit measurementUnit = MeasurementUnit
					.getById(resultSet.getInt("measurement_unit"));
			ingredientType.setMeasurementUnit(measurementUnit);
		}

		return ingredientType;
		} finally {
			statement.close();
		}
		} finally {
			connection.close();
		}
	}	
	
	/**
	 * Returns the type with this id, or null when no row matches; a null id throws
	 * NullPointerException when setLong unboxes it.
	 */
	public IngredientType get(Long id) throws SQLException {
		Connection connection = ConnectionFactory.getConnection();
		try {
		PreparedStatement statement = connection.prepareStatement(GET);
		try {

		statement.setLong(1, id);
		ResultSet resultSet = statement.executeQuery();

		IngredientType ingredientType = null;
		if (resultSet.next()) {
			ingredientType = new IngredientType();
			ingredientType.setId(resultSet.getLong("id"));
			ingredientType.setName(resultSet.getString("name"));
			ingredientType.setDescription(resultSet.getString("description"));
			MeasurementUnit measurementUnit = MeasurementUnit
					.getById(resultSet.getInt("measurement_unit"));
			ingredientType.setMeasurementUnit(measurementUnit);
		}

		return ingredientType;
		} finally {
			statement.close();
		}
		} finally {
			connection.close();
		}
	}	

	public void persist(IngredientType ingredientType) throws SQLException {
		Connection connection = ConnectionFactory.getConnection();
		try {
		PreparedStatement statement = connection.prepareStatement(PERSIST);
		try {

		// The measurement unit and the id must be set before calling: a null unit or a null id
		// throws NullPointerException before the insert runs.
		statement.setString(1, ingredientType.getName());
		statement.setString(2, ingredientType.getDescription());
		statement.setInt(3, ingredientType.getMeasurementUnit().getId());
		statement.setLong(4, ingredientType.getId());

		// execute is used rather than executeUpdate, so the inserted row count is not checked.
		statement.execute();
		} finally {
			statement.close();
		}
		} finally {
			connection.close();
		}
	}
}
