/*
 * Builds an ingredient type from the name, measurement and description request parameters, inserts
 * it with IngredientTypeDAO.persist and forwards to "ok" with the type's id in the request; a
 * database failure ends the request as a ServletException.
 */
package br.usp.ime.mac0416.receitanet.action;

import br.usp.ime.mac0416.receitanet.connection.dao.IngredientTypeDAO;
import br.usp.ime.mac0416.receitanet.model.IngredientType;
import br.usp.ime.mac0416.receitanet.model.MeasurementUnit;

import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CreateIngredientTypeAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		String name = request.getParameter("name");
		// The measurement parameter must be a decimal integer; a missing or non-numeric value
		// makes this constructor throw NumberFormatException before anything is stored.
		Integer measurementId = new Integer(request.getParameter("measurement"));
		MeasurementUnit unit = MeasurementUnit.getById(measurementId);
		String description = request.getParameter("description");
		IngredientType ingredientType = new IngredientType();
		ingredientType.setDescription(description);
		ingredientType.setMeasurementUnit(unit);
		ingredientType.setName(name);

		IngredientTypeDAO ingredientTypeDAO = new IngredientTypeDAO();
		try {
			ingredientTypeDAO.persist(ingredientType);
		} catch (SQLException e) {
			// The SQLException is kept as the cause, and execution stops here, so nothing is
			// forwarded when the insert fails.
			throw new ServletException(e);
		}

		// Se o tipo de ingrediente foi cadatrado com sucesso, redireciona para
		// sua página, que contem as receitas que contem ele
		request.setAttribute("ingredientTypeId", ingredientType.getId());
		// The id attribute set just above is the one ReadIngredientAction looks for, cast to Long,
		// before it reads its own request parameter.
		return mapping.findForward("ok");
	}

}
