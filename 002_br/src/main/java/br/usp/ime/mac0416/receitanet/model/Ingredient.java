package br.usp.ime.mac0416.receitanet.model;

import br.usp.ime.mac0416.receitanet.util.IDGenerator;

/**
 * A quantity of one ingredient type used by a recipe. A new ingredient gets its id from
 * IDGenerator.
 */
public class Ingredient {

	private Long id = IDGenerator.generate();
	private Double quantity;
	private IngredientType type;
	private Recipe recipe;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public IngredientType getType() {
		return type;
	}

	public void setType(IngredientType type) {
		this.type = type;
	}

	public Recipe getRecipe() {
		return recipe;
	}

	public void setRecipe(Recipe recipe) {
		this.recipe = recipe;
	}
}
