/*
 * Previews the image selected in a file chooser: on each selection change it loads the file,
 * scales it to fit the accessory and repaints.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/** Accessory of the file chooser that shows a small preview of the selected image. */
class ImagePreview extends JComponent implements PropertyChangeListener {
	private Image thumb = null;

	ImagePreview(JFileChooser fc) {
		setPreferredSize(new Dimension(150, 100));
		fc.addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent e) {
		if (!JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName())) return;
		File f = (File) e.getNewValue();
		thumb = null;
		if (f != null && f.isFile()) {
			ImageIcon icon = new ImageIcon(f.getPath());
			// A width that is not positive means the file could not be read as an image. Wide
			// images are scaled to 140 pixels across and others to 90 high, with -1 keeping the
			// aspect ratio; for example, 300x200 becomes 140x93.
			if (icon.getIconWidth() > 0)
				thumb = icon.getIconWidth() > icon.getIconHeight() ? icon.getImage().getScaledInstance(140, -1, Image.SCALE_FAST)
						: icon.getImage().getScaledInstance(-1, 90, Image.SCALE_FAST);
		}
		repaint();
	}

	protected void paintComponent(Graphics g) {
		if (thumb != null) g.drawImage(thumb, 5, 5, this);
	}
}
