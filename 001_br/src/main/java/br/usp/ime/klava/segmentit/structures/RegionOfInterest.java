/*
 * Keeps, for one catchment basin of the hierarchy, a list of receptive regions that do not
 * overlap, and paints a marker for them. A single region paints its own marker; several are joined
 * into one connected marker along paths through the merging-level spanning tree.
 */
package br.usp.ime.klava.segmentit.structures;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class RegionOfInterest {

	private BasinsHierarchy hierarchy; // hierarchy that contains this ROI
	private CatchmentBasin catchmentBasin;
	private ArrayList<ReceptiveRegion> NRRRs; // Non-intersected receptive region.

	public RegionOfInterest(BasinsHierarchy hierarchy, CatchmentBasin catchmentBasin) {
		this.hierarchy = hierarchy;
		this.catchmentBasin = catchmentBasin;
		NRRRs = new ArrayList<ReceptiveRegion>();
	}

	/**
	 * The new region is compared only with the first stored region it overlaps: it replaces it
	 * when strictly weaker (old 5, new 3 keeps the new) and is dropped otherwise (old 5, new 5
	 * keeps the old). break follows the removal at once, so the loop never continues over the
	 * changed list.
	 */
	public void addRR(ReceptiveRegion newRR) {
		for(ReceptiveRegion oldRR: NRRRs) {
			if (!oldRR.intersects(newRR)) continue;

			if (newRR.getStrength() >= oldRR.getStrength()) return;

			NRRRs.remove(oldRR);
			break;
		}

		NRRRs.add(newRR);
	}

	public void paintMarker(BufferedImage image, int[] labels) {
		if (NRRRs.size() == 1) {
			NRRRs.get(0).paintMarker(image, catchmentBasin.getColor());
			return;
		}
		
		Color color = catchmentBasin.getColor();

		// Each region is represented by its basin farthest from the border; every other
		// representative is connected to the first.
		PrimitiveCatchmentBasin[] baseBasin = new PrimitiveCatchmentBasin[NRRRs.size()];
		for (int i = 0; i < NRRRs.size(); i++) {
			ReceptiveRegion rr = NRRRs.get(i);
			baseBasin[i] = rr.getMostDistantBasin();
		}

		HashSet<Pixel> rootPixels = new HashSet<Pixel>();
		PrimitiveCatchmentBasin basin = null;
		for (int i = 1; i < NRRRs.size(); i++) {
			// The path runs from baseBasin[0] to baseBasin[i]; within each basin, painting goes
			// from its minimum to the generator pixels facing the previous and next basins, and
			// those two entry points are then joined through the minimum.
			List<PrimitiveCatchmentBasin> path = hierarchy.getSTMergingLevel().getPathBetween(baseBasin[0], baseBasin[i], labels);
			for (int j = 0; j < path.size(); j++) {
				basin = path.get(j);

				Pixel pixel2 = null;
				Pixel pixel1 = null;
				if (j > 0) pixel1 = basin.paintPathFromMinimumToPixel(hierarchy.getRAG().getGeneratorPixelBetween(basin, path.get(j - 1)), image, color);
				if (j < path.size() - 1) {
					pixel2 = basin.paintPathFromMinimumToPixel(hierarchy.getRAG().getGeneratorPixelBetween(basin, path.get(j + 1)), image, color);
					if (j == 0) {
						// The exit pixel from baseBasin[0] on each path is kept so the separate
						// paths leaving the first basin can be tied together.
						rootPixels.add(pixel2);
					}
				}

				if (pixel1 != null && pixel2 != null) basin.paintPathBetweenPixelsOfTheMinimum(pixel1, pixel2, image, color);
			}
		}
		// Every other root pixel is linked to one chosen root pixel through baseBasin[0]'s
		// minimum; which pixel is chosen depends on HashSet iteration order.
		if (rootPixels.size() > 1) {
			Pixel firstPixel = null;
			for (Pixel pixel: rootPixels) {
				if (firstPixel == null) {
					firstPixel = pixel;
					continue;
				}
				baseBasin[0].paintPathBetweenPixelsOfTheMinimum(firstPixel, pixel, image, color);
			}
		}
	}
	
	public void paintNRRRs(BufferedImage image) {
		for (ReceptiveRegion rr: NRRRs) {
			rr.paintRR(image, catchmentBasin.getColor());
		}
	}

	public List<ReceptiveRegion> getNRRRs() {
		return Collections.unmodifiableList(NRRRs);
	}
	
	public CatchmentBasin getCatchmentBasin() {
		return catchmentBasin;
	}
}
