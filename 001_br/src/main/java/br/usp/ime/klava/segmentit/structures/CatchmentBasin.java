/*
 * Models one node of a tree of basins, linked upward through parent links. PrimitiveCatchmentBasin
 * holds the pixels, and CriticalLake joins two children into one node. The active flag marks the
 * nodes that are painted as a single region; the subclasses set it recursively through thresholds
 * and subtree calls. getValue reads the criterion from the shared hierarchy to choose how a water
 * level is measured for this node.
 */
package br.usp.ime.klava.segmentit.structures;

import br.usp.ime.klava.segmentit.util.ColorSpace;
import br.usp.ime.klava.segmentit.util.HierarchyCriterion;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.tree.MutableTreeNode;

public abstract class CatchmentBasin {
    
    protected BasinsHierarchy hierarchy;
    protected final int label;
    protected CriticalLake parent;
    protected int minimumLevel;
    /**
     * Per-level table indexed by gray level 0 to 255. It stays null here; subclasses fill it only
     * for the AREA and VOLUME criteria.
     */
    protected int[] metric;
    protected boolean active;
    
    CatchmentBasin(BasinsHierarchy hierarchy, int label) {
        parent = null;
        active = true;
        this.hierarchy = hierarchy;
        this.label = label;
    }
    
    /**
     * DEPTH gives the height above the basin floor, so level 120 over a minimum of 40 gives 80.
     * AREA and VOLUME read metric, so waterLevel must be 0 to 255 and metric must be set. Any
     * other criterion returns the level itself.
     */
    public int getValue(int waterLevel) {
        HierarchyCriterion criterion = hierarchy.getHierarchyCriterion();
        if (criterion == HierarchyCriterion.DEPTH)
                return waterLevel - minimumLevel;
        else if (criterion == HierarchyCriterion.AREA
                || criterion == HierarchyCriterion.VOLUME)
                return metric[waterLevel];
        else
                return waterLevel;
    }
    
    public CriticalLake getParent() {
        return parent;
    }
    
    public void setParent(CriticalLake parent) {
        this.parent = parent;
    }
    
    public int getLabel() {
        return label;
    }
    
    public boolean isActive() {
        return active;
    }
    
    public void setActive(boolean active) {
        this.active = active;
    }
    
    public abstract void deactivateSubTree();
    
    public CatchmentBasin getMaximumBasin() {
        CatchmentBasin basin;
        // The loop has an empty body and climbs parent links until it reaches the root, which it
        // returns.
        for(basin = this; basin.getParent() != null; basin = basin.getParent());
        return basin;
    }
    
    public Color getColor() {
        // A tree with n leaves whose inner nodes each join two children has 2n - 1 nodes. The
        // palette is sized so each label in that range can map to its own color.
        return ColorSpace.DEFAULT.getColor(label, 2 * hierarchy.getNumPrimitiveCatchmentBasins() - 1);
    }
    
    public abstract MutableTreeNode buildSubTree();
    
    public void paint(BufferedImage image) {
        paint(image, getColor());
    }
    
    public abstract void paint(BufferedImage image, Color color);
    
    public abstract void paintHierarchy(BufferedImage image);
    
    public abstract void setThreshold(int threshold);
    
    @Override
    public String toString() {
        return Integer.toString(label);
    }
    
    public String description() { return description(0); }
    public abstract String description(int level);
    
    public abstract int getNumPrimitiveCatchmentBasins();
    
}
