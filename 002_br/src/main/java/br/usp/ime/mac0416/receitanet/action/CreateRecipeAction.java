package br.usp.ime.mac0416.receitanet.action;

import br.usp.ime.mac0416.receitanet.connection.dao.RecipeDAO;
import br.usp.ime.mac0416.receitanet.model.Ingredient;
import br.usp.ime.mac0416.receitanet.model.Recipe;
import br.usp.ime.mac0416.receitanet.util.IngredientListParser;

import java.sql.SQLException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Builds a recipe and its ingredients from the form, stores it, and forwards to "ok" with the
 * recipe id.
 */
public class CreateRecipeAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Lê os campos do form
		String name = request.getParameter("name");
		String preparation = request.getParameter("preparation");
		String shortDescription = request.getParameter("shortDescription");
		String ingredientListText = request.getParameter("ingredientList");

		// Instancia os objetos necessarios
		IngredientListParser parser = new IngredientListParser();
		Recipe recipe = new Recipe();
		RecipeDAO recipeDAO = new RecipeDAO();

		// Le o texto com os ingredientes, linha a linha
		// e tenta extrair tipo e quantidade de cada ingrediente

		try {
			recipe.setName(name);
			recipe.setPreparation(preparation);
			recipe.setShortDescription(shortDescription);
			
			// Parser de struct basico para lista de inrgedientes
			List<Ingredient> ingredientList = parser
					.parse(ingredientListText);
			
			// Se os ingredientes foram parseados sem problemas 
			// adiciona eles na receita
			for (Ingredient ingredient : ingredientList) {
				
				// Ingredients are added in the order the parser returned them; an empty list
				// leaves the recipe with none.
				recipe.addIngredient(ingredient);
				
			}

			
			// Persisting comes after every ingredient has been added, so the DAO receives the
			// complete recipe in a single call.
			recipeDAO.persist(recipe);

		} catch (SQLException ex) {

			// Wrapping lets the container handle a database failure as a servlet error.
			throw new ServletException(ex);
		}

		// Redireciona para a página da receita
		request.setAttribute("recipeId", recipe.getId());
		return mapping.findForward("ok");
	}
}
