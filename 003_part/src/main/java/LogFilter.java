import java.io.File;
import java.io.FileFilter;

/** Accepts the error log files (*.log). */
class LogFilter implements FileFilter {
	public boolean accept(File f) {
		return f.isFile() && f.getName().toLowerCase().endsWith(".log");
	}
}
