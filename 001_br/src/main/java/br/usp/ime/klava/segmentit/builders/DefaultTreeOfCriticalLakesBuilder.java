/*
 * Implements the TreeOfCriticalLakes builder interface by forwarding its five arguments directly
 * to the TreeOfCriticalLakes constructor.
 */
package br.usp.ime.klava.segmentit.builders;

import br.usp.ime.klava.segmentit.builders.interfaces.TreeOfCriticalLakesBuilderIF;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasinsGraph;
import br.usp.ime.klava.segmentit.structures.TreeOfCriticalLakes;
import br.usp.ime.klava.segmentit.util.HierarchyCriterion;

import java.awt.Point;

/**
 * Default TreeOfCriticalLakes builder.
 */
public class DefaultTreeOfCriticalLakesBuilder implements TreeOfCriticalLakesBuilderIF {

    /*
     * (non-Javadoc)
     * 
     * @see
     * br.usp.ime.klava.segmentit.builders.interfaces.TreeOfCriticalLakesBuilderIF#buildTreeOfCriticalLakes
     * (br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasinsGraph,
     * br.usp.ime.klava.segmentit.util.HierarchyCriterion, int[],
     * java.awt.Point, int[])
     */
    @Override
    public TreeOfCriticalLakes buildTreeOfCriticalLakes(PrimitiveCatchmentBasinsGraph graph,
            HierarchyCriterion criterion, int[] criticalLakes, Point seedPixel, int[] delete) {
        // Each call builds a fresh tree, and the builder keeps no state. The criticalLakes and
        // delete arrays fill the slots the interface calls criticalLakesLabels and nodesToDelete,
        // matched by position, with no checks here.
        return new TreeOfCriticalLakes(graph, criterion, criticalLakes, seedPixel, delete);
    }

}
