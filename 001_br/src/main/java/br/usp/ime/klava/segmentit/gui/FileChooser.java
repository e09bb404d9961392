package br.usp.ime.klava.segmentit.gui;

import br.usp.ime.klava.segmentit.formats.MarkerFormat;
import br.usp.ime.klava.segmentit.formats.ReadFormats;
import br.usp.ime.klava.segmentit.formats.WriteFormat;

import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * Manages the file chooser. Help user when importing and exporting files.
 */
public class FileChooser {

	/**
	 * One chooser is shared by every dialog. Its filters are swapped on each request.
	 */
	private static JFileChooser fileChooser;
	private static List<WriteFormat> writeFormats;
	private static ReadFormats readFormats;
	private static MarkerFormat markerFormat;

	/**
	 * Must run before filters are added. Otherwise filters from an earlier dialog would stay and
	 * add up.
	 */
	private static void resetFilters() {
		// first time
		if (fileChooser == null) {
			// make all image formats available
			fileChooser = new JFileChooser(".");
			// Only the filters added here are offered, with no "all files" entry.
			fileChooser.setAcceptAllFileFilterUsed(false);
			// kept to remove them at every call
			writeFormats = WriteFormat.getWriteFormatFilters();
			readFormats = new ReadFormats();
			markerFormat = new MarkerFormat();
		}
 
		// reset filters used and file name
		for (WriteFormat format : writeFormats)
			fileChooser.removeChoosableFileFilter(format);
		fileChooser.removeChoosableFileFilter(readFormats);
		fileChooser.removeChoosableFileFilter(markerFormat);
		// Clears the file name left over from the last dialog.
		fileChooser.setSelectedFile(new File(""));
	}

	/**
	 * All writable formats are offered when exporting.
	 */
	public static JFileChooser getWriteFormatsFileChooser() {
		resetFilters();
		for (WriteFormat format : writeFormats)
			fileChooser.addChoosableFileFilter(format);
		return fileChooser;
	}

	/**
	 * All formats are accepted when importing.
	 */
	public static JFileChooser getReadFormatsFileChooser() {
		resetFilters();
		fileChooser.addChoosableFileFilter(readFormats);
		return fileChooser;
	}

	public static JFileChooser getMarkerFormatFileChooser() {
		resetFilters();
		fileChooser.addChoosableFileFilter(markerFormat);
		return fileChooser;
	}

}
