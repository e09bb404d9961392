/*
 * Opens a log whose name carries its creation time. If opening fails, the writer stays null and
 * every write and close is skipped.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/** A text log named prefix + date and time + extension; its folder is made when missing. */
class LogFile {
	private String fileName;
	private PrintWriter out;

	LogFile(String prefix, String ext) {
		fileName = prefix + dateAndTime() + ext;
		try {
			// The absolute path gives a parent folder even for a bare file name.
			new File(fileName).getAbsoluteFile().getParentFile().mkdirs();
			out = new PrintWriter(new FileWriter(fileName));
		} catch (IOException e) {
			System.err.println("LogFile: cannot open " + fileName + ": " + e.getMessage());
		}
	}

	static String dateAndTime() {
		// Milliseconds in the name keep two logs made in the same second apart.
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS").format(new Date());
	}

	void write(String s) {
		if (out != null) out.print(s);
	}

	void writeNL(String s) {
		if (out != null) out.println(s);
	}

	void close() {
		if (out != null) out.close();
	}

	String getFileName() {
		return fileName;
	}
}
