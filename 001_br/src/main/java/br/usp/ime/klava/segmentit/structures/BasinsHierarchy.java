package br.usp.ime.klava.segmentit.structures;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;
import br.usp.ime.klava.segmentit.gui.actions.Redo;
import br.usp.ime.klava.segmentit.gui.actions.Undo;
import br.usp.ime.klava.segmentit.util.EdgeType;
import br.usp.ime.klava.segmentit.util.HierarchyCriterion;
import br.usp.ime.klava.segmentit.util.HierarchyState;
import br.usp.ime.klava.segmentit.util.Statistics;
import br.usp.ime.klava.segmentit.util.UndoRedo;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Encapsulates a full hierarchy stemming from a single RAGGraph
 *
 */
public class BasinsHierarchy {

    /**
     * Bound on the undo/redo history passed to UndoRedo.
     */
    private final static int MAX_UNDO_REDO_STATES = 10;

    /** image width */
    protected final int width;

    /** image height */
    protected final int height;

    /** Current hierarchy criterion */
    private HierarchyCriterion hierarchyCriterion;

    /** list of all primitive catchment basins in this hierarchy */
    protected List<PrimitiveCatchmentBasin> primitiveCBs;

    /** RAG of primitive catchment basins */
    protected PrimitiveCatchmentBasinsGraph RAG;

    /** RAG with edges on Saliency scale */
    private PrimitiveCatchmentBasinsGraph STMergingLevel;

    /** Partition from which the current partition was derived */
    private PrimitiveCatchmentBasinsGraph originalSTMergingLevel;

    /** Spatial Tree represents the current hierarchy */
    private ArrayList<Edge> edgesST;

    /** Array of edge weights in the SpatialST */
    private int[] edgeWeightsST;

    /**
     * Only ever raised, in buildTCL, and never reset. After a criterion change it is the largest
     * weight seen in any build so far, not just the current one.
     */
    private int maximumEdgeValue = 0;

    protected int numPrimitiveCBs;

    /** Root of the hierarchy */
    protected CatchmentBasin hierarchyRoot;

    private int[] distancesPrimitiveCBs;

    protected BufferedImage markersImage;

    protected boolean derivedFromInitialPartition = false;

    private Point selectedPixelFromInitialPartition;

    /** Current selected label (given by the user) */
    protected int selectedLabel;

    protected Hashtable<Integer, RegionOfInterest> ROIsRAGLevel;

    /** initial partition (if any) */
    protected Pixel[][] initialPartition;

    protected int[] hierarchyLabels;

    /**
     * Indicates if the hierarchy should only display the subhierarchy of the selected region
     * or the entire hierarchy
     */
    private boolean displayOnlySelectedRegion = true;

    private boolean rootInitiallySelected = true;

    /**
     * Null while the constructors run their first setCriterion, so that first buildTCL takes the
     * active basin at the selected pixel as it is. Once set, later rebuilds climb from that basin
     * until the subtree has the same primitive-basin count again. In the first constructor it is
     * set but never read, since derivedFromInitialPartition stays false.
     */
    private final Integer numPrimitiveCBsSelectedRegion;

    private int[] originalLabels;

    private UndoRedo<HierarchyState> states = new UndoRedo<>(MAX_UNDO_REDO_STATES);


    /**
     * Creates the greatest possible hierarchy, based on the given RAG
     *
     * @param graph the RAG of primitive catchment basins in the partition
     */
    //FIXME maybe this method is not needed
    public BasinsHierarchy(PrimitiveCatchmentBasinsGraph graph, HierarchyCriterion hierarchyCriterion) throws ColorImageException {
        width = graph.getWidth();
        height = graph.getHeight();

        RAG = graph;
        primitiveCBs = RAG.getVertices();
        numPrimitiveCBs = primitiveCBs.size();
        RAG.setHierarchy(this);

        STMergingLevel = RAG.getMinimumSpanningForest();
        originalSTMergingLevel = STMergingLevel;
        setCriterion(hierarchyCriterion, true);
        numPrimitiveCBsSelectedRegion = hierarchyRoot.getNumPrimitiveCatchmentBasins();
    }



    /**
     * Creates the hierarchy derived from the given initial partition, based on
     * the given RAG. Only the subhierarchy containing the selected pixel
     * is generated.
     *
     * @param graph                 the RAG of primitive catchment basins in the partition
     * @param hierarchyCriterion         criterion for generating the hierarchy, based on initial
     *                              partition
     * @param initialPartition      the partition from which the hierarchy is derived
     */
    public BasinsHierarchy(PrimitiveCatchmentBasinsGraph graph, HierarchyCriterion hierarchyCriterion, Pixel[][] initialPartition, Point selectedPixel) throws ColorImageException {
        derivedFromInitialPartition = true;
        selectedPixelFromInitialPartition = selectedPixel;

        width = graph.getWidth();
        height = graph.getHeight();

        RAG = graph;
        primitiveCBs = RAG.getVertices();
        numPrimitiveCBs = primitiveCBs.size();
        RAG.setHierarchy(this);

        int[] desiredLabels = new int[numPrimitiveCBs];
        for (int i = 0; i < numPrimitiveCBs; i++) {
            var estat = new Statistics<Integer>();
            for (Pixel p : primitiveCBs.get(i).getPixels()) {
                // initialPartition is indexed [x][y] here, while RAG.getPixels() is indexed
                // [y][x].
                estat.addSample(initialPartition[p.getX()][p.getY()].getLabel());
            }
            // Each primitive basin takes the most frequent initial-partition label among its
            // pixels. Pixels labelled 3, 3 and 7 give desired label 3.
            desiredLabels[i] = estat.mode().intValue();
        }

        STMergingLevel = RAG.deriveSpanningForest(desiredLabels);

        originalSTMergingLevel = STMergingLevel;
        setCriterion(hierarchyCriterion, true);

        // True when the selected root is the top of the whole tree, either as the last lake or by
        // climbing to it.
        rootInitiallySelected = hierarchyRoot.parent == null;
        //FIXME if (!rootInitiallySelected), state?! saliency?!
        this.numPrimitiveCBsSelectedRegion = hierarchyRoot.getNumPrimitiveCatchmentBasins();

        // A snapshot of the active label of every primitive basin after the first build. Later
        // welds and undo/redo rebuild the forest relative to it, and it stays null in the first
        // constructor.
        originalLabels = new int[numPrimitiveCBs];
        for (int i = 0; i < numPrimitiveCBs; i++) {
            originalLabels[i] = getActiveBasin(getBasin(i+1)).getLabel();
        }

        // setCriterion already recorded a HIERARCHY_CRITERION state, so one undo from here returns
        // to it.
        manageState(new HierarchyState(desiredLabels, hierarchyCriterion));
    }

    public BasinsHierarchy(PrimitiveCatchmentBasinsGraph graph, HierarchyCriterion hierarchyCriterion, int[] labels, Point selectedPixel) throws ColorImageException {
        derivedFromInitialPartition = true;
        selectedPixelFromInitialPartition = selectedPixel;

        width = graph.getWidth();
        height = graph.getHeight();

        RAG = graph;
        primitiveCBs = RAG.getVertices();
        numPrimitiveCBs = primitiveCBs.size();
        RAG.setHierarchy(this);

        STMergingLevel = RAG.deriveSpanningForest(labels);

        originalSTMergingLevel = STMergingLevel;
        setCriterion(hierarchyCriterion, true);

        rootInitiallySelected = hierarchyRoot.parent == null;
        //FIXME if (!rootInitiallySelected), state?! saliency?!
        this.numPrimitiveCBsSelectedRegion = hierarchyRoot.getNumPrimitiveCatchmentBasins();

        originalLabels = new int[numPrimitiveCBs];
        for (int i = 0; i < numPrimitiveCBs; i++) {
            originalLabels[i] = getActiveBasin(getBasin(i+1)).getLabel();
        }

        manageState(new HierarchyState(labels, hierarchyCriterion));
    }

    private void setPartition(HierarchyState hierarchyState) {
        // Rebuilds the partition without recording a state. It is only reached through undo/redo,
        // which must not push new states.
        if (originalLabels != null) {
            STMergingLevel = RAG.deriveSpanningForest(originalLabels, hierarchyState.getLabels());
        } else {
            STMergingLevel = RAG.deriveSpanningForest(hierarchyState.getLabels());
        }
        setCriterionAfterWelding(hierarchyState.getHierarchyCriterion());
    }

    public void weldLabels(Collection<Integer> labelsToWeld) {
        // Fewer than two labels leave nothing to merge, so no state is recorded.
        if (labelsToWeld.size() < 2) return;

        Integer aLabel = null;
        var desiredLabels = new int[numPrimitiveCBs];
        var basinsToDeactivate = new HashSet<CatchmentBasin>();

        for (int i = 0; i < numPrimitiveCBs; i++) {
            CatchmentBasin activeBasin = getActiveBasin(getBasin(i+1));
            desiredLabels[i] = activeBasin.getLabel();
            if (labelsToWeld.contains(desiredLabels[i])) {
                basinsToDeactivate.add(activeBasin);
                // The first label met, in primitive-basin order, becomes the label of the whole
                // weld. Welding {4, 9} where basin 1 is under 9 relabels every basin under 4 as 9.
                if (aLabel == null) {
                    aLabel = desiredLabels[i];
                } else {
                    desiredLabels[i] = aLabel;
                }
            }
        }

        // None of the given labels is active, so nothing changes and no state is recorded.
        if (aLabel == null) return;

        if (originalLabels != null) {
            STMergingLevel = RAG.deriveSpanningForest(originalLabels, desiredLabels);
        } else {
            STMergingLevel = RAG.deriveSpanningForest(desiredLabels);
        }

        // Keeps the welded merging level (buildST(false)) instead of restoring the original one.
        setCriterionAfterWelding(hierarchyCriterion);

        manageState(new HierarchyState(desiredLabels, hierarchyCriterion));
    }

    public void setCriterion(HierarchyCriterion hierarchyCriterion, boolean storeState) {
        this.hierarchyCriterion = hierarchyCriterion;
        for (PrimitiveCatchmentBasin basin: primitiveCBs) {
            basin.setHierarchyCriterion(hierarchyCriterion);
        }

        buildST(true);

        // Weights are recomputed by the criterion in buildST, so edgesST may be out of order.
        // buildTCL expects them sorted, because its last lake becomes the root.
        Collections.sort(edgesST); //needed to build the Scale in TCL mode

        buildTCL();

        buildScale();

        if (storeState) manageState(new HierarchyState(hierarchyCriterion));
    }

    private void setCriterionAfterWelding(HierarchyCriterion hierarchyCriterion) {
        this.hierarchyCriterion = hierarchyCriterion;
        for (PrimitiveCatchmentBasin basin: primitiveCBs) {
            basin.setHierarchyCriterion(hierarchyCriterion);
        }

        buildST(false);

        Collections.sort(edgesST); //needed to build the Scale in TCL mode

        buildTCL();

        buildScale();
    }

    public HierarchyCriterion getHierarchyCriterion() {
        return hierarchyCriterion;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public PrimitiveCatchmentBasinsGraph getRAG() {
        return RAG;
    }

    public PrimitiveCatchmentBasinsGraph getSTMergingLevel() {
        return STMergingLevel;
    }

    public List<Pixel> getNeighbors(Pixel pixel) {
        return RAG.getConnectivity().getNeighbors(RAG.getPixels(), pixel);
    }

    /**
     * Cleans the criticalLakes TCL, don't remove basins
     *
     */
    private boolean cleanTCL() {
        // Lakes exist only after a build. Detaching the primitive basins makes getMaximumBasin
        // start again from the primitives.
        if (CriticalLake.getNumCriticalLakes() != 0) {
            for (PrimitiveCatchmentBasin basin : primitiveCBs) {
                //zeroes the link to critical Lakes
                basin.parent = null;
            }
            CriticalLake.resetCounters(getNumPrimitiveCatchmentBasins());
            System.gc();
            return true;
        }
        return false;
    }

    /**
     * Builds the Spatial tree from RAG
     */
    private void buildST(boolean restoreOriginalHierarchy) {
        if (restoreOriginalHierarchy) {
            STMergingLevel = originalSTMergingLevel;
        }

        cleanTCL();
        // A spanning tree over n basins has n - 1 edges. With zero primitive basins the capacity
        // would be -1 and the constructor throws.
        edgesST = new ArrayList<>(numPrimitiveCBs - 1);

        List<Edge> edges = STMergingLevel.getOrderedEdges();
        if (restoreOriginalHierarchy) {
            // restore edge types from the initial partition
            if (derivedFromInitialPartition) {
                // For a derived hierarchy only INTERNAL_LIMITED_REGION is reset. EXTERNAL and the
                // other types from the initial partition are kept, while a plain hierarchy resets
                // everything to DEFAULT.
                for (Edge e : edges) {
                    if (e.getEdgeType() == EdgeType.INTERNAL_LIMITED_REGION) {
                        e.setEdgeType(EdgeType.DEFAULT);
                    }
                }
            } else {
                for (Edge e : edges) {
                    if (e.getEdgeType() != EdgeType.DEFAULT) {
                        e.setEdgeType(EdgeType.DEFAULT);
                    }
                }
            }
            Collections.sort(edges);
        }

        for (var edge : edges) {
            // Lakes are created here while the edges are walked, so getMaximumBasin on later edges
            // already sees the merges from lighter ones. The buildTCL call that follows clears
            // these lakes and rebuilds them from edgesST.
            var basin1 = edge.getBasin1().getMaximumBasin();
            var basin2 = edge.getBasin2().getMaximumBasin();
            // The stored weight is the smaller of the two merging basins' criterion values at this
            // edge, not the raw edge weight.
            int weight = Math.min(basin1.getValue(edge.getWeight()), basin2.getValue(edge.getWeight()));
            new CriticalLake(this, basin1, basin2, weight, edge.getEdgeType());
            // The copy keeps the primitive basins as endpoints, not the maximum basins, so
            // buildTCL can resolve them again after cleanTCL.
            edgesST.add(new Edge(weight, edge.getGeneratorPixel1(), edge.getGeneratorPixel2(), edge.getBasin1(), edge.getBasin2(), edge.getEdgeType()));
        }
    }

    /**
     * Builds the TCL structure from SpatialST
     */
    private void buildTCL() {
        cleanTCL();
        CatchmentBasin basin1 = null, basin2 = null;

        CriticalLake lastCL = null;
        // create Critical Lakes
        for (Edge edgeST : edgesST) {
            //assumes that the edges are ordered by weight
            basin1 = edgeST.getBasin1().getMaximumBasin();
            basin2 = edgeST.getBasin2().getMaximumBasin();
            lastCL = new CriticalLake(this, basin1, basin2, edgeST.getWeight(), edgeST.getEdgeType());

            if (edgeST.getWeight() > maximumEdgeValue) {
                maximumEdgeValue = edgeST.getWeight();
            }
        }

        // get hierarchyRoot
        hierarchyRoot = null;
        if (derivedFromInitialPartition && selectedPixelFromInitialPartition != null) {
            hierarchyRoot = getActiveBasin(selectedPixelFromInitialPartition.x, selectedPixelFromInitialPartition.y);
            if (numPrimitiveCBsSelectedRegion != null) {
                // Climbs to the ancestor whose subtree has as many primitive basins as the region
                // recorded at construction, so the same region stays selected after a criterion
                // change or a weld rebuilds the tree.
                while (hierarchyRoot.getNumPrimitiveCatchmentBasins() != numPrimitiveCBsSelectedRegion) {
                    hierarchyRoot = hierarchyRoot.getParent();
                }
            }
        }
        if (hierarchyRoot == null) {
            // The last lake comes from the heaviest edge. If edgesST is empty there is no lake,
            // and hierarchyRoot stays null.
            hierarchyRoot = lastCL;
        }
    }

    private void buildScale() {
        int maxWeight = getMaxEdgeValue();
        // Sized from the maximum edge value, so buildTCL must run before this, and every edge
        // weight must lie in [0, maxWeight].
        var existsEdgeWithWeight = new boolean[maxWeight + 1];

        if (derivedFromInitialPartition) {
            final Queue<CriticalLake> criticalLakesQueue = new Queue<>();

            // A primitive-basin root adds nothing to the queue, so only slot 0 ends up in the
            // scale.
            if (hierarchyRoot instanceof CriticalLake) {
                var lake = (CriticalLake) hierarchyRoot;
                criticalLakesQueue.add(lake);
            }
            while (!criticalLakesQueue.isEmpty()) {
                var currentLake = criticalLakesQueue.remove();
                existsEdgeWithWeight[currentLake.getEdgeWeight()] = true;
                for (var child : currentLake.getChildren()) {
                    if (child instanceof CriticalLake) {
                        var lake = (CriticalLake) child;
                        criticalLakesQueue.add(lake);
                    }
                }
            }
        } else {
            for (Edge edge : edgesST) {
                existsEdgeWithWeight[edge.getWeight()] = true;
            }
        }

        int numWeights = 0;
        for (int i = 1; i <= maxWeight; i++) {
            if (existsEdgeWithWeight[i]) {
                numWeights++;
            }
        }
        // Slot 0 is left as 0 and weight 0 is never listed, because the loops start at 1. Weights
        // {3, 3, 7} give edgeWeightsST = [0, 3, 7] and getNumEdgeWeights() = 3.
        edgeWeightsST = new int[numWeights + 1];
        int weightsCounter = 1;
        for (int i = 1; i <= maxWeight; i++) {
            if (existsEdgeWithWeight[i]) {
                edgeWeightsST[weightsCounter++] = i;
            }
        }
    }

    public CatchmentBasin getRoot() {
        return hierarchyRoot;
    }

    public int getNumEdgeWeights() {
        return edgeWeightsST.length;
    }

    public int getEdgeWeight(int i) {
        return edgeWeightsST[i];
    }

    /**
     * Returns the edge weight index in the scale, if present. If not, the index of the first edge weight
     * greater than the given weight is returned with a inverted sign (-1),
     *
     * @param weight  the edge weight
     * @return  index of the weight (positive) if present in the scale, (index of the first weight greater than given weight * -1) - 1
     */
    public int getEdgeWeightIndex(int weight) {
        // Follows Arrays.binarySearch. With [0, 3, 7], weight 7 gives 2 and weight 5 gives -3
        // (insertion point 2). The sort holds only because slot 0 is 0 and listed weights are
        // positive.
        return Arrays.binarySearch(edgeWeightsST, weight);
    }

    public Pixel[][] getPixels() {
        return RAG.getPixels();
    }

    public BufferedImage getBasinsImage() {
        var image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (PrimitiveCatchmentBasin basin : primitiveCBs) {
            basin.paint(image);
        }
        return image;
    }

    /**
     * Gets the maximum edge value
     * This may be the lowest value of the root
     */
    public int getMaxEdgeValue() {
        return maximumEdgeValue;
    }

    /**
     * Gets the list of edges in ST
     */
    public List<Edge> getEdgesST() {
        return edgesST;
    }

    /**
     * Gets the list of edges in STMergingLevel
     */
    public List<Edge> getEdgesSTMergingLevel() {
        return STMergingLevel.getOrderedEdges();
    }

    /**
     * Gets the list of edges in the RAG
     */
    public List<Edge> getRAGEdges() {
        return RAG.getOrderedEdges();
    }

    /**
     * Gets the number of primitive catchment basins in this hierarchy
     */
    public int getNumPrimitiveCatchmentBasins() {
        return numPrimitiveCBs;
    }

    /**
     * Gets a primitive catchment basin given its label
     *
     * @return The basin identified by its label
     */
    public PrimitiveCatchmentBasin getBasin(int label) {
        // Labels are 1-based. Label 0 or a label above the number of primitive basins throws
        // IndexOutOfBoundsException.
        return primitiveCBs.get(label - 1);
    }

    /**
     * Sets the merging Threshold
     *
     * @param threshold the new threshold
     */
    public void setThreshold(int threshold, boolean storeState) {
        // Applies to the subtree under hierarchyRoot only.
        hierarchyRoot.setThreshold(threshold);
        if (storeState) manageState(new HierarchyState(threshold, hierarchyCriterion));
    }

    public List<PrimitiveCatchmentBasin> getPrimitiveCatchmentBasins() {
        return primitiveCBs;
    }

    /**
     * Returns the hierarchy image, storage the label information
     */
    public BufferedImage getSelectedPartition() {
        var imageHierarchy = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // The whole tree containing the root is painted first, then the root's subtree over it, so
        // the selected region is drawn last.
        if (derivedFromInitialPartition && !displayOnlySelectedRegion) {
            hierarchyRoot.getMaximumBasin().paintHierarchy(imageHierarchy);
        }
        hierarchyRoot.paintHierarchy(imageHierarchy);
        return imageHierarchy;
    }

    /**
     * Returns the primitive catchment basin label [1, n] of a given pixel
     */
    public int getLabelPrimitiveCatchmentBasin(int x, int y) {
        // getPixels() is indexed [y][x].
        var pixel = RAG.getPixels()[y][x];
        return getBasin(pixel.getLabel()).getLabel();
    }

    /**
     * Returns the label of the active catchment basin [1, n] of a given point
     * FIXME merge same functionality as getActiveBasin(x,y)
     */
    public int getLabelActiveBasin(int x, int y) {
        return getActiveBasin(x, y).getLabel();
    }

    public CatchmentBasin getActiveBasin(int x, int y) {
        var pixel = RAG.getPixels()[y][x];
        CatchmentBasin basin = getBasin(pixel.getLabel());
        // Returns the first active ancestor, or null if none is active.
        while (basin != null && !basin.active) {
            basin = basin.parent;
        }
        return basin;
    }

    /**
     * Refines the basin at pixel (x,y)
     * <p>
     * All the children will be active, but not the basin itself. That is, the threshold does not
     * affect the result of the refinement. If you want to combine a setThreshold(...) followed by
     * a refine(x,y), you need to firstly call refine(x,y) and then setThreshold(...)
     */
    //FIXME this is a local operation: it needs better performance handling
    //FIXME - here or in the GUI: highlight the activeBasin and its neighbors + disable undo/redo during local operations
    public void refine(int x, int y) {
        var basin = getActiveBasin(x, y);
        // Only critical lakes can be refined. A primitive basin is left unchanged and no state is
        // recorded.
        if (basin instanceof CriticalLake) {
            var lake = (CriticalLake) basin;
            if (!derivedFromInitialPartition
                    || lake.parent == null
                    || lake.parent.getEdgeType() != EdgeType.EXTERNAL) {
                lake.refine();
                manageStateLocalOperation();
            } else if (lake == hierarchyRoot) {
                //FIXME HierarchyRoot initial situation: parent != null && edgeType == EXTERNAL?
                lake.refine();
                lake.refine();
                manageStateLocalOperation();
            }
        }
    }

    /**
     * Mirrors the conditions in refine; both must be changed together.
     */
    public boolean isRefineEnabled(int x, int y) {
        var basin = getActiveBasin(x, y);
        if (basin instanceof CriticalLake) {
            var lake = (CriticalLake) basin;
            // - either we're not constraining the spread of the hierarchy to the selected region,
            //   and, of course, every region can be refined
            // - or, the basin is not the root,
            //   and then, if it doesn't only represent an external relation, it can also be refined
            if (!derivedFromInitialPartition
                    || lake.parent == null
                    || lake.parent.getEdgeType() != EdgeType.EXTERNAL) {
                return true;
            } else if (lake == hierarchyRoot) {
                // except the root, which has to be enabled
                //FIXME HierarchyRoot initial situation: parent != null && edgeType == EXTERNAL?
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Merges the basin at pixel (x,y) with its father
     * <p>
     * The basin can or can't be one of the children. That is, the threshold does not
     * affect the result of the merge. If you want to combine a setThreshold(...) followed by
     * a merge(x,y), you need to firstly call merge(x,y) and then setThreshold(...)
     */
    //FIXME this is a local operation: it needs better performance handling
    //FIXME - here or in the GUI: disable undo/redo during local operations
    public void merge(int x, int y) {
        // A state is recorded only when a merge actually happens.
        var basin = getActiveBasin(x, y);
        // disable merge in root
        if (basin != hierarchyRoot) {
            // disable merge for the EXTERNAL edges (except for HierarchyRoot,
            //   because in the beginning, for every node where we want to start generating the hierarchy,
            //   the fatherNode may be an EXTERNAL one)
            //FIXME HierarchyRoot initial situation: parent != null && edgeType == EXTERNAL?
            //      lake == hierarchyRoot ??
            if (!derivedFromInitialPartition || basin.parent.getEdgeType() != EdgeType.EXTERNAL) {
                basin.parent.merge();
                manageStateLocalOperation();
            }
        }
    }

    public boolean isMergeEnabled(int x, int y) {
        var basin = getActiveBasin(x, y);
        // disable merge in root
        if (basin != hierarchyRoot) {
            // disable merge for the EXTERNAL edges (except for HierarchyRoot,
            //   because in the beginning, for every node where we want to start generating the hierarchy,
            //   the fatherNode may be an EXTERNAL one)
            if (!derivedFromInitialPartition || basin.parent.getEdgeType() != EdgeType.EXTERNAL)
                return true;
            else return false;
        } else return false;
    }

    /**
     * True if the active basin is the root or lies below it.
     */
    public boolean belongsToEnabledRegion(int x, int y) {
        if (!derivedFromInitialPartition) return true;
        CatchmentBasin basin = getActiveBasin(x, y);
        while (basin != null) {
            if (basin == hierarchyRoot) return true;
            basin = basin.parent;
        }
        return false;
    }


    /**
     * Returns the active basin (CatchmentBasin) of a given primitive catchment basin
     */
    protected CatchmentBasin getActiveBasin(PrimitiveCatchmentBasin primitiveCB) {
        CatchmentBasin basin = primitiveCB;
        // No null check: every primitive basin must have an active ancestor, or this throws
        // NullPointerException.
        while (!basin.active) {
            basin = basin.parent;
        }
        return basin;
    }

    /**
     * Creates the ROIs
     */
    public BufferedImage getMarkersRAGLevel() {
        markersImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        // strength[i] is the lightest RAG edge from primitive basin i to a basin in a different
        // active region. Edges of weight 12 and 8 give 8. Integer.MAX_VALUE marks a basin with no
        // such edge.
        var strength = new int[getNumPrimitiveCatchmentBasins()];
        var activeLabels = new int[getNumPrimitiveCatchmentBasins()];
        var activeBasins = new CatchmentBasin[getNumPrimitiveCatchmentBasins()];
        for (int i = 0; i < getNumPrimitiveCatchmentBasins(); i++) {
            strength[i] = Integer.MAX_VALUE;
            activeBasins[i] = getActiveBasin(getBasin(i + 1));
            activeLabels[i] = activeBasins[i].getLabel();
        }

        // obtain the basins' minimum frontier strength
        for (var edge : RAG.getOrderedEdges()) {
            int labelB1 = edge.getBasin1().getLabel() - 1;
            int labelB2 = edge.getBasin2().getLabel() - 1;
            //check if the two fall into different markers
            if (activeLabels[labelB1] != activeLabels[labelB2]) {
                if (strength[labelB1] > edge.getWeight()) {
                    strength[labelB1] = edge.getWeight();
                }
                if (strength[labelB2] > edge.getWeight()) {
                    strength[labelB2] = edge.getWeight();
                }
            }
        }

        // Only frontier basins seed receptive regions. A region of interest is created on the
        // first frontier basin of each active label.
        ROIsRAGLevel = new Hashtable<>();

        // create basins for each root and generate receptive regions
        for (int i = 0; i < getNumPrimitiveCatchmentBasins(); i++) {
            // check if it is a frontier
            if (strength[i] != Integer.MAX_VALUE) {
                int label = activeLabels[i];
                if (!ROIsRAGLevel.containsKey(label)) {
                    ROIsRAGLevel.put(label, new RegionOfInterest(this, activeBasins[i]));
                }
                var frontierNode = getBasin(i + 1);
                // Cleared for every frontier basin, so receptive regions of different frontier
                // basins may overlap.
                boolean[] visitedBasins = new boolean[numPrimitiveCBs];
                final Queue<PrimitiveCatchmentBasin> queue = new Queue<>();
                queue.add(frontierNode);
                var rr = new ReceptiveRegion(frontierNode, strength[frontierNode.getLabel() - 1], this);
                while (!queue.isEmpty()) {
                    PrimitiveCatchmentBasin currentBasin = queue.remove();
                    visitedBasins[currentBasin.getLabel() - 1] = true;
                    for (Edge edge : STMergingLevel.getNeighbors(currentBasin)) {
                        // Spreads only over merging-level edges lighter than the frontier strength
                        // and stays inside the same active label.
                        if (edge.getWeight() < rr.getStrength()) {
                            PrimitiveCatchmentBasin neighborBasin = (edge.getBasin1() == currentBasin ? edge.getBasin2() : edge.getBasin1());
                            if (activeLabels[neighborBasin.getLabel() - 1] == label) {
                                if (!visitedBasins[neighborBasin.getLabel() - 1]) {
                                    visitedBasins[neighborBasin.getLabel() - 1] = true;
                                    queue.add(neighborBasin);
                                    rr.addBasin(neighborBasin);
                                }
                            }
                        }
                    }
                }
                ROIsRAGLevel.get(label).addRR(rr);
            }
        }

        // getDistanceToBorder reads this array, so it is null until this method has run.
        distancesPrimitiveCBs = RAG.distanceToTheBorders(activeLabels);

        for (RegionOfInterest roi : ROIsRAGLevel.values()) {
            roi.paintMarker(markersImage, activeLabels);
        }

        return markersImage;
    }

    protected int getHierarchyLabel(Pixel pixel) {
        return hierarchyLabels[pixel.getLabel() - 1];
    }

    public int getDistanceToBorder(PrimitiveCatchmentBasin basin) {
        return distancesPrimitiveCBs[basin.getLabel() - 1];
    }

    /**
     * Enable / disable the highlight of only the selected region, instead of all regions
     */
    public void setDisplayOnlySelectedRegion(boolean displayOnlySelectedRegion) {
        this.displayOnlySelectedRegion = displayOnlySelectedRegion;
    }

    public boolean isRootInitiallySelected() {
        return rootInitiallySelected;
    }

    private void manageStateLocalOperation() {
        int[] activeLabels = new int[getNumPrimitiveCatchmentBasins()];
        for (int i = 0; i < getNumPrimitiveCatchmentBasins(); i++) {
            activeLabels[i] = getActiveBasin(getBasin(i + 1)).getLabel();
        }

        manageState(new HierarchyState(activeLabels, hierarchyCriterion));
    }

    private void manageState(HierarchyState state) {
        // Replaces the current THRESHOLD state, so a run of threshold changes becomes one undo
        // step.
        if (state.getType() == HierarchyState.Type.THRESHOLD
                && states.getCurrentState() != null
                && states.getCurrentState().getType() == HierarchyState.Type.THRESHOLD) {
            // avoid adding a new state when the threshold has changed?
            // because we would have a lot of threshold states!
            /* e.g. BEFORE: (start) criterion(1), threshold(50), threshold(100), threshold(150) (end)
                    and we need to undo an additional time to get back to criterion(1) state
               NOW: (start) criterion(1), threshold(150) (end) */

            states.undo();
        }
        states.addNewState(state);

        Undo.getInstance().setEnabled(true);
    }

    private boolean isUndoAvailable() {
        return states.isUndoAvailable();
    }

    public HierarchyState undo() {
        if (isUndoAvailable()) {
            var state = states.undo();

            // setState replays with storeState false or through setPartition, so undo and redo
            // never add states.
            setState(state);

            Undo.getInstance().setEnabled(isUndoAvailable());
            Redo.getInstance().setEnabled(true);

            return state;
        }

        return null;
    }

    private boolean isRedoAvailable() {
        return states.isRedoAvailable();
    }

    public HierarchyState redo() {
        if (isRedoAvailable()) {
            var state = states.redo();

            setState(state);

            Undo.getInstance().setEnabled(true);
            Redo.getInstance().setEnabled(isRedoAvailable());

            return state;
        }

        return null;
    }

    private void setState(HierarchyState state) {
        switch (state.getType()) {
            case HIERARCHY_CRITERION:
                setCriterion(state.getHierarchyCriterion(), false);
                break;
            case THRESHOLD:
                setThreshold(state.getThreshold(), false);
                break;
            case LABELS:
                setPartition(state);
                break;
        }
    }

}
