/*
 * Resolves an ingredient type id, first from a request attribute left by a preceding action such
 * as CreateIngredientTypeAction and otherwise from the ingredientTypeId parameter. It then loads
 * that type and the recipes that use it, and passes both to the "ok" view as ingredientType and
 * recipeList.
 */
package br.usp.ime.mac0416.receitanet.action;

import br.usp.ime.mac0416.receitanet.connection.dao.IngredientTypeDAO;
import br.usp.ime.mac0416.receitanet.connection.dao.RecipeDAO;
import br.usp.ime.mac0416.receitanet.model.IngredientType;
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

public class ReadIngredientAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Caso tenha sido redirecionado va buscar o ID do objeto criado na
		// action de submissão
		Object attribute = request.getAttribute("ingredientTypeId");
		Long typeId;
		if (attribute != null) {
			// The attribute must hold a Long; any other type makes this cast throw
			// ClassCastException.
			typeId = (Long) attribute;
		} else {
			// A missing or non-numeric parameter makes parseLong throw NumberFormatException; for
			// example "7" gives 7L.
			typeId = Long.parseLong(request.getParameter("ingredientTypeId"));
		}

		if (typeId == null) {
			throw new ServletException();
		}

		IngredientTypeDAO ingredientTypeDAO = new IngredientTypeDAO();
		try {
			// IngredientTypeDAO.get returns null when no row has this id, and that null goes on to
			// getByIngredientType and to the view unchanged.
			IngredientType ingredientType = ingredientTypeDAO.get(typeId);
			
			RecipeDAO recipeDAO = new RecipeDAO();
			List<Recipe> byIngredientTypeList = recipeDAO.getByIngredientType(ingredientType);
			
			request.setAttribute("recipeList", byIngredientTypeList);
			request.setAttribute("ingredientType", ingredientType);

			return mapping.findForward("ok");

		} catch (SQLException ex) {

			throw new ServletException(ex);
		}

	}
}
