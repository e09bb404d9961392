import java.io.File;

import javax.swing.filechooser.FileView;

/** Tells in the file chooser which images already have a fingerprint. */
class ImageFileView extends FileView {
	public String getTypeDescription(File f) {
		if (f.isDirectory()) return null;
		return new File(ImageFilePair.getFgpFilePath(f.getPath())).exists() ? "Image with fingerprint" : "Image";
	}
}
