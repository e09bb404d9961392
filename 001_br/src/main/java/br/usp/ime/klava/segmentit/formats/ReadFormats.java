/*
 * Swing file filter that shows directories, plus files whose lowercase extension is in the
 * ImageFileFormats read list; its description lists every readable extension.
 */
package br.usp.ime.klava.segmentit.formats;

import br.usp.ime.klava.segmentit.util.Messages;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * All formats that can be read.
 */
public class ReadFormats extends FileFilter {

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		String extension = ImageFileFormats.getExtension(file);
		if (extension != null) {
			return ImageFileFormats.getReadFormats().contains(extension);
		}
		return false;
	}

	@Override
	public String getDescription() {
		String description = Messages.getSupportedFormats() + " (";
		for (String name : ImageFileFormats.getReadFormats()) {
			description += "*." + name + ", ";
		}
		// Trims the ", " left after the last name, so "(*.bmp, *.png, " becomes "(*.bmp, *.png".
		description = description.substring(0, description.length() - 2);
		description += ")";
		return description;
	}

}
