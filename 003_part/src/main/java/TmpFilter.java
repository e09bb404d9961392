import java.io.File;
import java.io.FileFilter;

/** Accepts the temporary update files (*.tmp). */
class TmpFilter implements FileFilter {
	public boolean accept(File f) {
		return f.isFile() && f.getName().endsWith(".tmp");
	}
}
