/**
 * Decrypts a downloaded update file. The update files are encrypted and no key is known, so no
 * file is decoded: every call reports through errors that the file cannot be decrypted.
 */
public class FileDecryptor {
	public static boolean decrypt(String encFile, StringBuffer errors) {
		errors.append("The update file " + encFile + " cannot be decrypted: no decryption key is available.");
		return false;
	}
}
