/*
 * Declares one factory method that produces a TreeOfCriticalLakes from a basin graph, a hierarchy
 * criterion, lake labels, a seed pixel and nodes to delete.
 */
package br.usp.ime.klava.segmentit.builders.interfaces;

import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasinsGraph;
import br.usp.ime.klava.segmentit.structures.TreeOfCriticalLakes;
import br.usp.ime.klava.segmentit.util.HierarchyCriterion;

import java.awt.Point;

/**
 * TreeOfCriticalLakes builder interface.
 */
public interface TreeOfCriticalLakesBuilderIF {

    /**
     * The default builder hands these to the constructor in this same order.
     */
    public abstract TreeOfCriticalLakes buildTreeOfCriticalLakes(PrimitiveCatchmentBasinsGraph graph,
            HierarchyCriterion criterion, int[] criticalLakesLabels, Point seedPixel, int[] nodesToDelete);

}
