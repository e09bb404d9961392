/*
 * Loads every ingredient type through IngredientTypeDAO.getAll and hands the list to the "ok" view
 * under the ingredientList attribute.
 */
package br.usp.ime.mac0416.receitanet.action;

import br.usp.ime.mac0416.receitanet.connection.dao.IngredientTypeDAO;
import br.usp.ime.mac0416.receitanet.model.IngredientType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ListIngredientsAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// This empty list is replaced by the query result; if the query fails the method throws
		// instead, so the view never receives it.
		List<IngredientType> list = new ArrayList<IngredientType>();

		try {

			IngredientTypeDAO ingredientTypeDAO = new IngredientTypeDAO();
			list = ingredientTypeDAO.getAll();

		} catch (SQLException ex) {

			throw new ServletException(ex);
		}

		// Order is whatever the database returns, since the query behind getAll has no ORDER BY.
		request.setAttribute("ingredientList", list);
		return mapping.findForward("ok");
	}
}
