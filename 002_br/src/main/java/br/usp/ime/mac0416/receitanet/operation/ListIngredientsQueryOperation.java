/*
 * Servlet for ingredient-type lookups. It reads the q request parameter, finds the ingredient
 * types whose names contain it through IngredientTypeDAO.getLike, and writes their names back as
 * plain text, one per line.
 */
package br.usp.ime.mac0416.receitanet.operation;

import br.usp.ime.mac0416.receitanet.connection.dao.IngredientTypeDAO;
import br.usp.ime.mac0416.receitanet.model.IngredientType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * service is overridden, so every HTTP method on this servlet gets the same handling.
 */
public class ListIngredientsQueryOperation extends HttpServlet {
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String query = req.getParameter("q");
		StringBuilder result = new StringBuilder();
		IngredientTypeDAO ingredientTypeDAO = new IngredientTypeDAO();
		
		try {
			// The text is wrapped in % for a contains match; a missing q parameter is appended as
			// the four letters "null".
			List<IngredientType> ingredientTypes = ingredientTypeDAO.getLike(new StringBuilder("%").append(query).append("%").toString());
			for (IngredientType ingredientType : ingredientTypes) {
				result.append(String.format("%s\n", ingredientType.getName()));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// Database failures are printed, then surface to the container as a ServletException,
			// and no body is written.
			throw new ServletException(e);
		}
		
		resp.setContentType("text/plain");
		try {
			ServletOutputStream outputStream = resp.getOutputStream();
			outputStream.print(result.toString());
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServletException(e);
		}
	}
}
