/*
 * Remembers the last directory used, across runs, in a file under the system temp directory.
 * savePath writes a directory, or the parent of a file; getSavedPath reads the first line back and
 * falls back to "." when the file is missing, empty or unreadable.
 */
package br.usp.ime.klava.segmentit.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
	private static final String LAST_DIR_FILENAME = new StringBuilder().append(System.getProperty("java.io.tmpdir"))
			.append(File.separator).append("SegmentIt_lastDir.tmp").toString();

	public static void savePath(File file) {
		if (!file.isDirectory())
			file = file.getParentFile();
		// Write errors are dropped, so the earlier saved value, if any, stays in place.
		try (FileWriter writer = new FileWriter(new File(LAST_DIR_FILENAME))) {
			writer.write(file.getAbsolutePath());
		} catch (IOException e1) {
		}
	}

	public static String getSavedPath() {
		String path = ".";
		try (BufferedReader reader = new BufferedReader(new FileReader(new File(LAST_DIR_FILENAME)))) {
			path = reader.readLine();
			if (path == null || path.isEmpty())
				path = ".";
		} catch (IOException e) {
			path = ".";
		}
		return path;
	}
}
