/*
 * Loads one recipe by id and forwards it to the "ok" view as the recipe attribute. The id comes
 * from the recipeId request attribute set by CreateRecipeAction, or else from the recipeId
 * parameter.
 */
package br.usp.ime.mac0416.receitanet.action;

import br.usp.ime.mac0416.receitanet.connection.dao.RecipeDAO;
import br.usp.ime.mac0416.receitanet.model.Recipe;

import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReadRecipeAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Caso tenha sido redirecionado (CreateRecipeAction) usa o ID posto no request
		Object attribute = request.getAttribute("recipeId");
		// The attribute wins over the parameter; with neither present parseLong throws
		// NumberFormatException, while a parameter of "12" yields 12L.
		Long recipeId = attribute != null ? (Long) attribute
				: Long.parseLong(request.getParameter("recipeId"));
		
		if (recipeId == null) {
			throw new ServletException();
		}

		RecipeDAO recipeDAO = new RecipeDAO();
		try {
			Recipe recipe = recipeDAO.get(recipeId);
			request.setAttribute("recipe", recipe);

			return mapping.findForward("ok");

		} catch (SQLException ex) {

			throw new ServletException(ex);
		}

	}
}
