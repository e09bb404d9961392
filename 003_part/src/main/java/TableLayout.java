/*
 * Layout manager that measures anew on every call: it reads the parent's components in order,
 * places component i in row i / cols and column i % cols, and sizes each column and row to the
 * largest preferred size in it. The parent's real size is ignored, so extra space stays empty at
 * the right and bottom.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays components out in rows of a fixed number of columns, each column as wide as its widest
 * component. The alignment ("C", "W", "NW", ...) places a component within its cell.
 */
class TableLayout implements LayoutManager {
	private int cols, hgap, vgap;
	private String align;

	TableLayout(int cols, String align, int hgap, int vgap) {
		this.cols = cols;
		this.align = align;
		this.hgap = hgap;
		this.vgap = vgap;
	}

	/**
	 * Components are read from the parent at each layout, so nothing needs to be kept here.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	private int[][] sizes(Container parent) {
		// Rows round up, e.g. 5 components in 2 columns give 3 rows, the last holding one
		// component.
		int n = parent.getComponentCount(), rows = (n + cols - 1) / cols;
		int[][] s = { new int[cols], new int[rows] };
		for (int i = 0; i < n; i++) {
			Dimension d = parent.getComponent(i).getPreferredSize();
			s[0][i % cols] = Math.max(s[0][i % cols], d.width);
			s[1][i / cols] = Math.max(s[1][i / cols], d.height);
		}
		return s;
	}

	public Dimension preferredLayoutSize(Container parent) {
		int[][] s = sizes(parent);
		Insets in = parent.getInsets();
		// A gap comes before the first column and after each one, and the same holds for rows.
		int w = in.left + in.right + hgap, h = in.top + in.bottom + vgap;
		for (int c : s[0]) w += c + hgap;
		for (int r : s[1]) h += r + vgap;
		return new Dimension(w, h);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		int[][] s = sizes(parent);
		Insets in = parent.getInsets();
		int y = in.top + vgap;
		for (int r = 0; r < s[1].length; r++) {
			int x = in.left + hgap;
			for (int c = 0; c < cols && r * cols + c < parent.getComponentCount(); c++) {
				Component comp = parent.getComponent(r * cols + c);
				Dimension d = comp.getPreferredSize();
				// A component keeps its preferred size, cut down to its cell.
				int w = Math.min(d.width, s[0][c]), h = Math.min(d.height, s[1][r]);
				// "W" puts it at the left, "E" at the right, anything else centres it, e.g. 60
				// wide in a 100 column gives dx 20; "N" and "S" work the same way vertically, so
				// "NW" is top left and "C" centred both ways.
				int dx = align.contains("W") ? 0 : align.contains("E") ? s[0][c] - w : (s[0][c] - w) / 2;
				int dy = align.contains("N") ? 0 : align.contains("S") ? s[1][r] - h : (s[1][r] - h) / 2;
				comp.setBounds(x + dx, y + dy, w, h);
				x += s[0][c] + hgap;
			}
			y += s[1][r] + vgap;
		}
	}
}
