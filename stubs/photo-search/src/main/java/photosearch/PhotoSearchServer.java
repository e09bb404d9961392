package photosearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Flickr REST photo search (www.flickr.com/services/rest/, method
 * flickr.photos.search) and the Picasa Web Albums search feed (picasaweb.google.com/data/feed/api/all),
 * which can't be reached here. A JDK HttpServer on 127.0.0.1 that the site reaches as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT). It searches its own folder of photos: fotos.txt
 * lists "file;title;tags;owner" per line; a photo matches when every word of the query is in its
 * title or tags. Any other path ending in "ID_..." serves the bytes of photo ID.
 * Start: java stubs/photo-search/src/main/java/photosearch/PhotoSearchServer.java PORT stubs/photo-search/photos
 */
public class PhotoSearchServer {

	private final List<String[]> fotos = new ArrayList<String[]>();
	private final Path pasta;
	private HttpServer server;

	public PhotoSearchServer(Path pasta) throws IOException {
		this.pasta = pasta;
		for (String linha : Files.readAllLines(pasta.resolve("fotos.txt"), StandardCharsets.UTF_8)) {
			if (!linha.isBlank() && !linha.startsWith("#")) {
				fotos.add(linha.split(";"));
			}
		}
	}

	public static void main(String[] args) throws IOException {
		new PhotoSearchServer(Paths.get(args.length > 1 ? args[1] : "stubs/photo-search/photos"))
				.start(Integer.parseInt(args.length > 0 ? args[0] : "18381"));
	}

	/** Starts on 127.0.0.1:port (0 = any free port) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::atender);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void atender(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		Map<String, String> q = parametros(uri.getRawQuery());
		String path = uri.getPath();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		if (path.startsWith("/services/rest")) {
			responder(ex, "text/xml; charset=UTF-8", flickr(q, host).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/data/feed/api/all")) {
			responder(ex, "application/atom+xml; charset=UTF-8", picasa(q, host).getBytes(StandardCharsets.UTF_8));
		} else {
			String nome = path.substring(path.lastIndexOf('/') + 1);
			int id = nome.indexOf('_') > 0 ? Integer.parseInt(nome.substring(0, nome.indexOf('_'))) : -1;
			if (id < 0 || id >= fotos.size()) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			responder(ex, "image/png", Files.readAllBytes(pasta.resolve(fotos.get(id)[0])));
		}
	}

	/** Indices of the photos whose title or tags hold every word of the query. */
	private List<Integer> buscar(String consulta, int max) {
		List<Integer> achadas = new ArrayList<Integer>();
		String[] palavras = consulta == null ? new String[0] : consulta.toLowerCase(Locale.ROOT).trim().split("\\s+");
		for (int i = 0; i < fotos.size() && achadas.size() < max; i++) {
			String texto = (fotos.get(i)[1] + " " + fotos.get(i)[2]).toLowerCase(Locale.ROOT);
			boolean todas = palavras.length > 0 && !palavras[0].isEmpty();
			for (String p : palavras) {
				// Text and tags are matched alike here: every space-separated word must be a whole
				// word of the title or tags, whereas Flickr reads tags as a comma-separated list
				// that, by default, any one tag satisfies.
				todas &= texto.matches("(?s).*\\b" + java.util.regex.Pattern.quote(p) + "\\b.*");
			}
			if (todas) {
				achadas.add(i);
			}
		}
		return achadas;
	}

	private String flickr(Map<String, String> q, String host) {
		// Only method, text, tags and per_page are read here and api_key is ignored, while Flickr
		// refuses a search without a valid key.
		if (!"flickr.photos.search".equals(q.get("method"))) {
			return "<?xml version=\"1.0\"?><rsp stat=\"fail\"><err code=\"112\" msg=\"Method not found\"/></rsp>";
		}
		int porPagina = Integer.parseInt(q.getOrDefault("per_page", "100"));
		List<Integer> achadas = buscar(q.get("text") != null ? q.get("text") : q.get("tags"), porPagina);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><rsp stat=\"ok\">");
		// Always one page here, cut at per_page, whereas Flickr pages its results and reports how
		// many pages there are.
		sb.append("<photos page=\"1\" pages=\"1\" perpage=\"").append(porPagina).append("\" total=\"").append(achadas.size()).append("\">");
		for (int i : achadas) {
			String[] f = fotos.get(i);
			sb.append("<photo id=\"").append(i).append("\" owner=\"").append(esc(f[3])).append("\" ownername=\"").append(esc(f[3]))
					.append("\" secret=\"s\" server=\"fotos\" farm=\"1\" title=\"").append(esc(f[1]))
					.append("\" originalformat=\"png\" ispublic=\"1\"/>");
		}
		return sb.append("</photos></rsp>").toString();
	}

	private String picasa(Map<String, String> q, String host) {
		List<Integer> achadas = buscar(q.get("q"), Integer.parseInt(q.getOrDefault("max-results", "100")));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:gphoto=\"http://schemas.google.com/photos/2007\""
				+ " xmlns:media=\"http://search.yahoo.com/mrss/\"><id>http://" + host + "/data/feed/api/all</id>"
				+ "<updated>2009-01-01T00:00:00.000Z</updated><title type=\"text\">Search Results</title>"
				+ "<category scheme=\"http://schemas.google.com/g/2005#kind\" term=\"http://schemas.google.com/photos/2007#album\"/>");
		for (int i : achadas) {
			String[] f = fotos.get(i);
			String img = "http://" + host + "/fotos/" + i + "_s.png";
			sb.append("<entry><id>http://").append(host).append("/data/entry/api/photoid/").append(i).append("</id>")
					.append("<updated>2009-01-01T00:00:00.000Z</updated>")
					.append("<category scheme=\"http://schemas.google.com/g/2005#kind\" term=\"http://schemas.google.com/photos/2007#photo\"/>")
					.append("<title type=\"text\">").append(esc(f[0])).append("</title>")
					.append("<summary type=\"text\">").append(esc(f[1])).append("</summary>")
					.append("<content type=\"image/png\" src=\"").append(img).append("\"/>")
					.append("<link rel=\"alternate\" type=\"text/html\" href=\"http://").append(host).append("/").append(esc(f[3])).append("#").append(i).append("\"/>")
					.append("<author><name>").append(esc(f[3])).append("</name><uri>http://").append(host).append("/").append(esc(f[3])).append("</uri></author>")
					.append("<gphoto:id>").append(i).append("</gphoto:id><gphoto:width>").append(f.length > 4 ? f[4] : "0")
					.append("</gphoto:width><gphoto:height>").append(f.length > 5 ? f[5] : "0").append("</gphoto:height><gphoto:size>")
					.append(pasta.resolve(f[0]).toFile().length()).append("</gphoto:size>")
					.append("<media:group><media:description type=\"plain\">").append(esc(f[1])).append("</media:description>")
					.append("<media:thumbnail url=\"").append(img).append("\" height=\"72\" width=\"72\"/></media:group></entry>");
		}
		return sb.append("</feed>").toString();
	}

	private static Map<String, String> parametros(String query) {
		Map<String, String> m = new HashMap<String, String>();
		if (query != null) {
			for (String par : query.split("&")) {
				int eq = par.indexOf('=');
				if (eq > 0) {
					m.put(URLDecoder.decode(par.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(par.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static void responder(HttpExchange ex, String tipo, byte[] corpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(200, corpo.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(corpo);
		}
	}
}
