package br.usp.ime.coed.utils;

import java.io.File;

/**
 * File name helpers for the Coed (.gen) and EGene (.cnf) files.
 */
public class CoedFiles {

	/**
	 * Returns the file's extension in lower case (the text after the last dot of its name), or
	 * null when the name has no extension.
	 */
	public static String getExtension(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');

		if (dot > 0 && dot < name.length() - 1)
			return name.substring(dot + 1).toLowerCase();
		return null;
	}
}
