package br.usp.ime.collective.decisiontree;

/**
 * This class represents a single attribute. Ie:
 * Attribute weatherAttribute = new Attribute("weather");
 */
public class Attribute {

	/** name of the atributte ex: weather */
	private String name;

	/** Atributte type */
	private Class type = null;

	/**
	 * Default constructor
	 * @param name Attribute name
	 */
	public Attribute(String name) {
		super();
		this.name = name;
	}

	/**
	 * Default constructor
	 * @param name Attribute name
	 * @param type Attribute type
	 */
	public Attribute(String name, Class type) {
		super();
		this.name = name;
		this.type = type;
	}

	/**
	 * Set attribute name but now the atributte is from type String
	 * @param name attribute name
	 */
	public void setName(String name) {
		this.name = name;
		// Any type set earlier, including one given to the constructor, is replaced by
		// String.class.
		this.type = String.class;
	}

	/**
	 * Get attribute's name
	 * @return attribute's name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Set attribute's type
	 * @param type atribute's type
	 */
	public void setType(Class type) {
		this.type = type;
	}

	/**
	 * Get attribute's type
	 * @return attribute's type
	 */
	public Class getType() {
		return type;
	}

	/**
	 * Get if the given attribute is equals to this
	 * @param attributeTest Attribute to test
	 */
	public boolean equals(Attribute attributeTest) {
		// Only the other attribute's name is checked for null; a null name on this one just gives
		// false. This overloads rather than overrides Object.equals, so Vector.contains still
		// matches by identity.
		if (attributeTest.name == null)
			throw new IllegalArgumentException(
					"this object doesn't have an attribute");

		return attributeTest.name.equals(this.name);
	}

	/**
	 * Tests threshold facing value. Ie: value is larget, equals, etc.
	 * @param value value
	 * @param threshold threshold
	 * @return is true
	 */
	public static boolean isTrue(Object value, Object threshold) {
		boolean toReturn = false;

		// Nominal thresholds match only on equality. Numeric ones parse value.toString() and match
		// when value >= threshold: 23 against 20 is true, 19 is false. A threshold of any other
		// type always gives false.
		if (threshold instanceof String) { // value is string
			if (value.equals(threshold))
				toReturn = true;
		} else if (threshold instanceof Integer) { // if value is int
			// A value whose text is not an integer, such as "18.5", throws NumberFormatException;
			// a null value throws NullPointerException.
			if (new Integer(value.toString()).compareTo((Integer) threshold) >= 0)
				toReturn = true;
		} else if (threshold instanceof Float) {
			if (new Float(value.toString()).compareTo((Float) threshold) >= 0)
				toReturn = true;
		} else if (threshold instanceof Double) {
			if (new Double(value.toString()).compareTo((Double) threshold) >= 0)
				toReturn = true;
		}
		return toReturn;
	}
}
