/*
 * Stand-in for the VisionDataset REST server (not to be had here), written from the calls of
 * br.usp.ime.vision.dataset.ws.client.VisionDatasetClient. A JDK HttpServer on 127.0.0.1 that
 * keeps the images and attachments it is given in a folder:
 *   POST /images/                  body = image bytes      -> 201, the new image URI (text)
 *   GET  /images/{i}                                       -> the image bytes
 *   GET  /images/{i}/attachments/                          -> JSON list of attachment URIs
 *   POST /images/{i}               body = JSON string name -> JSON string, the new attachment URI
 *   GET  /images/{i}/attachments/{a}                       -> JSON {"id":a,"name":...}
 *   GET  /images/{i}/attachments/{a}/file/                 -> the attachment's file
 *   PUT  /images/{i}/attachments/{a}  multipart, part "file" -> stores the file
 * Start: java stubs/visiondataset/VisionDatasetStandIn.java PORT DIR
 */
package visiondataset;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VisionDatasetStandIn {

	private static final Pattern IMAGE = Pattern.compile("/images/(\\d+)/?");
	private static final Pattern ATTACHMENTS = Pattern.compile("/images/(\\d+)/attachments/?");
	private static final Pattern ATTACHMENT = Pattern.compile("/images/(\\d+)/attachments/(\\d+)/?");
	private static final Pattern FILE = Pattern.compile("/images/(\\d+)/attachments/(\\d+)/file/?");

	private final Path dir;
	private final String base;

	private VisionDatasetStandIn(Path dir, int port) {
		this.dir = dir;
		this.base = "http://127.0.0.1:" + port;
	}

	public static HttpServer start(int port, Path dir) throws IOException {
		Files.createDirectories(dir);
		VisionDatasetStandIn standIn = new VisionDatasetStandIn(dir, port);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", standIn::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("VisionDataset stand-in on http://127.0.0.1:" + args[0] + "/images/");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			String method = ex.getRequestMethod();
			Matcher m;
			if (method.equals("POST") && path.matches("/images/?")) {
				String id = nextId(dir.resolve("images"), ".img");
				Files.write(dir.resolve("images").resolve(id + ".img"), body(ex));
				send(ex, 201, base + "/images/" + id, "text/plain");
			} else if ((m = IMAGE.matcher(path)).matches()) {
				Path image = dir.resolve("images").resolve(m.group(1) + ".img");
				if (!Files.exists(image)) {
					send(ex, 404, "no image " + m.group(1), "text/plain");
				} else if (method.equals("GET")) {
					send(ex, 200, Files.readAllBytes(image), "application/octet-stream");
				} else if (method.equals("POST")) {
					String name = unquote(new String(body(ex), StandardCharsets.UTF_8));
					Path folder = attachments(m.group(1));
					String a = nextId(folder, ".name");
					Files.write(folder.resolve(a + ".name"), name.getBytes(StandardCharsets.UTF_8));
					send(ex, 200, quote(base + "/images/" + m.group(1) + "/attachments/" + a), "application/json");
				} else {
					send(ex, 405, method, "text/plain");
				}
			} else if ((m = ATTACHMENTS.matcher(path)).matches() && method.equals("GET")) {
				if (!Files.exists(dir.resolve("images").resolve(m.group(1) + ".img"))) {
					send(ex, 404, "no image " + m.group(1), "text/plain");
					return;
				}
				List<String> uris = new ArrayList<>();
				for (String a : ids(attachments(m.group(1)), ".name"))
					uris.add(quote(base + "/images/" + m.group(1) + "/attachments/" + a));
				send(ex, 200, "[" + String.join(",", uris) + "]", "application/json");
			} else if ((m = ATTACHMENT.matcher(path)).matches()) {
				Path name = attachments(m.group(1)).resolve(m.group(2) + ".name");
				if (!Files.exists(name)) {
					send(ex, 404, "no attachment " + m.group(2), "text/plain");
				} else if (method.equals("GET")) {
					send(ex, 200, "{\"id\":" + m.group(2) + ",\"name\":"
							+ quote(new String(Files.readAllBytes(name), StandardCharsets.UTF_8)) + "}", "application/json");
				} else if (method.equals("PUT")) {
					byte[] file = filePart(ex);
					if (file == null) {
						send(ex, 400, "no part named file", "text/plain");
					} else {
						Files.write(attachments(m.group(1)).resolve(m.group(2) + ".file"), file);
						send(ex, 204, "", "text/plain");
					}
				} else {
					send(ex, 405, method, "text/plain");
				}
			} else if ((m = FILE.matcher(path)).matches() && method.equals("GET")) {
				Path file = attachments(m.group(1)).resolve(m.group(2) + ".file");
				if (Files.exists(file))
					send(ex, 200, Files.readAllBytes(file), "application/octet-stream");
				else
					send(ex, 404, "no file for attachment " + m.group(2), "text/plain");
			} else {
				send(ex, 404, "unknown " + method + " " + path, "text/plain");
			}
		} catch (RuntimeException e) {
			send(ex, 500, String.valueOf(e), "text/plain");
		}
	}

	private Path attachments(String image) throws IOException {
		return Files.createDirectories(dir.resolve("images").resolve(image + "-attachments"));
	}

	private static List<String> ids(Path folder, String suffix) throws IOException {
		List<Integer> ids = new ArrayList<>();
		if (Files.isDirectory(folder))
			try (var files = Files.list(folder)) {
				files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(suffix))
						.forEach(n -> ids.add(Integer.parseInt(n.substring(0, n.length() - suffix.length()))));
			}
		ids.sort(null);
		List<String> result = new ArrayList<>();
		for (int id : ids)
			result.add(Integer.toString(id));
		return result;
	}

	private static synchronized String nextId(Path folder, String suffix) throws IOException {
		Files.createDirectories(folder);
		List<String> ids = ids(folder, suffix);
		return Integer.toString(ids.isEmpty() ? 1 : Integer.parseInt(ids.get(ids.size() - 1)) + 1);
	}

	/** The content of the multipart part named "file", or null. */
	private static byte[] filePart(HttpExchange ex) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!b.find())
			return null;
		byte[] body = body(ex);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + b.group(1);
		for (String part : text.split(Pattern.quote(delimiter))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd < 0 || !part.substring(0, headersEnd).matches("(?is).*name=\"?file\"?.*"))
				continue;
			String content = part.substring(headersEnd + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			return content.getBytes(StandardCharsets.ISO_8859_1);
		}
		return null;
	}

	private static byte[] body(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String unquote(String json) {
		json = json.trim();
		if (json.startsWith("\"") && json.endsWith("\"") && json.length() >= 2)
			json = json.substring(1, json.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
		Matcher u = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(json);
		StringBuffer decoded = new StringBuffer();
		while (u.find())
			u.appendReplacement(decoded, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(u.group(1), 16))));
		return u.appendTail(decoded).toString();
	}

	private static void send(HttpExchange ex, int status, String body, String type) throws IOException {
		send(ex, status, body.getBytes(StandardCharsets.UTF_8), type);
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, status == 204 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (status != 204)
				out.write(body);
		}
	}
}
