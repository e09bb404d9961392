import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the I3S update servers (www.i3s-updates.example, www.pattern-software.example),
 * which cannot be reached. The programs reach it through the JVM proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT); it answers every request with the file of
 * the same name (the last part of the path) from the folder it is given: the version files
 * (I3SPatternPlus_Version.txt, I3SPattern_Version.txt) and the update files they list.
 * Start: java stubs/i3s-updates/UpdateServer.java PORT FOLDER
 */
public class UpdateServer {
	private final HttpServer server;
	/** The paths asked for, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public UpdateServer(int port, File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			requests.add(path);
			File f = new File(folder, path.substring(path.lastIndexOf('/') + 1));
			byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : ("not found: " + path).getBytes();
			ex.sendResponseHeaders(f.isFile() ? 200 : 404, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new UpdateServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("I3S update stand-in on 127.0.0.1:" + args[0] + " serving " + new File(args[1]).getAbsolutePath());
	}
}
