package br.usp.ime.mac0416.receitanet.webservice;

import br.usp.ime.mac0416.receitanet.connection.dao.RecipeDAO;
import br.usp.ime.mac0416.receitanet.model.Recipe;

import java.sql.SQLException;
import java.util.List;

import javax.jws.WebMethod;

@javax.jws.WebService
public class WebService {
	
	@WebMethod
	public List<Recipe> getAllRecipes(){
		try {
			return (new RecipeDAO()).getAll();
		} catch (SQLException e) {
			e.printStackTrace();
			// After an SQLException the trace is printed and the failure is reported to callers.
			throw new RuntimeException(e);
		}
	}
}
