package br.usp.ime.mac0416.receitanet.model;

import br.usp.ime.mac0416.receitanet.util.IDGenerator;

/**
 * A kind of ingredient (e.g. "ovo"), measured in one unit. A new type gets its id from
 * IDGenerator; the DAO overwrites it when reading a row.
 */
public class IngredientType {

	private Long id = IDGenerator.generate();
	private String name;
	private String description;
	private MeasurementUnit measurementUnit;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public MeasurementUnit getMeasurementUnit() {
		return measurementUnit;
	}

	public void setMeasurementUnit(MeasurementUnit measurementUnit) {
		this.measurementUnit = measurementUnit;
	}
}
