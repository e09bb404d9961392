package br.usp.ime.collective.decisiontree.model;

import br.usp.ime.collective.decisiontree.Attribute;
import br.usp.ime.collective.decisiontree.ItemSet;

import java.util.Vector;

/**
 * A node of a decision tree.
 */
public class DecisionNode {

	/**
	 * Attribute name used to split the tree. ie, weather
	 */
	protected Attribute attribute = null;

	/**
	 * Value used to split the tree ie: sun
	 */
	protected Object value = null;

	/**
	 * Result set
	 */
	protected ItemSet resultSet = null;

	/** Trully score*/
	protected double scoref = 0;
	
	/** branch information */
	protected DecisionNode trueBranch = null;
	/**
	 * A null branch means there is no child on that side, and breadthIterator stops there.
	 */
	protected DecisionNode falseBranch = null;

	/**
	 * Set the attribute used to split the tree
	 * @param attribute used to split
	 */
	public void setAttribute(Attribute attribute) {
		this.attribute = attribute;
	}

	/**
	 * Get the attribute used to split the tree
	 * @return attribute used to split
	 */
	public Attribute getAttribute() {
		return this.attribute;
	}

	/**
	 * Set the value used to split the tree ie: sun
	 * @param value value
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Get the value used to split the tree
	 * @return value
	 */
	public Object getValue() {
		return this.value;
	}

	/**
	 * Set final result
	 * @param resultSet result set
	 */
	public void setResultSet(ItemSet resultSet) {
		this.resultSet = resultSet;
	}

	/**
	 * Get final result
	 * @return final result
	 */
	public ItemSet getResultSet() {
		return this.resultSet;
	}

	/**
	 * Set next true branch
	 * @param trueBranch true branch
	 */
	public void setTrueBranch(DecisionNode trueBranch) {
		this.trueBranch = trueBranch;
	}

	/**
	 * Get true branch
	 * @return true branch
	 */
	public DecisionNode getTrueBranch() {
		return this.trueBranch;
	}

	/**
	 * Set next false branch
	 * @param falseBranch false branch
	 */
	public void setFalseBranch(DecisionNode falseBranch) {
		this.falseBranch = falseBranch;
	}

	/**
	 * Get false branch
	 * @return false branch
	 */
	public DecisionNode getFalseBranch() {
		return this.falseBranch;
	}

	/**
	 * Get the nodes of this subtree: this node first, then the false branch,
	 * then the true branch
	 * @return Vector of nodes
	 */
	public Vector<DecisionNode> breadthIterator() {
		// The walk is depth-first preorder, so the whole false subtree comes before any node of
		// the true subtree. For a root with false child F, F's child G and true child T, the
		// result is root, F, G, T.
		Vector<DecisionNode> toReturn = new Vector<DecisionNode>();

		toReturn.add(this);

		// Recursion depth equals tree depth. Each level copies its children's lists into a new
		// vector, so nodes deep in the tree are copied once per ancestor.
		if (this.falseBranch != null)
			toReturn.addAll(this.falseBranch.breadthIterator());
		if (this.trueBranch != null)
			toReturn.addAll(this.trueBranch.breadthIterator());

		return toReturn;
	}

	/** Set socref (truly value)*/
	public void setScoref(double scoref) {
		this.scoref = scoref;
	}

	/** Get socref (truly value)*/
	public double getScoref() {
		return this.scoref;
	}


}
