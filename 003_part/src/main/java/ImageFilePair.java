/*
 * Maps between an image file and the ".fgp" and "_thmb" thumbnail files that share its base name
 * in the same directory, and renames or copies them as a group. Lookups that start from a ".fgp"
 * path test the disk for each accepted image extension in a fixed order, ".jpg", ".jpeg", ".gif"
 * and then their uppercase forms, and return the first one found. Failures add a message to a
 * StringBuffer the caller passes in and return null or false instead of throwing. Splitting a path
 * accepts both '/' and '\\' as separators.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

class ImageFilePair {

	String path = null;
	String ext = null;

	/**
	 * Swaps the trailing ".fgp" for each candidate extension in turn; for example, "/d/x.fgp"
	 * becomes "/d/x.jpg" if that file exists. errorsB is used only when no candidate exists, and
	 * it must then be non-null.
	 */
	public static String getImageFilePath(String fgpFilePath, StringBuffer errorsB) {
		if (fgpFilePath == null) return(null);
		if (exists(fgpFilePath, ".jpg")) return(fgpFilePath.replaceAll("\\.fgp$", ".jpg"));
		if (exists(fgpFilePath, ".jpeg")) return(fgpFilePath.replaceAll("\\.fgp$", ".jpeg"));
		if (exists(fgpFilePath, ".gif")) return(fgpFilePath.replaceAll("\\.fgp$", ".gif"));
		if (exists(fgpFilePath, ".JPG")) return(fgpFilePath.replaceAll("\\.fgp$", ".JPG"));
		if (exists(fgpFilePath, ".JPEG")) return(fgpFilePath.replaceAll("\\.fgp$", ".JPEG"));
		if (exists(fgpFilePath, ".GIF")) return(fgpFilePath.replaceAll("\\.fgp$", ".GIF"));
		errorsB.append("Could not find a corresponding image file for " + fgpFilePath);
		return(null);
	}

	/**
	 * Tests the same six extensions as getImageFilePath, each with "_thmb" put in front of it.
	 */
	public static String getImageFilePathThumb(String fgpFilePath, StringBuffer errorsB) {
		if (fgpFilePath == null) return(null);
		if (exists(fgpFilePath, "_thmb.jpg")) return(fgpFilePath.replaceAll("\\.fgp$", "_thmb.jpg"));
		if (exists(fgpFilePath, "_thmb.jpeg")) return(fgpFilePath.replaceAll("\\.fgp$", "_thmb.jpeg"));
		if (exists(fgpFilePath, "_thmb.gif")) return(fgpFilePath.replaceAll("\\.fgp$", "_thmb.gif"));
		if (exists(fgpFilePath, "_thmb.JPG")) return(fgpFilePath.replaceAll("\\.fgp$", "_thmb.JPG"));
		if (exists(fgpFilePath, "_thmb.JPEG")) return(fgpFilePath.replaceAll("\\.fgp$", "_thmb.JPEG"));
		if (exists(fgpFilePath, "_thmb.GIF")) return(fgpFilePath.replaceAll("\\.fgp$", "_thmb.GIF"));
		errorsB.append("Could not find a corresponding thumbnail image file for " + fgpFilePath);
		return(null);
	}

	/**
	 * Drops everything from the last '.' onwards, so "/d/x.jpg" becomes "/d/x.fgp". A path with no
	 * '.' makes substring throw StringIndexOutOfBoundsException.
	 */
	public static String getFgpFilePath(String imgFilePath) {
		if (imgFilePath == null) return(null);
		return(imgFilePath.substring(0, imgFilePath.lastIndexOf('.')) + ".fgp");
	}

	/**
	 * Always builds "_thmb.jpg", whatever the image's own extension is, so "/d/x.GIF" gives
	 * "/d/x_thmb.jpg".
	 */
	public static String getThmbFilePath(String imgFilePath) {
		if (imgFilePath == null) return(null);
		return(imgFilePath.substring(0, imgFilePath.lastIndexOf('.')) + "_thmb.jpg");
	}

	/**
	 * Passes a new buffer that is then thrown away, so the lookup's error message is lost. It also
	 * returns null when the image path has no separator, even if the image was found.
	 */
	public static String getImageFileName(String fgpFilePath) {
		String imageFilePath = getImageFilePath(fgpFilePath, new StringBuffer());
		if (imageFilePath == null) return(null);
		// first look if we have a slash or a backslash
		int firstpos = -1;
		firstpos = imageFilePath.lastIndexOf('/');
		// Keeps whichever separator comes later in the path, so mixed forms such as
		// "C:\\a/b\\c.jpg" split at the last '\\'.
		if (firstpos < imageFilePath.lastIndexOf('\\')) firstpos = imageFilePath.lastIndexOf('\\');
		if (firstpos == -1) return(null);
		return(imageFilePath.substring(firstpos + 1, imageFilePath.length()));
	}

	public static String getImageFileExtension(String fgpFilePath, StringBuffer errorsB) {
		if (fgpFilePath == null) return(null);
		if (exists(fgpFilePath, ".jpg")) return(new String(".jpg"));
		if (exists(fgpFilePath, ".jpeg")) return(new String(".jpeg"));
		if (exists(fgpFilePath, ".gif")) return(new String(".gif"));
		if (exists(fgpFilePath, ".JPG")) return(new String(".JPG"));
		if (exists(fgpFilePath, ".JPEG")) return(new String(".JPEG"));
		if (exists(fgpFilePath, ".GIF")) return(new String(".GIF"));
		errorsB.append("Could not find a corresponding image file for " + fgpFilePath);
		return(null);
	}

	/**
	 * Keeps the trailing separator, so "/d/x.jpg" gives "/d/". This lets callers append a file
	 * name directly, as renameBoth does. The result is null when there is no separator.
	 */
	public static String getDirectory(String filePath) {
		if (filePath == null) return(null);
		// first look if we have a slash or a backslash
		int firstpos = -1;
		firstpos = filePath.lastIndexOf('/');
		if (firstpos < filePath.lastIndexOf('\\')) firstpos = filePath.lastIndexOf('\\');
		if (firstpos == -1) return(null);
		return(filePath.substring(0, firstpos+1));
	}

	/**
	 * Cuts the path at its last separator, then returns the part after the separator before that.
	 * For example, "/a/b/x.jpg" gives "b", and "b/x.jpg" gives "b" because the second search finds
	 * no separator.
	 */
	public static String getLastDirectory(String filePath) {
		if (filePath == null) return(null);
		// first look if we have a slash or a backslash
		int firstpos = -1;
		firstpos = filePath.lastIndexOf('/');
		if (firstpos < filePath.lastIndexOf('\\')) firstpos = filePath.lastIndexOf('\\');
		if (firstpos == -1) return(null);
		String dirPath = filePath.substring(0, firstpos);
		// and then again, we need the last directory
		int lastpos = -1;
		lastpos = dirPath.lastIndexOf('/');
		if (lastpos < dirPath.lastIndexOf('\\')) lastpos = dirPath.lastIndexOf('\\');
		if (lastpos == -1) return(dirPath);
		return(dirPath.substring(lastpos+1));
	}

	/**
	 * Renames the image, then the optional thumbnail, then the ".fgp", keeping each one in the
	 * same directory. newName must contain a '.', which marks where the companion suffixes are
	 * added.
	 */
	public static boolean renameBoth(String filePath, String newName, StringBuffer errorsB) {
		File oldFile = new File(filePath);
		File newFile = new File(getDirectory(filePath) + newName);
		if (!oldFile.renameTo(newFile)) {
			errorsB.append("Renaming " + filePath +
					" failed, a file with the new name possibly already exists. Nothing has changed.");
			return(false);
		}
		// also a thumbnail file should come with the new name:
		File oldTmbFile = new File(getThmbFilePath(filePath));
		File newThmFile = new File(getDirectory(filePath) + newName.substring(0, newName.lastIndexOf('.')) + "_thmb.jpg");		
		// A missing or unrenamable thumbnail never fails the operation; if the rename fails, the
		// old thumbnail is deleted instead of being left under the old name.
		if (oldTmbFile.exists()) {
			if (!oldTmbFile.renameTo(newThmFile)) {
				// if the rename fails, the old thumbnail is deleted
				oldTmbFile.delete();					
			}
		}
		File oldFgpFile = new File(getFgpFilePath(filePath));
		File newFgpFile = new File(getDirectory(filePath) + newName.substring(0, newName.lastIndexOf('.')) + ".fgp");
		// If the ".fgp" rename fails, the image is renamed back to its old name so the image and
		// ".fgp" still match. A thumbnail that was already renamed stays under the new name.
		if (!oldFgpFile.renameTo(newFgpFile)) {			
			newFile.renameTo(oldFile);
			errorsB.append("Renaming " + getFgpFilePath(filePath) +
					" failed, a file with the new name possibly already exists.");
			return(false);
		}
		return(true);
	}

	// returns true on success, otherwise adds a message to errorsB and returns false
	public static boolean copyBoth(String filePath, String destDirPath, String newName, StringBuffer errorsB) {
		// The destination ".fgp" name comes from newName, so copying "/s/x.jpg" with newName
		// "y.jpg" produces destDirPath/y.jpg and destDirPath/y.fgp.
		if (!copyFile(filePath, destDirPath + File.separator + newName, errorsB)) return(false);
		if (!copyFile(getFgpFilePath(filePath), destDirPath + File.separator + getFgpFilePath(newName), errorsB)) {
			// if the .fgp could not be copied, we (try to) remove the img file again
			new File(destDirPath + File.separator + newName).delete();
			errorsB.append("The corresponding image file has been deleted as well.");
			return(false);
		}
		return(true);
	}

	/**
	 * Drops leading path parts and puts "..." in front so the result fits in maxLength. For
	 * example, "/aa/bb/cc.jpg" with maxLength 10 moves firstpos to 0, 3 and then 6, where 13 - 6 =
	 * 7 is no more than 7, and the result is ".../cc.jpg".
	 */
	public static String shortenFileName(String fileName, int maxLength) {
		if (fileName == null) return(null);
		if (fileName.length() <= maxLength) return(fileName);
		int firstpos = -1;
		while ((fileName.length() - firstpos) > (maxLength-3)) {
			int pos2 = -1;
			pos2 = fileName.indexOf('/', firstpos+1);
			// Of the next '/' and the next '\\', this takes the later one; when one of them is
			// missing (-1), the one that is present is kept.
			if (pos2 < fileName.indexOf('\\', firstpos+1)) pos2 = fileName.indexOf('\\', firstpos+1);
			if (pos2 == -1) break;
			else firstpos = pos2;
		}
		// but if the remaining part of the filepath is again still too long (because there are
		// no separators anymore); we just take the end of the String.
		if ((fileName.length() - firstpos) > (maxLength-3)) firstpos = Math.min(fileName.length(), fileName.length() - maxLength + 3);
		// With no separators left, only the last maxLength - 3 characters are kept. For example,
		// "abcdefghij" with maxLength 8 gives firstpos = 10 - 8 + 3 = 5, and the result is
		// "...fghij".
		return(new String("...") + fileName.substring(firstpos));
	}

	/* *****************************
	 *        Utilities            *
	 * *****************************/

	// returns true on success, otherwise adds a message to errorsB and returns false
	public static boolean copyFile(String oldFilePath, String newFilePath, StringBuffer errorsB) {
		File oldFile = new File(oldFilePath);
		// The copy refuses to overwrite an existing target and reads the whole source into memory
		// before writing anything.
		if (!oldFile.isFile() || !oldFile.canRead()) {
			errorsB.append("A problem occurred when trying to read " + oldFilePath);
			return(false);
		}
		File newFile = new File(newFilePath);
		if (newFile.exists()) {
			errorsB.append(newFilePath + " already exists. Cannot overwrite");
			return(false);
		}
		// The file length is cast to int, so lengths above Integer.MAX_VALUE do not fit the buffer
		// size computed here.
		int theLength = (int)oldFile.length();
		byte [] theFile = new byte[theLength];
		if (!readFile(oldFilePath, theFile, theLength)) {
			errorsB.append("A problem occurred when trying to read " + oldFilePath);
			return(false);
		}
		// otherwise we write the file again...
		if (!writeFile(newFilePath, theFile, theLength)) {
			errorsB.append("A problem occurred when trying to write " + newFilePath);
			return(false);
		}
		return(true);		
	}

	/**
	 * Returns false on any exception and closes the stream if it was opened; on success it closes
	 * the stream itself.
	 */
	private static boolean writeFile(String fileName, byte [] buffer, int bufLength) {
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new FileOutputStream(fileName));
			out.write(buffer, 0, bufLength);
			out.close();
		} catch (Exception e) {
			try { if (out != null) out.close(); } catch (Exception e2) { }
			return(false);
		}
		return(true);
	}

	/**
	 * Makes one read call into buffer and returns false only if an exception is thrown; the number
	 * of bytes actually read is not checked.
	 */
	private static boolean readFile(String fileName, byte [] buffer, int bufLength) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(fileName));
			in.read(buffer, 0, bufLength);
			in.close();
		} catch (Exception e) {
			try { if (in != null) in.close(); } catch (Exception e2) { }
			return(false);
		}
		return(true);
	}

	/* *****************************
	 *      Private Utilities      *
	 * *****************************/

	private static boolean exists(String fgpFileName, String ext) {
		// If the name does not end in ".fgp", the pattern matches nothing, and the unchanged path
		// is tested instead.
		File theFile = new File(fgpFileName.replaceAll("\\.fgp$", ext));
		return(theFile.exists());
	}

}
