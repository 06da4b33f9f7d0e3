/*
 * Stand-in for the app's server, which is not built here. JDK only. It serves view definitions and
 * images from a folder (GET /ID answers the file ID, or ID.json for a view) and takes xActions
 * (POST, multipart/form-data, on any path: the xUrl). A checkreceipt xAction is a billing check and
 * is answered unpaid; any other xAction is answered with no actions.
 * Start it with: java -cp target/classes server.StandInServer [port] [folder]
 * (the defaults, 8085 and src/main/assets, are what assets/settings.json points at).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class StandInServer {

	static final String UNPAID = "[{\"method\":\"alert_\",\"vars\":[\"The purchase could not be verified.\"]}]";

	/** The parts of each xAction taken, oldest first. */
	public final List<Map<String, String>> xActions = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final HttpServer http;
	private final File folder;

	/** Port 0 takes a free port. */
	public StandInServer(int port, File folder) throws IOException {
		this.folder = folder;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", exchange -> {
			try {
				if (exchange.getRequestMethod().equals("POST"))
					xAction(exchange);
				else
					file(exchange);
			} finally {
				exchange.close();
			}
		});
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
		File folder = new File(args.length > 1 ? args[1] : "src/main/assets");
		new StandInServer(port, folder);
		System.out.println("Serving " + folder + " at http://localhost:" + port + "/");
	}

	private void file(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		File file = new File(folder, path);
		if (!file.isFile())
			file = new File(folder, path + ".json");
		if (path.contains("..") || !file.isFile()) {
			answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = file.getName().endsWith(".json") ? "application/json" : file.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
		answer(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	private void xAction(HttpExchange exchange) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> parts = new LinkedHashMap<String, String>();
		for (String part : body.split(Pattern.quote("--" + boundary))) {
			// Each part: its headers, a blank line, its content and the line end before the next
			// boundary; the text before the first boundary and the closing "--" name nothing.
			int name = part.indexOf("name=\"");
			if (name < 0)
				continue;
			int nameEnd = part.indexOf('"', name + 6);
			int content = part.indexOf("\r\n\r\n", nameEnd) + 4;
			parts.put(part.substring(name + 6, nameEnd), part.substring(content, part.length() - 2));
		}
		xActions.add(parts);
		String actions = "checkreceipt".equals(parts.get("act")) ? UNPAID : "[]";
		answer(exchange, 200, "application/json", actions.getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
