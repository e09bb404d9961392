import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Line2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Region of interest: a polygon of image points. It is final once the user clicks near its start
 * point again.
 */
class Roi {
	static final double CLOSE_DIST = 10;
	private ArrayList<Point2D> pts = new ArrayList<Point2D>();
	private boolean fin = false;

	Roi copy() {
		Roi r = new Roi();
		for (Point2D p : pts) r.pts.add(new Point2D(p.x, p.y));
		r.fin = fin;
		return r;
	}

	/** Adds a corner, or closes the polygon when p lies near the first of at least three corners. */
	void add(Point2D p) {
		if (fin) return;
		if (pts.size() >= 3 && pts.get(0).dist(p.x, p.y) < CLOSE_DIST) fin = true;
		else pts.add(p);
	}

	void removeLast() {
		if (pts.size() > 0) pts.remove(pts.size() - 1);
		fin = false;
	}

	void clear() {
		pts.clear();
		fin = false;
	}

	int size() {
		return pts.size();
	}

	boolean isFinal() {
		return fin;
	}

	private Polygon polygon(int offx, int offy) {
		Polygon p = new Polygon();
		for (Point2D q : pts) p.addPoint((int) Math.round(q.x) - offx, (int) Math.round(q.y) - offy);
		return p;
	}

	boolean inside(Point2D p) {
		return polygon(0, 0).contains(p.x, p.y);
	}

	/**
	 * bbox = {x, y, width, height} of the polygon widened by margin on each side and kept within
	 * (minx,miny)-(maxx,maxy).
	 */
	void boundingbox(int minx, int miny, int maxx, int maxy, int margin, int[] bbox) {
		double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -1, y1 = -1;
		for (Point2D q : pts) {
			x0 = Math.min(x0, q.x);
			y0 = Math.min(y0, q.y);
			x1 = Math.max(x1, q.x);
			y1 = Math.max(y1, q.y);
		}
		bbox[0] = Math.max(minx, (int) x0 - margin);
		bbox[1] = Math.max(miny, (int) y0 - margin);
		bbox[2] = Math.min(maxx, (int) x1 + margin) - bbox[0] + 1;
		bbox[3] = Math.min(maxy, (int) y1 + margin) - bbox[1] + 1;
	}

	/** Corners relative to (offx,offy); the last entry repeats the first so the polygon is closed. */
	void toArray(float[] xs, float[] ys, int offx, int offy) {
		for (int i = 0; i <= pts.size(); i++) {
			Point2D q = pts.get(i % pts.size());
			xs[i] = (float) (q.x - offx);
			ys[i] = (float) (q.y - offy);
		}
	}

	/** Sets every pixel inside the polygon of a w x h image to col. */
	void fillPolygon(int[] pix, int w, int h, int col) {
		Polygon p = polygon(0, 0);
		java.awt.Rectangle b = p.getBounds().intersection(new java.awt.Rectangle(0, 0, w, h));
		for (int y = b.y; y < b.y + b.height; y++)
			for (int x = b.x; x < b.x + b.width; x++)
				if (p.contains(x + 0.5, y + 0.5)) pix[y * w + x] = col;
	}

	void paint(Graphics2D g, double zoom, int offx, int offy) {
		g.setColor(new Color(I3S_Prefs.getRegionRed(), I3S_Prefs.getRegionGreen(), I3S_Prefs.getRegionBlue()));
		g.setStroke(new BasicStroke((float) (1 + 0.5 * I3S_Prefs.getLineWidth())));
		int n = pts.size();
		for (int i = 0; i < n; i++) {
			if (i == n - 1 && !fin) break;
			Point2D a = pts.get(i), b = pts.get((i + 1) % n);
			g.draw(new Line2D.Double(a.x * zoom + offx, a.y * zoom + offy, b.x * zoom + offx, b.y * zoom + offy));
		}
		for (Point2D a : pts) g.drawRect((int) (a.x * zoom) + offx - 2, (int) (a.y * zoom) + offy - 2, 4, 4);
	}

	void read(DataInputStream in, StringBuffer msg) throws IOException {
		clear();
		int n = in.readInt();
		if (n < 0) {
			msg.append("Corrupt region of interest.");
			throw new IOException("Corrupt region of interest");
		}
		for (int i = 0; i < n; i++) pts.add(new Point2D(in.readDouble(), in.readDouble()));
		fin = in.readBoolean();
	}

	void write(DataOutputStream out, StringBuffer msg) throws IOException {
		out.writeInt(pts.size());
		for (Point2D q : pts) {
			out.writeDouble(q.x);
			out.writeDouble(q.y);
		}
		out.writeBoolean(fin);
	}
}
