import java.io.File;

import javax.swing.filechooser.FileFilter;

/** File chooser filter for the images I3S can annotate; thumbnails are left out. */
class ImageFilter extends FileFilter {
	public boolean accept(File f) {
		if (f.isDirectory()) return true;
		String n = f.getName().toLowerCase();
		return (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".gif")) && !Utils.getBase(n).endsWith("_thmb");
	}

	public String getDescription() {
		return "Images (*.jpg, *.jpeg, *.gif)";
	}
}
