/*
 * Builds one recipe in memory with two ingredients, each tied to an ingredient type with its own
 * id and measurement unit, and saves it through RecipeDAO.persist. It runs as a plain main program
 * rather than a JUnit test, and an SQLException from persisting ends it with a stack trace.
 */
package test.br.usp.ime.mac0416.receitanet.connection.dao;

import br.usp.ime.mac0416.receitanet.connection.dao.RecipeDAO;
import br.usp.ime.mac0416.receitanet.model.Ingredient;
import br.usp.ime.mac0416.receitanet.model.IngredientType;
import br.usp.ime.mac0416.receitanet.model.MeasurementUnit;
import br.usp.ime.mac0416.receitanet.model.Recipe;

import java.sql.SQLException;
import java.util.Date;

public class RecipeDAOTest {
	public static void main(String[] args) throws SQLException{
		
		Recipe recipe = new Recipe();
		recipe.setId(1L);
		recipe.setName("Receita 1");
		recipe.setTime((new Date()).getTime()); //supondo que o tipo seja milissegundos
		recipe.setPreparation("blablablablablablablablablablablablablablablablablablablablablablablablablabla");
		recipe.setShortDescription("bleblebleblebleblebleblebleblebleblebleblebleblebleblebleblebleblebleble");
		
		IngredientType type1 = new IngredientType();
		type1.setId(1L);
		type1.setMeasurementUnit(MeasurementUnit.UNIT);
		type1.setName("ovo");
		type1.setDescription("ovo de galinha");
		
		
		Ingredient ingredient1 = new Ingredient();
		// A fractional count is accepted even though this type is measured in whole units.
		ingredient1.setQuantity(2.5);
		ingredient1.setType(type1);
		recipe.addIngredient(ingredient1);
		
		IngredientType type2= new IngredientType();
		type2.setId(2L);
		type2.setMeasurementUnit(MeasurementUnit.GRAM);
		type2.setName("farinha");
		type2.setDescription("farinha de galinha");
		
		Ingredient ingredient2 = new Ingredient();
		// 200D is a double literal, so the quantity is stored as 200.0.
		ingredient2.setQuantity(200D);
		ingredient2.setType(type2);
		recipe.addIngredient(ingredient2);
		
		(new RecipeDAO()).persist(recipe);
		
		// These lines print only if persist returned without throwing.
		System.out.println("Acabo");
		
		System.out.println("Acabo2");
	}
}
