package br.usp.ime.klava.segmentit.formats;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Supported markers files.
 * 
 * @see #PNG
 */
public class MarkerFormat extends FileFilter {

	/**
	 * Supported format: <code>png</code> (lossless).
	 */
	private static final String PNG = "png";

	@Override
	public boolean accept(File file) {
		// Directories are accepted so the user can still browse through folders.
		if (file.isDirectory()) {
			return true;
		}

		// The extension comes back lower cased, so "A.PNG" is accepted too.
		String extension = ImageFileFormats.getExtension(file);
		if (extension != null) {
			return extension.equals(PNG);
		}

		return false;
	}

	/**
	 * Default extension is always png.
	 */
	public String getExtension() {
		return PNG;
	}

	@Override
	public String getDescription() {
		return "*." + PNG;
	}

}
