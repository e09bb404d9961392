/*
 * Holds a fingerprint's key points in order. They are filled from the native extraction's arrays
 * or from a stream, written back in the same layout, and drawn on the image. The stream holds the
 * count and the feature count, then for each point x, y and size as doubles followed by its
 * features as floats.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** The key points of a fingerprint. */
class Keypoints {
	static final int NR_FEATURES = 128;
	private ArrayList<Keypoint> list = new ArrayList<Keypoint>();

	Keypoints copy() {
		Keypoints k = new Keypoints();
		for (Keypoint p : list) k.list.add(p.copy());
		return k;
	}

	Keypoint get(int i) {
		return list.get(i);
	}

	int size() {
		return list.size();
	}

	void clear() {
		list.clear();
	}

	/**
	 * Compares squared distances, which keeps the order without a square root. On an empty list
	 * nothing is removed, and on a tie the first point wins.
	 */
	void removeNearest(double x, double y) {
		int best = -1;
		double d = Double.MAX_VALUE;
		for (int i = 0; i < list.size(); i++) {
			double e = (list.get(i).x - x) * (list.get(i).x - x) + (list.get(i).y - y) * (list.get(i).y - y);
			if (e < d) {
				d = e;
				best = i;
			}
		}
		if (best >= 0) list.remove(best);
	}

	/**
	 * Takes the key points found by the native extraction: entries until the first size that is
	 * not positive, coordinates relative to (offx,offy), NR_FEATURES features per key point.
	 */
	void fromArray(float[] keySize, float[] keyx, float[] keyy, float[] features, int offx, int offy) {
		list.clear();
		// Example: sizes 5, 3, 0 give two points with features 0 to 127 and 128 to 255. The loop
		// also stops early if the feature array runs short.
		for (int i = 0; i < keySize.length && keySize[i] > 0 && (i + 1) * NR_FEATURES <= features.length; i++) {
			float[] d = new float[NR_FEATURES];
			System.arraycopy(features, i * NR_FEATURES, d, 0, NR_FEATURES);
			list.add(new Keypoint(keyx[i] + offx, keyy[i] + offy, keySize[i], d));
		}
	}

	void read(DataInputStream in, int version, StringBuffer msg) throws IOException {
		list.clear();
		int n = in.readInt(), nf = in.readInt();
		// Checked before any array is sized from these numbers.
		if (n < 0 || nf < 1 || nf > 4096) {
			msg.append("Corrupt key point data.");
			throw new IOException("Corrupt key point data");
		}
		for (int i = 0; i < n; i++) {
			double x = in.readDouble(), y = in.readDouble(), s = in.readDouble();
			float[] d = new float[nf];
			for (int j = 0; j < nf; j++) d[j] = in.readFloat();
			list.add(new Keypoint(x, y, s, d));
		}
	}

	void write(DataOutputStream out, StringBuffer msg) throws IOException {
		out.writeInt(list.size());
		// A single feature count is written for all points, taken from the first, because read
		// applies one count to every point. An empty list writes NR_FEATURES.
		out.writeInt(list.size() > 0 ? list.get(0).descriptor.length : NR_FEATURES);
		for (Keypoint k : list) {
			out.writeDouble(k.x);
			out.writeDouble(k.y);
			out.writeDouble(k.size);
			for (float f : k.descriptor) out.writeFloat(f);
		}
	}

	/** Circles in the circle colour with their centres in the centre colour. */
	void paint(Graphics2D g, double zoom, int offx, int offy, int screenDpi) {
		Color circle = new Color(I3S_Prefs.getCircleRed(), I3S_Prefs.getCircleGreen(), I3S_Prefs.getCircleBlue());
		Color center = new Color(I3S_Prefs.getCenterRed(), I3S_Prefs.getCenterGreen(), I3S_Prefs.getCenterBlue());
		for (Keypoint k : list) {
			// Image coordinates are scaled by the zoom and shifted by the offset; the radius is
			// half the zoomed size.
			int cx = (int) (k.x * zoom) + offx, cy = (int) (k.y * zoom) + offy, r = (int) (k.size * zoom / 2);
			g.setColor(circle);
			g.drawOval(cx - r, cy - r, 2 * r, 2 * r);
			g.setColor(center);
			g.fillOval(cx - 2, cy - 2, 4, 4);
		}
	}
}
