/*
 * Builds an inner tree node by merging two basins across an edge with a given weight and type. The
 * constructor takes both basins as children, sets their parent, and combines their floor level or
 * metric table according to the hierarchy criterion. Labels come from a static counter plus an
 * offset, so resetCounters has to run before a new hierarchy is built. setThreshold, refine and
 * merge move the active flags, and paintHierarchy paints the highest active node on each branch in
 * one color.
 */
package br.usp.ime.klava.segmentit.structures;

import br.usp.ime.klava.segmentit.util.EdgeType;
import br.usp.ime.klava.segmentit.util.HierarchyCriterion;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class CriticalLake extends CatchmentBasin {
    
    private final ArrayList<CatchmentBasin> children;
    private final int edgeWeight;
    /**
     * The label counter and offset are static, so every lake in the process shares them, whatever
     * hierarchy it belongs to.
     */
    private static int numCriticalLakes = 0;
    private static int initialLabel = 0;
    private final EdgeType edgeType;
    
    public CriticalLake(BasinsHierarchy hierarchy, CatchmentBasin basin1, CatchmentBasin basin2, int edgeWeight, EdgeType edgeType) {
        // The counter is pre-incremented, so after resetCounters(10) the first lake gets label 11.
        super(hierarchy, initialLabel + ++numCriticalLakes);
        
        this.edgeWeight = edgeWeight;
        this.edgeType = edgeType;
        
        children = new ArrayList<>(2);
        // edgeType must already be assigned at this point, because addChild reads it to set the
        // active flags.
        addChild(basin1);
        addChild(basin2);
        
        HierarchyCriterion criterion = hierarchy.getHierarchyCriterion();
        if (criterion == HierarchyCriterion.DEPTH) {
                // The merged floor is the lower of the two, so children at 30 and 45 give 30.
                minimumLevel = Math.min(basin1.minimumLevel, basin2.minimumLevel);
        } else if (criterion == HierarchyCriterion.AREA
                || criterion == HierarchyCriterion.VOLUME) {
                // A child lake's table is reused and summed into, not copied. When both children
                // are lakes, basin1's array is kept and basin2's is added into it. Primitive
                // tables are only read, never changed.
                if(basin1 instanceof CriticalLake) {
                    metric = basin1.metric;
                    for(int i = 0; i < 256; i++) metric[i] += basin2.metric[i];
                } else if(basin2 instanceof CriticalLake) {
                    metric = basin2.metric;
                    for(int i = 0; i < 256; i++) metric[i] += basin1.metric[i];
                } else {
                    metric = new int[256];
                    for(int i = 0; i < 256; i++) metric[i] = basin1.metric[i] + basin2.metric[i];
                }
                // Only the newest lake keeps a metric array. The arrays of merged child lakes are
                // released here.
                if(basin1 instanceof CriticalLake) basin1.metric = null;
                if(basin2 instanceof CriticalLake) basin2.metric = null;
        }
    }
    
    public static void resetCounters(int initialLabel) {
        CriticalLake.initialLabel = initialLabel;
        CriticalLake.numCriticalLakes = 0;
    }
    
    public static int getNumCriticalLakes() {
        return numCriticalLakes;
    }
    
    public int getEdgeWeight() {
        return edgeWeight;
    }
    
    public EdgeType getEdgeType() {
        return edgeType;
    }
    
    /**
     * With a DEFAULT edge the lake becomes active and the new child inactive, so the joined region
     * paints as one. Other edge types leave the lake inactive and do not change the child's flag.
     */
    private void addChild(CatchmentBasin basin) {
        children.add(basin);
        basin.setParent(this);
        
        if (edgeType == EdgeType.DEFAULT) {
            setActive(true);
            basin.setActive(false);
        } else {
            setActive(false);
        }
    }
    
    public Collection<CatchmentBasin> getChildren() {
        return children;
    }
    
    @Override
    public MutableTreeNode buildSubTree() {
        DefaultMutableTreeNode no = new DefaultMutableTreeNode(this);
        for(CatchmentBasin filha : children) no.add(filha.buildSubTree());
        return no;
    }
    
    @Override
    public void paint(BufferedImage image, Color color) {
        for(CatchmentBasin filha : children) filha.paint(image, color);
    }
    
    @Override
    public void paintHierarchy(BufferedImage image) {
        // An active lake paints its whole subtree in the lake's own color; otherwise each child
        // decides for itself.
        if(active) paint(image);
        else
            for(
                    CatchmentBasin child : children
                    ) child.paintHierarchy(image);
    }
    
    @Override
    public void setThreshold(int threshold) {
        // An edge of weight 50 with threshold 60 collapses the lake: the subtree is cleared and
        // the lake is set active. With threshold 40 the lake turns inactive and the children are
        // tested in turn; leaves always turn active.
        if(edgeWeight <= threshold) {
            deactivateSubTree();
            setActive(true);
        } else {
            setActive(false);
            for(CatchmentBasin filha : children) filha.setThreshold(threshold);
        }
    }
    
    @Override
    public void deactivateSubTree() {
        setActive(false);
        for(CatchmentBasin child : children) child.deactivateSubTree();
    }
    
    /**
     * Goes down only one level. Grandchildren keep their current flags.
     */
    public void refine() {
        active = false;
        for(CatchmentBasin filha : children) filha.active = true;
    }
    
    public void merge() {
        // deactivateSubTree also clears this lake, so the lake must be set active again after the
        // call.
        deactivateSubTree();
        active = true;
    }
    
    @Override
    public String description(int level) {
        String descr = "";
        // One dash per depth level indents the text dump of the tree.
        for(int i = 0; i < level; i++) descr += '-';
        descr += "critical lake " + (active ? "active" : "non-active") + '\n';
        for(CatchmentBasin child : children) descr += child.description(level + 1);
        return descr;
    }
    
    @Override
    public int getNumPrimitiveCatchmentBasins() {
        int num = 0;
        // Adds up the leaves below this lake, one for each primitive basin.
        for(CatchmentBasin child : children) num += child.getNumPrimitiveCatchmentBasins();
        return num;
    }
    
}
