// Stand-in replacement for the app's backend (the real server can't be had): a small working HTTP
// server on 127.0.0.1 answering the app's actions from in-memory state seeded from data/seed.txt.
// Point the app at it with the system property drareno.backend=baseUrl(), set before
// com.drareno.utilities.AppsHttpRequest is loaded.
//   javac -d target/backend $(find stubs/server -name '*.java') && java -cp target/backend backend.BackendServer 8080
// The data folder is stubs/server/data under the working directory, or -Ddrareno.backend.data=DIR.
package backend;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class BackendServer {

	private final HttpServer server;
	private final Backend backend;

	private BackendServer(HttpServer server, Backend backend) {
		this.server = server;
		this.backend = backend;
	}

	/** Starts a server on 127.0.0.1 at port (0 = a free port). */
	public static BackendServer start(int port) {
		try {
			Backend backend = new Backend(new File(System.getProperty("drareno.backend.data", "stubs/server/data")));
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			BackendServer s = new BackendServer(server, backend);
			server.createContext("/", s::handle);
			server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** For example "http://127.0.0.1:8080/". */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend stand-in serving at " + s.baseUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			if (ex.getRequestMethod().equals("GET") && (path.startsWith("images/") || path.startsWith("upload/"))) {
				File dir = path.startsWith("images/") ? backend.imageDir : backend.uploadDir;
				File f = new File(dir, path.substring(path.indexOf('/') + 1));
				if (!f.isFile() || !f.getParentFile().equals(dir)) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, f.getName().endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()));
				}
				return;
			}
			backend.base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
					? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + server.getAddress().getPort()) + "/";
			Map<String, String> params = new HashMap<>();
			form(params, ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			File upload = null;
			String uploadName = null;
			if (type != null && type.startsWith("multipart/")) {
				String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
				for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
					int split = part.indexOf("\r\n\r\n");
					if (split < 0) {
						continue;
					}
					String head = part.substring(0, split);
					String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
					String name = attribute(head, "name");
					String fileName = attribute(head, "filename");
					if (fileName == null) {
						params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
					} else if (upload == null) {
						// the first file part, whatever its name
						uploadName = Backend.uploadName(fileName);
						upload = new File(backend.uploadDir, uploadName);
						Files.write(upload.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
						backend.measure(upload);
					}
				}
			} else {
				form(params, new String(body, StandardCharsets.UTF_8));
			}
			Object reply;
			try {
				reply = backend.handle(path, params, upload, uploadName);
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = Map.of("status", 0, "message", "服务器错误: " + e);
			}
			send(ex, 200, "application/json;charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void form(Map<String, String> params, String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String head, String name) {
		int at = head.indexOf("; " + name + "=\"");
		if (at < 0) {
			return null;
		}
		int from = at + name.length() + 4;
		return head.substring(from, head.indexOf('"', from));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
