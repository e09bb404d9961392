import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D.Double;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JScrollPane;

/**
 * Test photos drawn in code: a plain body with dark spots placed by the individual's number, seen
 * a little shifted, turned and scaled per photo; and an annotated fingerprint made of each
 * through I3SPanel as the user would (reference points, region, marks, segmentation).
 */
class Animals {
	static final double[][] REFS = { { 60, 150 }, { 340, 150 }, { 200, 80 } };
	static final double[][] ROI = { { 60, 150 }, { 125, 92 }, { 275, 92 }, { 340, 150 }, { 275, 208 }, { 125, 208 } };

	static double[][] spots(int individual) {
		Random r = new Random(1000 + individual);
		double[][] s = new double[14][];
		for (int i = 0; i < s.length; i++) {
			double a = r.nextDouble() * 2 * Math.PI, d = Math.sqrt(r.nextDouble()) * 0.8;
			s[i] = new double[] { 200 + 130 * d * Math.cos(a), 150 + 62 * d * Math.sin(a), 5 + r.nextInt(6) };
		}
		return s;
	}

	static double turn; // degrees the next photos are turned by, besides their own small turn

	static AffineTransform view(int photo) {
		AffineTransform t = new AffineTransform();
		t.translate(30 + 7 * photo, 20 - 5 * photo);
		t.rotate(0.04 * (photo - 1) + Math.toRadians(turn), 200, 150);
		t.scale(1 - 0.05 * photo, 1 - 0.04 * photo);
		return t;
	}

	/** Draws the photo of the individual into file (a .jpg). */
	static void draw(int individual, int photo, File file) throws Exception {
		BufferedImage img = new BufferedImage(460, 340, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(70, 140, 70));
		g.fillRect(0, 0, 460, 340);
		g.setTransform(view(photo));
		g.setColor(new Color(205, 175, 120));
		g.fill(new Ellipse2D.Double(50, 80, 300, 140));
		g.setColor(new Color(45, 35, 25));
		for (double[] s : spots(individual)) g.fill(new Ellipse2D.Double(s[0] - s[2], s[1] - s[2], 2 * s[2], 2 * s[2]));
		g.dispose();
		file.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", file);
	}

	static Double at(int photo, double x, double y) {
		return (Double) view(photo).transform(new Double(x, y), null);
	}

	/** Sets up the static parts of I3S that the panel and the database use, without a window. */
	static void startI3S(File dbDir) throws Exception {
		MetaDataList m = new MetaDataList();
		m.databaseName = "spots";
		m.databaseType = "drawn animals";
		new MetaDataXML(new File(dbDir, "metadata.xml").getPath()).write(m);
		I3S.sp = new I3SPanel(dbDir.getPath());
		I3S.pane = new JScrollPane(I3S.sp);
		I3S.pane.getViewport().setExtentSize(new java.awt.Dimension(800, 600));
		I3SToolbar tb = new I3SToolbar();
		tb.createToolBar();
		Field f = I3S.class.getDeclaredField("toolbar");
		f.setAccessible(true);
		f.set(null, tb);
		I3S.db = new Database(dbDir.getPath(), false);
	}

	/** Annotates the open photo as the user does, segments it and saves the fingerprint. */
	static void annotate(int individual, int photo, String image) {
		StringBuffer sb = new StringBuffer();
		if (!I3S.sp.updateImage(image, sb)) throw new AssertionError(sb.toString());
		FingerPrint fp = I3S.sp.getFingerPrint();
		for (double[] r : REFS) fp.refSet((int) at(photo, r[0], r[1]).x, (int) at(photo, r[0], r[1]).y);
		for (double[] p : ROI) fp.roi.add(new Point2D(at(photo, p[0], p[1]).x, at(photo, p[0], p[1]).y));
		fp.roi.add(new Point2D(at(photo, ROI[0][0], ROI[0][1]).x, at(photo, ROI[0][0], ROI[0][1]).y));
		double[][] s = spots(individual);
		for (int i = 0; i < 3; i++) fp.seg.addForegroundPix(at(photo, s[i][0], s[i][1]).x, at(photo, s[i][0], s[i][1]).y);
		double[][] body = { { 200, 95 }, { 200, 205 }, { 80, 150 }, { 320, 150 } };
		for (double[] b : body) fp.seg.addBackgroundPix(at(photo, b[0], b[1]).x, at(photo, b[0], b[1]).y);
		if (!I3S.sp.segmentROI() || !I3S.sp.writeFingerprint(sb)) throw new AssertionError(sb.toString());
	}

	/** A worker for database jobs run straight from a test. */
	static MySwingWorker worker() {
		return new MySwingWorker() {
			protected Void doInBackground() {
				return null;
			}
		};
	}
}
