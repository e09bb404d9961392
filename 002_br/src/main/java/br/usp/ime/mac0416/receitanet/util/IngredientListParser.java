/*
 * Turns free text such as "2 ovos, 500 farinha" into Ingredient objects. splitedIgredients breaks
 * the text into quantity and type-name pairs. parse then resolves each name through
 * IngredientTypeDAO.getByName and keeps only the pairs whose type is found.
 */
package br.usp.ime.mac0416.receitanet.util;

import br.usp.ime.mac0416.receitanet.connection.dao.IngredientTypeDAO;
import br.usp.ime.mac0416.receitanet.model.Ingredient;
import br.usp.ime.mac0416.receitanet.model.IngredientType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class IngredientListParser {
	
	public List<Ingredient> parse(String listText) throws SQLException {
		String[][] splitedIgredients = splitedIgredients(listText);
		
		List<Ingredient> ingredientList = new ArrayList<Ingredient>();
		
		IngredientTypeDAO dao = new IngredientTypeDAO();
		
		for (String[] igredientTypeAndQuantity : splitedIgredients) {
			// Index 0 holds the quantity and index 1 the type name; unknown names are skipped
			// without error.
			IngredientType type = dao.getByName(igredientTypeAndQuantity[1]);
			if (type != null) {
				Ingredient ingredient = new Ingredient();
				// The quantity must parse as a Double or a NumberFormatException is thrown;
				// decimals need a dot, because "1,5" has already been split at the comma.
				Double quantity = new Double(igredientTypeAndQuantity[0]);
				ingredient.setQuantity(quantity);
				ingredient.setType(type);
				ingredientList.add(ingredient);
			}
		}
		
		return ingredientList;
	}
	
	public String[][] splitedIgredients(String listText) {
		// Commas, together with any spaces around them, are the separators, so "2 ovos ,  3
		// limões" yields "2 ovos" and "3 limões".
		String[] typeList = listText.split("\\s*,\\s*"); // preparing to handle white-spaces
		
		List<String[]> splitted = new ArrayList<String[]>();
		for (String typeAndQuantity : typeList) {
			typeAndQuantity = typeAndQuantity.trim();
			// An empty entry, such as an empty list gives, adds nothing.
			if (typeAndQuantity.isEmpty()) continue;
			// The first space ends the quantity; an entry with no space gives -1 here, and the
			// substring call throws.
			int endOfQuantity = typeAndQuantity.indexOf(" ");
			String quantityString = typeAndQuantity.substring(0, endOfQuantity);
			// Everything after that space, trimmed, is the type name, which may itself contain
			// spaces, as in "farinha de trigo".
			String type = typeAndQuantity.substring(endOfQuantity).trim();
			splitted.add(new String[] { quantityString, type });
		}
		
		// Passing a zero-length array makes toArray allocate one of the right size.
		return splitted.toArray(new String[0][0]);
	}

}
