/** Small file name helpers. */
class Utils {
	/** The path without its extension: "dir/a.jpg" gives "dir/a". */
	static String getBase(String path) {
		int dot = path.lastIndexOf('.');
		int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return dot > sep ? path.substring(0, dot) : path;
	}
}
