/*
 * Wraps a TreeOfCriticalLakes built over a catchment-basin graph and records each user edit in a
 * bounded undo/redo history. Constructors build the tree through a replaceable static builder and
 * push an initial state. The graph is either the filtered-image graph or a graph from the original
 * image, depending on the criterion. Edits (weld, refine, merge, threshold, criterion) change the
 * tree and then call manageState, which also refreshes the Undo and Redo action singletons. Undo
 * and redo replay a stored state through setState, which rebuilds or adjusts the tree without
 * recording new history.
 */
package br.usp.ime.klava.segmentit.structures;

import br.usp.ime.klava.segmentit.builders.DefaultTreeOfCriticalLakesBuilder;
import br.usp.ime.klava.segmentit.builders.interfaces.TreeOfCriticalLakesBuilderIF;
import br.usp.ime.klava.segmentit.exceptions.ColorImageException;
import br.usp.ime.klava.segmentit.gui.SegmentViaHierarchy;
import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.gui.actions.Redo;
import br.usp.ime.klava.segmentit.gui.actions.Undo;
import br.usp.ime.klava.segmentit.util.GranularitiesUtils;
import br.usp.ime.klava.segmentit.util.HierarchyCriterion;
import br.usp.ime.klava.segmentit.util.HierarchyState;
import br.usp.ime.klava.segmentit.util.MarkersFromPartition;
import br.usp.ime.klava.segmentit.util.Messages;
import br.usp.ime.klava.segmentit.util.UndoRedo;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

public class HierarchyManager {

	private static final int MAX_UNDO_REDO_STATES = 50;
	/**
	 * Static and replaceable through setTreeOfCriticalLakesBuilder, so a swap affects trees built
	 * afterwards by every manager, including criterion rebuilds in existing ones.
	 */
	private static TreeOfCriticalLakesBuilderIF treeOfCriticalLakesBuilder = new DefaultTreeOfCriticalLakesBuilder();

	private final BufferedImage originalImage;
	private final PrimitiveCatchmentBasinsGraph graphFromFilteredImage;
	private final Point selectedPixel;
	/**
	 * Base labels that every criterion rebuild starts from; null for the criterion-only
	 * constructor, whose rebuilds then pass null labels and a null pixel.
	 */
	private final int[] originalLabels;
	private final int width;
	private final int height;

	private PrimitiveCatchmentBasinsGraph graphFromOriginalImage;
	private TreeOfCriticalLakes TCL;
	private boolean displayOnlySelectedRegion = true;

	private final UndoRedo<HierarchyState> states = new UndoRedo<HierarchyState>(MAX_UNDO_REDO_STATES);

	/**
	 * Unifies the initial pixel partition into per-pixel labels against the graph before building
	 * the tree, and records those labels as the first history state.
	 */
	public HierarchyManager(PrimitiveCatchmentBasinsGraph graph, HierarchyCriterion hierarchyCriterion, Pixel[][] initialPartition, Point selectedPixel, BufferedImage originalImage) throws ColorImageException {
		this.graphFromFilteredImage = graph;
		this.originalImage = originalImage;
		this.selectedPixel = selectedPixel;
		this.originalLabels = GranularitiesUtils.getUnifiedLabels(graph, initialPartition);
		this.width = graph.getWidth();
		this.height = graph.getHeight();
		this.TCL = buildTreeOfCriticalLakes(getGraph(hierarchyCriterion), hierarchyCriterion, originalLabels, selectedPixel, null);
		manageState(new HierarchyState(originalLabels, hierarchyCriterion));
	}

	/**
	 * Same as the partition constructor but takes the labels ready-made; the given array is stored
	 * as the base for later rebuilds.
	 */
	public HierarchyManager(PrimitiveCatchmentBasinsGraph graph, HierarchyCriterion hierarchyCriterion, int[] labels, Point selectedPixel, BufferedImage originalImage) throws ColorImageException {
		this.graphFromFilteredImage = graph;
		this.originalImage = originalImage;
		this.selectedPixel = selectedPixel;
		this.originalLabels = labels;
		this.width = graph.getWidth();
		this.height = graph.getHeight();
		this.TCL = buildTreeOfCriticalLakes(getGraph(hierarchyCriterion), hierarchyCriterion, labels, selectedPixel, null);
		manageState(new HierarchyState(labels, hierarchyCriterion));
	}

	/**
	 * No selected pixel and no base labels; the first history state records only the criterion.
	 */
	public HierarchyManager(PrimitiveCatchmentBasinsGraph graph, HierarchyCriterion hierarchyCriterion, BufferedImage originalImage) throws ColorImageException {
		this.graphFromFilteredImage = graph;
		this.originalImage = originalImage;
		this.selectedPixel = null;
		this.originalLabels = null;
		this.width = graph.getWidth();
		this.height = graph.getHeight();
		this.TCL = buildTreeOfCriticalLakes(getGraph(hierarchyCriterion), hierarchyCriterion, null, null, null);
		manageState(new HierarchyState(hierarchyCriterion));
	}

	// Flooding criteria use the filtered graph; the others use a lazily built graph from the original image
	private PrimitiveCatchmentBasinsGraph getGraph(HierarchyCriterion hierarchyCriterion) throws ColorImageException {
		if (hierarchyCriterion.isFloodingCriterion()) {
			return graphFromFilteredImage;
		}
		// Built at most once and reused across later non-flooding criteria; if construction throws
		// ColorImageException the field stays null and the exception reaches the caller.
		if (graphFromOriginalImage == null) {
			graphFromOriginalImage = new PrimitiveCatchmentBasinsGraph(graphFromFilteredImage, originalImage);
		}
		return graphFromOriginalImage;
	}

	public boolean weldMarkedPixels(Boolean[][] markedPixels) {
		HashSet<Integer> labelsToWeld = new HashSet<Integer>();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels outside the enabled region are skipped, and the set collapses pixels that
				// share a basin label.
				if (markedPixels[y][x] && belongsToEnabledRegion(x, y)) {
					labelsToWeld.add(TCL.getActiveBasin(x, y).getLabel());
				}
			}
		}
		// Zero or one distinct label leaves nothing to weld, so no state is stored. Example: marks
		// falling in basins labelled 3 and 7 give {3, 7} and a weld.
		if (labelsToWeld.size() <= 1) {
			return false;
		}

		weldLabels(labelsToWeld);
		return true;
	}

	public void weldLabels(Collection<Integer> labelsToWeld) {
		TCL.weldLabels(labelsToWeld);
		// The stored state holds the full label array after welding, so replaying it goes through
		// setPartition.
		manageState(new HierarchyState(TCL.getActiveLabels(), TCL.getHierarchyCriterion()));
	}

	public void setCriterion(HierarchyCriterion hierarchyCriterion, boolean storeState) {
		// Same criterion means no rebuild: merging the root collapses the tree back to a single
		// active region.
		if (TCL.getHierarchyCriterion() == hierarchyCriterion) {
			TCL.getHierarchyRoot().merge();
		} else {
			try {
				// Always rebuilt from originalLabels and selectedPixel, so welds, refinements and
				// merges made under the previous criterion are not carried over.
				TCL = buildTreeOfCriticalLakes(getGraph(hierarchyCriterion), hierarchyCriterion, originalLabels, selectedPixel, null);
			} catch (ColorImageException e) {
				// On failure the tree is left unchanged, the error is shown, and the
				// SegmentViaHierarchy undo/redo pair runs before returning without storing a
				// state.
				SegmentationContainer.getInstance().error(Messages.getErrorCriteriumColorImage());
				SegmentViaHierarchy.undo();
				SegmentViaHierarchy.redo();
				return;
			}
		}
		// setState passes false here so that replaying history does not push new entries.
		if (storeState) {
			manageState(new HierarchyState(hierarchyCriterion));
		}
	}

	public void setThreshold(int threshold, boolean storeState) {
		TCL.setThreshold(threshold);
		if (storeState) {
			// The threshold state also carries the current criterion so that a replay can restore
			// both.
			manageState(new HierarchyState(threshold, TCL.getHierarchyCriterion()));
		}
	}

	public int[] getActiveLabels() {
		return TCL.getActiveLabels();
	}

	public BufferedImage paintSelectedPartition() {
		return TCL.paintSelectedPartition(displayOnlySelectedRegion);
	}

	public BufferedImage paintSelectedPartition(HierarchyNode hierarchyNode) {
		return TCL.paintSelectedPartition(hierarchyNode);
	}

	public HierarchyNode refine(int x, int y) {
		HierarchyNode nodeUpdated = TCL.refine(x, y);
		// A null result means TCL changed nothing, so no state is recorded.
		if (nodeUpdated != null)
			manageStateLocalOperation();
		return nodeUpdated;
	}

	public boolean isRefineEnabled(int x, int y) {
		return TCL.isRefineEnabled(x, y);
	}

	public HierarchyNode merge(int x, int y) {
		HierarchyNode nodeUpdated = TCL.merge(x, y);
		if (nodeUpdated != null)
			manageStateLocalOperation();
		return nodeUpdated;
	}

	public boolean isMergeEnabled(int x, int y) {
		return TCL.isMergeEnabled(x, y);
	}

	public boolean belongsToEnabledRegion(int x, int y) {
		return TCL.belongsToEnabledRegion(x, y);
	}

	public BufferedImage getMarkersImage() {
		return MarkersFromPartition.getMarkersImage(graphFromFilteredImage, TCL);
	}

	public void setDisplayOnlySelectedRegion(boolean displayOnlySelectedRegion) {
		this.displayOnlySelectedRegion = displayOnlySelectedRegion;
	}

	private void manageStateLocalOperation() {
		int[] labels = TCL.getActiveLabels();
		manageState(new HierarchyState(labels, TCL.getHierarchyCriterion()));
	}

	private void manageState(HierarchyState state) {
		// When a threshold state follows another threshold state, the history steps back over the
		// previous one before adding the new one, so consecutive threshold changes do not pile up
		// as separate steps.
		if (state.getType() == HierarchyState.Type.THRESHOLD && states.getCurrentState() != null && states.getCurrentState().getType() == HierarchyState.Type.THRESHOLD) {
			states.undo();
		}
		if (state.getType() == HierarchyState.Type.HIERARCHY_CRITERION && states.getCurrentState() != null && states.getCurrentState().getType() == HierarchyState.Type.HIERARCHY_CRITERION) {
			// Reselecting the criterion already current stores nothing and leaves the Undo/Redo
			// enablement untouched.
			if (state.getHierarchyCriterion() == states.getCurrentState().getHierarchyCriterion())
				return;
		}
		states.addNewState(state);
		// Undo and Redo are both refreshed from the history here.
		Undo.getInstance().setEnabled(states.isUndoAvailable());
		Redo.getInstance().setEnabled(states.isRedoAvailable());
	}

	private boolean isUndoAvailable() {
		return states.isUndoAvailable();
	}

	public HierarchyState undo() {
		if (isUndoAvailable()) {
			HierarchyState state = states.undo();
			setState(state);
			Undo.getInstance().setEnabled(isUndoAvailable());
			// A successful undo always leaves something to redo, so Redo is enabled
			// unconditionally.
			Redo.getInstance().setEnabled(true);
			return state;
		} else {
			return null;
		}
	}

	private boolean isRedoAvailable() {
		return states.isRedoAvailable();
	}

	public HierarchyState redo() {
		if (isRedoAvailable()) {
			HierarchyState state = states.redo();
			setState(state);
			// A successful redo always leaves something to undo, so Undo is enabled
			// unconditionally.
			Undo.getInstance().setEnabled(true);
			Redo.getInstance().setEnabled(isRedoAvailable());
			return state;
		} else {
			return null;
		}
	}

	private void setState(HierarchyState state) {
		switch (state.getType()) {
			case HIERARCHY_CRITERION:
				setCriterion(state.getHierarchyCriterion(), false);
				break;
			case THRESHOLD:
				// The criterion goes first because setThreshold acts on whatever tree is current;
				// with an unchanged criterion this merges the root before the threshold is
				// applied.
				setCriterion(state.getHierarchyCriterion(), false);
				setThreshold(state.getThreshold(), false);
				break;
			case LABELS:
				setPartition(state);
				break;
			default:
				break;
		}
	}

	private void setPartition(HierarchyState hierarchyState) {
		try {
			// Uses the constructor directly rather than the configurable builder, passing the
			// saved labels in the position that buildTreeOfCriticalLakes names desiredLabels, so
			// the saved partition is rebuilt over the base labels.
			this.TCL = new TreeOfCriticalLakes(getGraph(hierarchyState.getHierarchyCriterion()), hierarchyState.getHierarchyCriterion(), originalLabels, selectedPixel, hierarchyState.getLabels());
		} catch (ColorImageException e) {
			// If the graph cannot be built, TCL keeps its previous tree.
			SegmentationContainer.getInstance().error(Messages.getErrorCriteriumColorImage());
			SegmentViaHierarchy.undo();
			SegmentViaHierarchy.redo();
		}
	}

	public boolean isRootActive() {
		return TCL.isRootActive();
	}

	public int[] getTCLWeights() {
		return TCL.getWeights();
	}

	public int getWeight(int index) {
		// Delegates to TCL.getEdgeWeightIndex despite this method's name.
		return TCL.getEdgeWeightIndex(index);
	}

	public int getEdgeWeightIndex(int level) {
		// Binary search needs the weights sorted ascending. A level that is absent yields a
		// negative value: for weights {2, 5, 9}, level 5 gives 1 and level 6 gives -3.
		return Arrays.binarySearch(getTCLWeights(), level);
	}

	public HierarchyNode getHierarchyRoot() {
		return TCL.getHierarchyRoot();
	}

	public PrimitiveCatchmentBasinsGraph getGraphFromFilteredImage() {
		return graphFromFilteredImage;
	}

	public void randomizeColors() {
		TCL.randomizeColors();
	}

	/**
	 * Static, so the new builder applies to every later tree build in any manager.
	 */
	public static void setTreeOfCriticalLakesBuilder(TreeOfCriticalLakesBuilderIF treeOfCriticalLakesBuilder) {
		HierarchyManager.treeOfCriticalLakesBuilder = treeOfCriticalLakesBuilder;
	}

	private TreeOfCriticalLakes buildTreeOfCriticalLakes(PrimitiveCatchmentBasinsGraph graph, HierarchyCriterion criterion, int[] labels, Point selectedPixel, int[] desiredLabels) {
		return treeOfCriticalLakesBuilder.buildTreeOfCriticalLakes(graph, criterion, labels, selectedPixel, desiredLabels);
	}

}
