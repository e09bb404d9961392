/*
 * Implements the SegmentViaHierarchy builder interface by passing all six arguments unchanged, in
 * the same order, to the SegmentViaHierarchy constructor and returning the new object.
 */
package br.usp.ime.klava.segmentit.builders;

import br.usp.ime.klava.segmentit.builders.interfaces.SegmentViaHierarchyBuilderIF;
import br.usp.ime.klava.segmentit.gui.SegmentViaHierarchy;
import br.usp.ime.klava.segmentit.structures.Pixel;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasinsGraph;

import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * Default SegmentViaHierarchy builder.
 */
public class DefaultSegmentViaHierarchyBuilder implements SegmentViaHierarchyBuilderIF {

    /*
     * (non-Javadoc)
     * 
     * @see
     * br.usp.ime.klava.segmentit.builders.interfaces.SegmentViaHierarchyBuilderIF#buildSegmentViaHierarchy
     * (br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasinsGraph,
     * java.awt.image.BufferedImage, java.awt.image.BufferedImage, int[],
     * br.usp.ime.klava.segmentit.structures.Pixel[][], java.awt.Point)
     */
    @Override
    public SegmentViaHierarchy buildSegmentViaHierarchy(PrimitiveCatchmentBasinsGraph graph,
            final BufferedImage originalImage, final BufferedImage gradImage, final int[] labels,
            Pixel[][] waterBasinLabels, final Point marker) {
        // Each call creates a new SegmentViaHierarchy, and the builder has no fields, so one
        // instance can serve any number of calls. The graph, images, label arrays and marker go in
        // unchecked.
        return new SegmentViaHierarchy(graph, originalImage, gradImage, labels, waterBasinLabels, marker);
    }
}
