/*
 * Fetches all recipes with RecipeDAO.getAll and forwards them to the "ok" view as recipeList; a
 * database failure is rethrown as ServletException with the SQLException as cause.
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

public class ListRecipesAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		List<Recipe> recipeList;

		try {

			RecipeDAO recipeDAO = new RecipeDAO();
			recipeList = recipeDAO.getAll();

		} catch (SQLException ex) {

			throw new ServletException(ex);
		}

		// The attribute holds the list exactly as getAll returned it; nothing is filtered or
		// sorted here.
		request.setAttribute("recipeList", recipeList);
		return mapping.findForward("ok");
	}
}
