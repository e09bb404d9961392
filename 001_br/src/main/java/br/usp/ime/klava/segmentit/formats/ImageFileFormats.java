package br.usp.ime.klava.segmentit.formats;

import br.usp.ime.klava.segmentit.util.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Manages which image formats are supported by this software.
 * 
 * @see ImageIO
 */
public class ImageFileFormats {
	/**
	 * Both lists are filled lazily on first use and then cached for the life of the program.
	 */
	private static List<String> readFormats;
	private static List<String> writeFormats;

	/**
	 * Tries to extract the file extension.
	 * 
	 * @return Returns the extension if it succeeds, <code>null</code> otherwise
	 */
	public static String getExtension(File file) {
		String extension = null;
		String name = file.getName();

		// index > 0 rejects names that start with the only dot, such as ".png". The upper bound
		// rejects a trailing dot, such as "photo.". "photo.PNG" gives "png".
		int index = name.lastIndexOf('.');
		if (index > 0 && index < name.length() - 1)
			extension = name.substring(index + 1).toLowerCase();

		return extension;
	}

	/**
	 * Gathers the available image formats.
	 */
	public static String getSupportedFormats() {
		String formats = Messages.getReadFormats() + ":";
		for (String name : ImageFileFormats.getReadFormats())
			formats += "\n- " + name;
		formats += "\n\n" + Messages.getWriteFormats() + ":";
		for (String name : ImageFileFormats.getWriteFormats())
			formats += "\n- " + name;
		formats += "\n\n" + Messages.getMarkersFormat() + ":";
		formats += "\n- png";
		return formats;
	}

	/**
	 * Filters formats that can be read.
	 */
	public static List<String> getReadFormats() {
		// Returns the cached list itself, so a change made by a caller is seen by every later
		// call.
		if (readFormats == null) {
			String[] formatNames = ImageIO.getReaderFormatNames();
			readFormats = format(formatNames);
		}
		return readFormats;
	}

	/**
	 * Filters formats that can be written.
	 */
	public static List<String> getWriteFormats() {
		if (writeFormats == null) {
			String[] formatNames = ImageIO.getWriterFormatNames();
			writeFormats = format(formatNames);
		}
		return writeFormats;
	}

	/**
	 * Verifies if a image format can be written.
	 */
	public static boolean isWriteFormatSupported(final String format) {
		// The list holds only lower case names, so the argument is lowered to match "PNG" as well
		// as "png".
		return getWriteFormats().contains(format.toLowerCase());
	}

	/**
	 * Lowers, removes duplicates and sorts the format names, then drops "wbmp". For example
	 * {"JPG", "jpg", "png"} gives [jpg, png].
	 */
	private static List<String> format(final String[] formatNames) {
		Set<String> set = new HashSet<String>();
		for (String formatName : formatNames)
			set.add(formatName.toLowerCase());
		List<String> list = new ArrayList<String>();
		for (Object format : set.toArray())
			list.add((String) format);
		Collections.sort(list);
		list.remove("wbmp");
		return list;
	}

}
