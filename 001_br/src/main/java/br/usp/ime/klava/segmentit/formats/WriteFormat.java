package br.usp.ime.klava.segmentit.formats;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Supported image files to save.
 */
public class WriteFormat extends FileFilter {

	private String extension; // format label (e.g. png)

	/**
	 * Private: instances come only from getWriteFormatFilters, one per writable format.
	 */
	private WriteFormat(String extension) {
		this.extension = extension;
	}

	/**
	 * Retrieves all supported formats as a new instance.
	 */
	public static List<WriteFormat> getWriteFormatFilters() {
		// Every call builds new filter objects. FileChooser keeps one list so it can remove the
		// same objects later.
		ArrayList<WriteFormat> formats = new ArrayList<WriteFormat>();
		for (String format : ImageFileFormats.getWriteFormats()) {
			formats.add(new WriteFormat(format));
		}
		return formats;
	}

	/**
	 * Returns the file extension.
	 */
	public String getExtension() {
		return extension;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}

		String extension = ImageFileFormats.getExtension(file);
		if (extension != null) {
			// Both sides are lower case, so this compare needs no case folding.
			return this.extension.equals(extension);
		}

		return false;
	}

	@Override
	public String getDescription() {
		return "*." + extension;
	}

}
