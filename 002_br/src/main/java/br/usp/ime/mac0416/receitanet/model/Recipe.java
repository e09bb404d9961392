package br.usp.ime.mac0416.receitanet.model;

import br.usp.ime.mac0416.receitanet.util.IDGenerator;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * A recipe and its ingredients. A new recipe gets its id from IDGenerator and its time (in
 * milliseconds) from the moment it is created; the DAO overwrites both when reading a row.
 */
public class Recipe {

	private Long id = IDGenerator.generate();
	private String name;
	private String preparation;
	private String shortDescription;
	private Long time = System.currentTimeMillis();
	private List<Ingredient> ingredientList = new ArrayList<Ingredient>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPreparation() {
		return preparation;
	}

	public void setPreparation(String preparation) {
		this.preparation = preparation;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	@XmlElement
	public List<Ingredient> getIngredientList() {
		return ingredientList;
	}

	public void addIngredient(Ingredient ingredient) {
		ingredientList.add(ingredient);
	}
}
