/*
 * Declares one factory method that turns a catchment basin graph, the original and gradient
 * images, label arrays and a marker point into a SegmentViaHierarchy.
 */
package br.usp.ime.klava.segmentit.builders.interfaces;

import br.usp.ime.klava.segmentit.gui.SegmentViaHierarchy;
import br.usp.ime.klava.segmentit.structures.Pixel;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasinsGraph;

import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * SegmentViaHierarchy builder interface.
 */
public interface SegmentViaHierarchyBuilderIF {

    /**
     * The default builder passes these six arguments straight to the constructor in this order.
     */
    public abstract SegmentViaHierarchy buildSegmentViaHierarchy(PrimitiveCatchmentBasinsGraph graph,
            final BufferedImage originalImage, final BufferedImage gradImage, final int[] labels,
            Pixel[][] waterBasinLabels, final Point marker);

}
