/*
 * Searches recipes by the recipeName parameter through RecipeDAO.getByName and forwards both the
 * term and the matches to the "ok" view.
 */
package br.usp.ime.mac0416.receitanet.action;

import br.usp.ime.mac0416.receitanet.connection.dao.RecipeDAO;
import br.usp.ime.mac0416.receitanet.model.Recipe;

import java.sql.SQLException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchRecipeAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Lê o nome da receita a ser buscada
		String recipeName = request.getParameter("recipeName");

		List<Recipe> recipeList;

		try {

			RecipeDAO recipeDAO = new RecipeDAO();
			// The term is passed as received, so a missing parameter reaches getByName as null.
			recipeList = recipeDAO.getByName(recipeName);

		} catch (SQLException ex) {

			throw new ServletException(ex);
		}

		// The term is stored as searchName next to recipeList, so the view receives both the query
		// and its results.
		request.setAttribute("searchName", recipeName);
		request.setAttribute("recipeList", recipeList);
		return mapping.findForward("ok");
	}
}
