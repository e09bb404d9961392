/*
 * Reads and writes recipes over JDBC. Each public method takes a fresh connection from
 * ConnectionFactory and releases it, with its statement, through close in a finally block. Every
 * read maps the five Recipe columns onto a new Recipe and then fills its ingredient list through
 * IngredientDAO.getByRecipe. List methods return an empty list when nothing matches, while get
 * returns null. persist inserts the recipe row before storing any of its ingredients, so
 * ingredient rows are written only after the recipe they point to exists.
 */
package br.usp.ime.mac0416.receitanet.connection.dao;

import br.usp.ime.mac0416.receitanet.connection.ConnectionFactory;
import br.usp.ime.mac0416.receitanet.model.Ingredient;
import br.usp.ime.mac0416.receitanet.model.IngredientType;
import br.usp.ime.mac0416.receitanet.model.Recipe;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RecipeDAO {
		
	/**
	 * Sorted by the time column, largest first; LIST5 is the same query capped at five rows.
	 */
	private static final String LIST = "select r.id, r.name, r.preparation, r.short_description, r.time from Recipe r order by r.time desc";
	/**
	 * Joins each recipe to its ingredient rows and keeps those whose ingredient type id equals the
	 * single parameter.
	 */
	private static final String LIST_BY_TYPE = " SELECT r.id, r.name, r.preparation, r.short_description, r.time from Recipe r, Ingredient i "+ 
												" WHERE r.id = i.recipe AND i.type = ?";
	
	/**
	 * The single parameter is a LIKE pattern; getByName supplies the wildcards.
	 */
	private static final String GET_BY_NAME = "select r.id, r.name, r.preparation, r.short_description, r.time from Recipe r where r.name like ?";
	private static final String LIST5 = "select r.id, r.name, r.preparation, r.short_description, r.time from Recipe r order by r.time desc limit 5";
	private static final String GET = "select r.id, r.name, r.preparation, r.short_description, r.time from Recipe r where r.id = ?";
	/**
	 * The id is the last column, so persist binds it as parameter 5; keep the setter indices in
	 * step with this column order.
	 */
	private static final String PERSIST = "insert into Recipe (name, preparation, short_description, time, id) values (?, ?, ?, ?, ?)";
	
	/**
	 * Returns every recipe in LIST order, each with its ingredients already attached.
	 */
	public List<Recipe> getAll() throws SQLException {
		Connection c = ConnectionFactory.getConnection();
		PreparedStatement pstmt = null;
		try {
		pstmt = c.prepareStatement(LIST);
		
		ResultSet rs = pstmt.executeQuery();
		List<Recipe> resultado = new ArrayList<Recipe>();
		
		while (rs.next()) {
			Recipe recipe = new Recipe();
		
			recipe.setId(rs.getLong("id"));
			recipe.setName(rs.getString("name"));
			recipe.setPreparation(rs.getString("preparation"));
			recipe.setShortDescription(rs.getString("short_description"));
			recipe.setTime(rs.getLong("time"));

			// Ingredients come from a separate IngredientDAO query keyed by the id just read, so n
			// recipe rows cost n further lookups.
			IngredientDAO ingredientDAO = new IngredientDAO();
			List<Ingredient> ingredientList = ingredientDAO.getByRecipe(recipe.getId());
			for (Ingredient ingredient : ingredientList) {
				recipe.addIngredient(ingredient);
			}
			
			// here the properties of a recipe were loaded!
			resultado.add(recipe);
		}

		return resultado;
		} finally {
			// Runs on every exit path, including when the query or the ingredient loading throws.
			close(pstmt, c);
		}
	}
	
	/**
	 * Retrieves all recipes that contains ingredients of the specified type
	 * @param type
	 * @return
	 * @throws SQLException
	 */
	public List<Recipe> getByIngredientType(IngredientType type) throws SQLException {
		Connection c = ConnectionFactory.getConnection();
		PreparedStatement pstmt = null;
		try {
		pstmt = c.prepareStatement(LIST_BY_TYPE);
		// Binds the type's id, not its name, to the i.type column.
		pstmt.setLong(1, type.getId());
		
		ResultSet rs = pstmt.executeQuery();
		List<Recipe> resultado = new ArrayList<Recipe>();
		
		while (rs.next()) {
			Recipe recipe = new Recipe();
		
			recipe.setId(rs.getLong("id"));
			recipe.setName(rs.getString("name"));
			recipe.setPreparation(rs.getString("preparation"));
			recipe.setShortDescription(rs.getString("short_description"));
			recipe.setTime(rs.getLong("time"));

			IngredientDAO ingredientDAO = new IngredientDAO();
			List<Ingredient> ingredientList = ingredientDAO.getByRecipe(recipe.getId());
			for (Ingredient ingredient : ingredientList) {
				recipe.addIngredient(ingredient);
			}
			
			// here the properties of a recipe were loaded!
			resultado.add(recipe);
		}

		return resultado;
		} finally {
			close(pstmt, c);
		}
	}

	/**
	 * Same mapping as getAll, but the query returns at most five recipes, those with the largest
	 * time values.
	 */
	public List<Recipe> getLast5() throws SQLException {
		Connection c = ConnectionFactory.getConnection();
		PreparedStatement pstmt = null;
		try {
		pstmt = c.prepareStatement(LIST5);
		
		ResultSet rs = pstmt.executeQuery();
		List<Recipe> resultado = new ArrayList<Recipe>();
		
		while (rs.next()) {
			Recipe recipe = new Recipe();
		
			recipe.setId(rs.getLong("id"));
			recipe.setName(rs.getString("name"));
			recipe.setPreparation(rs.getString("preparation"));
			recipe.setShortDescription(rs.getString("short_description"));
			recipe.setTime(rs.getLong("time"));

			IngredientDAO ingredientDAO = new IngredientDAO();
			List<Ingredient> ingredientList = ingredientDAO.getByRecipe(recipe.getId());
			for (Ingredient ingredient : ingredientList) {
				recipe.addIngredient(ingredient);
			}
			
			// here the properties of a recipe were loaded!
			resultado.add(recipe);
		}

		return resultado;
		} finally {
			close(pstmt, c);
		}
	}

	/**
	 * Looks up one recipe by primary key; the result stays null when no row has that id.
	 */
	public Recipe get(Long id) throws SQLException {
		Connection c = ConnectionFactory.getConnection();
		PreparedStatement pstmt = null;
		try {
		pstmt = c.prepareStatement(GET);
		pstmt.setLong(1, id);
		
		ResultSet rs = pstmt.executeQuery();
		Recipe recipe = null;
		
		// Only the first row is read, since id equality is expected to match at most one.
		if (rs.next()) {
			recipe = new Recipe();
		
			recipe.setId(rs.getLong("id"));
			recipe.setName(rs.getString("name"));
			recipe.setPreparation(rs.getString("preparation"));
			recipe.setShortDescription(rs.getString("short_description"));
			recipe.setTime(rs.getLong("time"));

			IngredientDAO ingredientDAO = new IngredientDAO();
			List<Ingredient> ingredientList = ingredientDAO.getByRecipe(recipe.getId());
			for (Ingredient ingredient : ingredientList) {
				recipe.addIngredient(ingredient);
			}
		}

		return recipe;
		} finally {
			close(pstmt, c);
		}
	}

	/**
	 * Substring search on the recipe name, with ingredients loaded for each match.
	 */
	public List<Recipe> getByName(String name) throws SQLException {
		Connection c = ConnectionFactory.getConnection();
		PreparedStatement pstmt = null;
		try {
		pstmt = c.prepareStatement(GET_BY_NAME);
		// Wraps the text so it may match anywhere, for example "bolo" becomes "%bolo%"; any % or _
		// inside name also act as LIKE wildcards.
		String s = new StringBuilder("%").append(name).append("%").toString();
		pstmt.setString(1, s);
		
		ResultSet rs = pstmt.executeQuery();
		List<Recipe> resultado = new ArrayList<Recipe>();
		
		while (rs.next()) {
			Recipe recipe = new Recipe();
		
			recipe.setId(rs.getLong("id"));
			recipe.setName(rs.getString("name"));
			recipe.setPreparation(rs.getString("preparation"));
			recipe.setShortDescription(rs.getString("short_description"));
			recipe.setTime(rs.getLong("time"));

			IngredientDAO ingredientDAO = new IngredientDAO();
			List<Ingredient> ingredientList = ingredientDAO.getByRecipe(recipe.getId());
			for (Ingredient ingredient : ingredientList) {
				recipe.addIngredient(ingredient);
			}
			
			// here the properties of a recipe were loaded!
			resultado.add(recipe);
		}

		return resultado;
		} finally {
			close(pstmt, c);
		}
	}

	/**
	 * Inserts the recipe with the id it already carries, because the statement supplies the id
	 * column itself, then stores each of its ingredients.
	 */
	public void persist(Recipe recipe) throws SQLException {
		Connection c = ConnectionFactory.getConnection();
		PreparedStatement pstmt = null;
		try {
		pstmt = c.prepareStatement(PERSIST);
		pstmt.setString(1, recipe.getName());
		pstmt.setString(2, recipe.getPreparation());
		pstmt.setString(3, recipe.getShortDescription());
		pstmt.setLong(4, recipe.getTime());
		pstmt.setLong(5, recipe.getId());
		
		pstmt.execute();
		
		//Salvando os ingredientes
		IngredientDAO ingredientDAO = new IngredientDAO();
		for (Ingredient ingredient : recipe.getIngredientList()) {
			//Adicionar uma referência para o prato
			ingredient.setRecipe(recipe);
			ingredientDAO.persist(ingredient);
		}

		} finally {
			close(pstmt, c);
		}
	}

	/**
	 * Closes the statement first, then the connection. The finally makes the connection close even
	 * if closing the statement throws. A null pstmt means prepareStatement never returned, so only
	 * the connection is closed.
	 */
	private static void close(PreparedStatement pstmt, Connection c) throws SQLException {
		try {
			if (pstmt != null) {
				pstmt.close();
			}
		} finally {
			c.close();
		}
	}

}
