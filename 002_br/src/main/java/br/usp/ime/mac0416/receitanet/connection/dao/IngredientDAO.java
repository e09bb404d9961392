/*
 * Reads and inserts Ingredient rows, each linking a recipe, an ingredient type and a quantity.
 * getByRecipe builds each Ingredient from its row and fetches its type through
 * IngredientTypeDAO.get; persist writes one row with every key supplied by the caller.
 */
package br.usp.ime.mac0416.receitanet.connection.dao;

import br.usp.ime.mac0416.receitanet.connection.ConnectionFactory;
import br.usp.ime.mac0416.receitanet.model.Ingredient;
import br.usp.ime.mac0416.receitanet.model.IngredientType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every method opens its own connection and closes it before returning.
 */
public class IngredientDAO {

	private static final String GET = "select i.id, i.type, i.quantity, i.recipe "
			+ "from Ingredient i " + "where i.recipe = ?";
	private static final String PERSIST = "insert into Ingredient (type, quantity, recipe, id) values (?, ?, ?, ?)";

	public List<Ingredient> getByRecipe(Long id) throws SQLException {
		Connection connection = ConnectionFactory.getConnection();
		try {
		PreparedStatement statement = connection.prepareStatement(GET);
		try {

		// id is unboxed here, so a null id throws NullPointerException before any query runs.
		statement.setLong(1, id);
		ResultSet resultSet = statement.executeQuery();

		List<Ingredient> ingredientList = new ArrayList<Ingredient>();
		IngredientTypeDAO ingredientTypeDAO = new IngredientTypeDAO();

		while (resultSet.next()) {
			Ingredient ingredient = new Ingredient();
			ingredient.setId(resultSet.getLong("id"));
			ingredient.setQuantity(resultSet.getDouble("quantity"));
			Long ingredientTypeId = resultSet.getLong("type");
			// Each row triggers a separate IngredientTypeDAO.get, which opens its own connection
			// while this one is still open; ten ingredients mean ten extra queries.
			IngredientType ingredientType = ingredientTypeDAO
					.get(ingredientTypeId);
			ingredient.setType(ingredientType);

			ingredientList.add(ingredient);
		}

		return ingredientList;
		} finally {
			// Closing the statement also closes its ResultSet under JDBC, so the result set needs
			// no close of its own.
			statement.close();
		}
		} finally {
			connection.close();
		}
	}

	public void persist(Ingredient ingredient) throws SQLException {
		Connection connection = ConnectionFactory.getConnection();
		try {
		PreparedStatement statement = connection.prepareStatement(PERSIST);
		try {

		// Type, recipe and the ingredient itself must all carry non-null ids, since each is
		// unboxed; the row id is written from the caller's value.
		statement.setLong(1, ingredient.getType().getId());
		statement.setDouble(2, ingredient.getQuantity());
		statement.setLong(3, ingredient.getRecipe().getId());
		statement.setLong(4, ingredient.getId());

		statement.execute();
		} finally {
			statement.close();
		}
		} finally {
			connection.close();
		}
	}
}
