import java.io.File;

import javax.swing.filechooser.FileFilter;

/** File chooser filter for batch result files (*.csv). */
class CsvFilter extends FileFilter {
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".csv");
	}

	public String getDescription() {
		return "Batch results (*.csv)";
	}
}
