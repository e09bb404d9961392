package br.usp.ime.collective.decisiontree;

import br.usp.ime.collective.decisiontree.util.Entropy;
import br.usp.ime.collective.decisiontree.util.GiniImpurity;
import br.usp.ime.collective.decisiontree.util.Variance;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A set of data items.
 * 
 * this is a TAD Item implementation ADT item is a set of attributes
 * <ul>
 * <li> A set of: Attribute attributes
 * </ul>
 * 
 */
public class ItemSet {
	/** Attribute set */
	protected Vector<Attribute> attributeSet;

	/**
	 * Items of the set.
	 */
	protected Vector<Item> items;

	/**
	 * Attribute set
	 * @return attribute set
	 */
	public Vector<Attribute> getAttributeSet() {
		return this.attributeSet;
	}

	public static final String ENTROPY = "ENTROPY";

	public static final String GINI_IMPURITY = "GINI_ENTROPY";

	public static final String VARIANCE = "VARIANCE";

	/**
	 * Defalt constructor
	 * @param attributeSet an set of distinc valuies
	 */
	public ItemSet(Vector<Attribute> attributeSet) {
		if (attributeSet == null) {
			throw new IllegalArgumentException("Invalid attribute set");
		}
		// The vector is stored, not copied, and split passes it to both halves, so every derived
		// set shares this one attribute list.
		this.attributeSet = attributeSet;
		this.items = new Vector<Item>();
	}

	/**
	 * Default constructor
	 * @param attributeNameSet Attributes are an array with the name of each
	 *            attribute
	 */
	public ItemSet(String[] attributeNameSet) {
		if (attributeNameSet == null) {
			throw new IllegalArgumentException("Invalid attribute set");
		}
		this.attributeSet = new Vector<Attribute>();

		Attribute attribute;
		for (String attributeName : attributeNameSet) {
			// Attributes built from names alone have a null type.
			attribute = new Attribute(attributeName);
			this.attributeSet.add(attribute);
		}

		this.items = new Vector<Item>();
	}

	/**
	 * Add an Item Item object will be checked if is compatible with this
	 * attribute set.
	 */
	public void add(Item item) {
		// Only the value count is checked against the attribute count; value types are not.
		if (item == null || item.size() != attributeSet.size())
			throw new IllegalArgumentException("Invalid item");
		items.add(item);
	}

	/**
	 * Removes an item from this ItemSet
	 * @param index the index of the item
	 */
	public void remove(int index) {
		this.items.remove(index);
	}

	/**
	 * Add items
	 * @param items items
	 */
	public void add(Vector<Item> items) {
		// Each item is checked on its own; if one fails, the items before it stay added.
		for (int i = 0; i < items.size(); i++)
			this.add(items.elementAt(i));
	}

	/**
	 * Get value corresponding to the given attribute within the item located at
	 * the given index position
	 * @param index index
	 * @param attribute attribute
	 * @return value
	 */
	public Object value(int index, Attribute attribute) {
		return this.item(index).valueOf(attributeSet, attribute);
	}	

	/**
	 * Get the item located at the given index
	 * @param index index
	 * @return the item located at the given index
	 */
	public Item item(int index) {
		return this.items.elementAt(index);
	}

	/**
	 * Divide a set on a specific column. Can handle numeric or nominal values.
	 * 
	 * @param attribute attribute to split
	 * @param value value
	 * @return ItemSet
	 */
	public ItemSet[] split(Attribute attribute, Object value) {
		ItemSet[] sets = new ItemSet[2];// 0 = falseValues, 1 = trueValues

		// Instanciates the new ItemSets, with the attribute set
		sets[0] = new ItemSet(attributeSet);
		sets[1] = new ItemSet(attributeSet);

		// Get values and test it
		Item item;
		for (int i = 0; i < this.items.size(); i++) {
			item = this.items.elementAt(i);
			// Items are shared, not copied, between this set and the halves. Every item lands in
			// exactly one half, so the two sizes add up to size().
			if (Attribute.isTrue(item.valueOf(attributeSet, attribute), value))
				sets[1].add(item);
			else
				sets[0].add(item);
		}
		return sets;
	}

	/**
	 * Get a map to count the unique values occurrence ie, counts how many each
	 * attribute value appears:
	 * <ul>
	 * <li> weather:
	 * <ul>
	 * <li> rain -> 2
	 * <li> sun -> 8
	 * </ul>
	 * </ul>
	 * @param attribute attribute name
	 * @return Map where the keys are the unique values for the given attribute
	 *         name as keys and the quantity of occurrences as values.
	 */
	public Map<Object, Double> uniqueCounts(Attribute attribute) {
		// contains uses Object.equals, because Attribute.equals takes an Attribute and does not
		// override it. Only the same instance held in attributeSet passes, not a new one with the
		// same name.
		if (!attributeSet.contains(attribute)) {
			throw new IllegalArgumentException("Unknown attribute");
		}
		Map<Object, Double> hashUniqueCounts = new HashMap<Object, Double>();
		Object value;
		for (int i = 0; i < items.size(); i++) {
			value = items.get(i).valueOf(attributeSet, attribute);
			// Keys compare by the values' own equals, so Integer 18 and Double 18.0 are counted
			// separately. A null value is counted under the null key.
			if (!hashUniqueCounts.containsKey(value)) {
				hashUniqueCounts.put(value, 0.0);
			}
			hashUniqueCounts.put(value, hashUniqueCounts.get(value) + 1);
		}
		return hashUniqueCounts;
	}

	/**
	 * Calculates the entropy of nominal values using the entropy formula
	 * @param attribute attribute name
	 * @return entropy
	 */
	public double entropy(Attribute attribute) {
		if (!attributeSet.contains(attribute)) {
			throw new IllegalArgumentException("Unknown attribute");
		}
		Map<Object, Double> hashUniqueCountValues = this.uniqueCounts(attribute);
		double[] probabilities = new double[hashUniqueCountValues.keySet()
				.size()];
		int i = 0;
		for (Object value : hashUniqueCountValues.keySet()) {
			// Counts are doubles, so this division does not truncate: 6 of 15 gives 0.4. With no
			// items the map is empty and no division happens.
			probabilities[i] = hashUniqueCountValues.get(value)
					/ this.items.size();
			i++;
		}
		return Entropy.entropy(probabilities);
	}

	/**
	 * Calculates the gini impurity of nominal values
	 * @param attribute attribute name
	 * @return gini impurity
	 */
	public double giniImpurity(Attribute attribute) {
		if (!attributeSet.contains(attribute)) {
			throw new IllegalArgumentException("Unknown attribute");
		}
		Map<Object, Double> hashUniqueCountValues = this.uniqueCounts(attribute);
		double[] probabilities = new double[hashUniqueCountValues.keySet()
				.size()];
		int i = 0;
		for (Object value : hashUniqueCountValues.keySet()) {
			probabilities[i] = hashUniqueCountValues.get(value)
					/ this.items.size();
			i++;
		}
		return GiniImpurity.giniImpurity(probabilities);
	}

	/**
	 * Calculates the variance of numeric (Double) values
	 * @param attribute attribute name
	 * @return variance
	 */
	public double variance(Attribute attribute) {
		double[] values = new double[this.items.size()];
		Object value;
		for (int i = 0; i < this.items.size(); i++) {
			value = this.items.get(i).valueOf(attributeSet, attribute);
			// Only Double is accepted. Integer values, as boxed from int literals, throw here.
			if (value instanceof Double)
				values[i] = (Double) value;
			else
				throw new IllegalArgumentException(
						"Invalid value for variance the data:" + i
								+ " can be Double");
		}
		return Variance.variance(values);
	}


	/**
	 * Get size
	 * @return size
	 */
	public int size() {
		return this.items.size();
	}
}
