/*
 * Fixed set of units, each with a numeric id and a Portuguese display label; getById turns a
 * stored id back into its unit.
 */
package br.usp.ime.mac0416.receitanet.model;

public enum MeasurementUnit {
	
	UNIT(0, "unidade(s)"),
	LITER(1, "litro(s)"),
	GRAM(2, "grama(s)");
	
	private int id;
	private String name;
	
	/**
	 * Maps 0, 1 and 2 to their units and returns null for any other id, so callers must check the
	 * result.
	 */
	public static MeasurementUnit getById(int id) {
		switch (id) {
			case 0: return MeasurementUnit.UNIT;
			case 1: return MeasurementUnit.LITER;
			case 2: return MeasurementUnit.GRAM;
			default: return null;
		}
	}
	
	private MeasurementUnit(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Gets the unique id of this measurement unit.
	 * @return
	 */
	public int getId() {
		return this.id;
	}

	public String getName() {
		return name;
	}
}
