/*
 * The constructor reads both fingerprints, runs the comparison with the open database's matching
 * settings to fill the pair table, and maps each print's key points through that print's own
 * reference points. paintComponent only scales these stored coordinates to the panel, so the two
 * prints line up whatever their size or position in their images.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Shows the key points of both fingerprints in one frame in which the reference points of each
 * lie at (0,0), (1,0) and (0,1): the unknown in red, the found in blue, matched pairs joined.
 */
class PointCloud extends JPanel {
	private double[][] unknown, found; // per key point: x, y, radius in the common frame
	/**
	 * The first 50 entries hold unknown key point indices and the last 50, at the same offset, the
	 * matching found indices; drawing stops at the first negative index in the first half.
	 */
	private int[] pairs = new int[2 * 50];
	private int width, height;

	PointCloud(String funknown, String ffound, int width, int height) {
		this.width = width;
		this.height = height;
		StringBuffer sb = new StringBuffer();
		FingerPrint u = new FingerPrint(), f = new FingerPrint();
		u.read(funknown, true, sb);
		f.read(ffound, true, sb);
		double[] ru = new double[6], rf = new double[6];
		double[] iu = new double[9 * (u.keypoints.size() + 3)], jf = new double[9 * (f.keypoints.size() + 3)];
		u.toArray(ru, iu);
		f.toArray(rf, jf);
		MetaDataList m = I3S.sp.getMetaDataList();
		// Uses the matching settings of the open database's metadata list; paintComponent later
		// reads pairs.
		FingerPrint.compareTwo(3, m.getMaxAllowedDistance(), m.getMinRelativeDistance(), m.getMinRatioArea(), m.getMaxAllowedAngle(),
				m.getMinRatioRatio(), m.getMaxFillDiff(), ru, u.keypoints.size(), iu, rf, f.keypoints.size(), jf, pairs);
		unknown = normalise(ru, u);
		found = normalise(rf, f);
	}

	private static double[][] normalise(double[] r, FingerPrint fp) {
		// Writes each key point as x times a plus y times b, a and b being the vectors from the
		// first reference point to the second and third, and solves by Cramer's rule. E.g.
		// references (0,0), (10,0), (0,20) give det 200, and a key point at (5,10) maps to (0.5,
		// 0.5).
		double ax = r[2] - r[0], ay = r[3] - r[1], bx = r[4] - r[0], by = r[5] - r[1], det = ax * by - ay * bx;
		double[][] p = new double[fp.keypoints.size()][3];
		// Collinear reference points give no usable frame, so that print shows no key points.
		if (Math.abs(det) < 1e-9) return new double[0][3];
		for (int i = 0; i < p.length; i++) {
			Keypoint k = fp.keypoints.get(i);
			for (int c = 0; c < 2; c++) { // centre, then a point on the circle
				// With c = 1 the point half the key point's size to the right of the centre is
				// mapped; its distance from the mapped centre becomes the radius in the common
				// frame.
				double dx = k.x + c * k.size / 2 - r[0], dy = k.y - r[1];
				double x = (by * dx - bx * dy) / det, y = (-ay * dx + ax * dy) / det;
				if (c == 0) { p[i][0] = x; p[i][1] = y; }
				else p[i][2] = Math.hypot(x - p[i][0], y - p[i][1]);
			}
		}
		return p;
	}

	public void paintComponent(Graphics g1) {
		super.paintComponent(g1);
		Graphics2D g = (Graphics2D) g1;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The box starts as the unit square so the three reference squares always fit.
		double minx = 0, miny = 0, maxx = 1, maxy = 1;
		for (double[][] set : new double[][][] { unknown, found })
			for (double[] p : set) {
				minx = Math.min(minx, p[0]); miny = Math.min(miny, p[1]);
				maxx = Math.max(maxx, p[0]); maxy = Math.max(maxy, p[1]);
			}
		// Fits the box into the constructor's width and height less margins, not the panel's
		// current size. E.g. 660 x 480 with x from -0.5 to 1.5 and y from 0 to 1 gives s =
		// min(600/2, 400/1) = 300 and ox = 30 + 150 = 180; the top margin of 50 leaves room for
		// the caption at y = 25.
		double s = Math.min((width - 60) / (maxx - minx), (height - 80) / (maxy - miny));
		int ox = 30 - (int) (minx * s), oy = 50 - (int) (miny * s);
		int n = 0;
		g.setColor(new Color(0, 150, 0));
		// n ends as the number of lines drawn, which the caption reports as matching pairs.
		for (; n < pairs.length / 2 && pairs[n] >= 0; n++) {
			double[] a = unknown[pairs[n]], b = found[pairs[pairs.length / 2 + n]];
			g.drawLine(ox + (int) (a[0] * s), oy + (int) (a[1] * s), ox + (int) (b[0] * s), oy + (int) (b[1] * s));
		}
		Color[] col = { Color.red, Color.blue };
		double[][][] sets = { unknown, found };
		for (int k = 0; k < 2; k++) {
			g.setColor(col[k]);
			for (double[] p : sets[k]) {
				// At least 2 pixels so that tiny key points stay visible.
				int r = Math.max(2, (int) (p[2] * s));
				g.drawOval(ox + (int) (p[0] * s) - r, oy + (int) (p[1] * s) - r, 2 * r, 2 * r);
			}
		}
		g.setColor(Color.black);
		int[][] refs = { { 0, 0 }, { 1, 0 }, { 0, 1 } };
		for (int[] r : refs) g.fillRect(ox + (int) (r[0] * s) - 3, oy + (int) (r[1] * s) - 3, 7, 7);
		g.drawString("Unknown (red): " + unknown.length + " key points   Found (blue): " + found.length + " key points   Matching pairs: " + n, 30, 25);
	}
}
