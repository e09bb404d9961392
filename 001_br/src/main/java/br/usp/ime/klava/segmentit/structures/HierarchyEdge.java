package br.usp.ime.klava.segmentit.structures;

import br.usp.ime.klava.segmentit.util.EdgeType;

/**
 * Class to represent the edge of the Hierarchy Graph. To be used in the queue that merges the primitive catchment basins for hierarchy construction.
 * An edge is a weighed connection between two nodes with a type that tells how it relates to regions defined in other hierarchy levels.
 */
public class HierarchyEdge implements Comparable<HierarchyEdge> {
	private int weight;
	private final HierarchyNode node1;
	private final HierarchyNode node2;
	/**
	 * The type takes part in ordering, so changing it while the edge sits in a sorted collection
	 * leaves that collection out of order.
	 */
	private EdgeType type;

	/**
	 * The constructor stores all the relevant information.
	 *
	 * @param weight	Represents the weight of the edge, that is the merging level of two primitive catchment basins in the lake level
	 * 					construction.
	 * @param node1		The first node of the edge.
	 * @param node2		The second node of the edge.
	 * @param type		Indicates the type of the edge.
	 */
	public HierarchyEdge(int weight, HierarchyNode node1, HierarchyNode node2, EdgeType type) {
		this.weight = weight;
		this.node1 = node1;
		this.node2 = node2;
		this.type = type;
	}

	/**
	 * Obtains the first node of the edge.
	 *
	 * @return			The first node of the edge.
	 * @see				HierarchyNode
	 * @see				#getNode2
	 */
	public HierarchyNode getNode1() {
		return node1;
	}

	/**
	 * Obtains the second node of the edge.
	 *
	 * @return			The second node of the edge.
	 * @see				HierarchyNode
	 * @see				#getNode1
	 */
	public HierarchyNode getNode2() {
		return node2;
	}

	/**
	 * Obtains the weight of the edge.
	 *
	 * @return			The weight of the edge, that is the merging level of the primitive catchment basin in the lake level construction.
	 * @see				#setWeight(int)
	 */
	public int getWeight() {
		return weight;
	}

	/**
	 * Changes the weight of the edge.
	 *
	 * @param weight	The new weight of the edge, that is the new merging level of the primitive catchment basin in the level set construction.
	 * @see				#getWeight()
	 */
	public void setWeight(int weight) {
		this.weight = weight;
	}

	/**
	 * Obtains the type of the edge.
	 *
	 * @return			The type of the edge.
	 * @see				#setEdgeType(EdgeType)
	 */
	public EdgeType getEdgeType() {
		return type;
	}

	/**
	 * Changes the type of the edge.
	 *
	 * @param type	The new type of the edge.
	 * @see			#getEdgeType
	 */
	public void setEdgeType(EdgeType type) {
		this.type = type;
	}

	@Override
	public int compareTo(HierarchyEdge otherEdge) {
		// With the same type, edges order by ascending weight, with the same int-difference rule
		// as Edge.
		if (type == otherEdge.type) {
			return weight - otherEdge.weight;
		}

		// Different types order as DEFAULT, INTERNAL_LIMITED_REGION, EXTERNAL.
		switch (type) {
			// Only reached when the types differ. EXTERNAL always sorts last, and the default
			// branch makes DEFAULT, and any type not listed here, sort first.
			case INTERNAL_LIMITED_REGION:
				return (otherEdge.type == EdgeType.DEFAULT) ? 1 : -1;
			case EXTERNAL:
				return 1;
			default:
				return -1;
		}
	}

	@Override
	public String toString() {
		// Renders as (label1, label2):weight type, for example (3, 7):42 DEFAULT.
		return new StringBuilder("(").append(node1.getLabel()).append(", ").append(node2.getLabel()).append("):").append(weight).append(" ").append(type).toString();
	}
}
