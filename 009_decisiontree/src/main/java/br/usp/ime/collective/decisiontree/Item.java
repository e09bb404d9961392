package br.usp.ime.collective.decisiontree;

import java.util.Vector;

/**
 * A single data item: one value per attribute, in the order of the attribute
 * set of the ItemSet that holds it.
 */
public class Item {

	/** Values of the item */
	private Object[] values;

	/**
	 * Default constructor
	 * @param values one value per attribute
	 */
	public Item(Object[] values) {
		this.values = values;
	}

	/**
	 * Get size
	 * @return number of values
	 */
	public int size() {
		return this.values.length;
	}

	/**
	 * Get the value located at the given index
	 * @param index index
	 * @return value
	 */
	public Object valueOf(int index) {
		return this.values[index];
	}

	/**
	 * Get the value of the given attribute, found by its position in the
	 * attribute set
	 * @param attributeSet attribute set of the item
	 * @param attribute attribute
	 * @return value
	 */
	public Object valueOf(Vector<Attribute> attributeSet, Attribute attribute) {
		return this.values[attributeSet.indexOf(attribute)];
	}

	/**
	 * Get the values as an array
	 * @return values
	 */
	public Object[] toArray() {
		return this.values;
	}
}
