package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the app's API server, for tests and local runs, on 127.0.0.1 with the API under
 * /api/v1/ (run the app with -Dserver_ip=http://127.0.0.1:PORT/api/v1/). Start it by hand as
 *
 *   java stubs/ApiServer.java PORT [FILTER ...]
 *
 * where each FILTER named (Age, Geo, Lang, Sentiment, Topic, Gender, FamilyFriendly) is switched
 * off in config/filters/. Clips are kept in memory and served from /clips/ID; /delete/ID is the
 * browser delete link.
 */
public class ApiServer {
	public static final String[] FILTERS = {"Age", "Geo", "Lang", "Sentiment", "Topic", "Gender", "FamilyFriendly"};
	/** Uploaded clips by id, in upload order. */
	public final Map<String, byte[]> clips = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
	/** The last filters (JSON text) posted with each token. */
	public final Map<String, String> filters = new ConcurrentHashMap<>();
	private final Map<String, String> secrets = new ConcurrentHashMap<>();
	private final List<String> off;
	private final HttpServer http;
	private int lastId;

	public ApiServer(int port, String... off) throws IOException {
		this.off = Arrays.asList(off);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/api/v1/", this::api);
		http.createContext("/clips/", this::clip);
		http.createContext("/delete/", this::clip);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	private void api(HttpExchange x) throws IOException {
		String call = x.getRequestMethod() + " " + x.getRequestURI().getPath().substring("/api/v1/".length());
		if (call.equals("POST authenticate")) {
			String token = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
			secrets.put(token, secret);
			reply(x, 200, "{\"TOKEN\": \"" + token + "\", \"SECRET\": \"" + secret + "\"}");
			return;
		}
		String token = x.getRequestHeaders().getFirst("ACCESS_TOKEN");
		String secret = token == null ? null : secrets.get(token);
		if (secret == null || !secret.equals(x.getRequestHeaders().getFirst("ACCESS_SECRET"))) {
			reply(x, 401, "{\"detail\": \"not authenticated\"}");
			return;
		}
		byte[] body = x.getRequestBody().readAllBytes();
		String host = "http://" + x.getRequestHeaders().getFirst("Host");
		switch (call) {
		case "POST voices/":
			String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			String text = new String(body, StandardCharsets.ISO_8859_1);
			int start = text.indexOf("\r\n\r\n", Math.max(0, text.indexOf("name=\"file\""))) + 4;
			int end = text.indexOf("\r\n--" + type.replaceFirst(".*boundary=", ""), start);
			if (!type.startsWith("multipart/form-data") || !text.contains("name=\"file\"") || start < 4 || end < 0) {
				reply(x, 400, "{\"detail\": \"no file\"}");
				return;
			}
			String id;
			synchronized (clips) {
				id = String.valueOf(++lastId);
				clips.put(id, text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
			}
			reply(x, 201, "{\"id\": \"" + id + "\", \"share_url\": \"" + host + "/clips/" + id
					+ "\", \"browser_delete_url\": \"" + host + "/delete/" + id + "\"}");
			return;
		case "GET voices/":
			StringBuilder list = new StringBuilder();
			synchronized (clips) {
				for (String i : clips.keySet())
					list.append(list.length() == 0 ? "" : ", ").append("{\"id\": \"" + i + "\", \"url\": \"" + host
							+ "/clips/" + i + "\", \"share_url\": \"" + host + "/clips/" + i + "\"}");
			}
			reply(x, 200, "[" + list + "]");
			return;
		case "GET config/filters/":
			StringBuilder flags = new StringBuilder();
			for (String f : FILTERS)
				flags.append(flags.length() == 0 ? "{" : ", ").append("\"sonic.filters.by" + f + "\": " + (off.contains(f) ? 0 : 1));
			reply(x, 200, flags + "}");
			return;
		case "POST filters/":
			filters.put(token, new String(body, StandardCharsets.UTF_8));
			reply(x, 200, "{\"status\": \"Filters saved\"}");
			return;
		default:
			reply(x, 404, "{\"detail\": \"not found\"}");
		}
	}

	/** GET /clips/ID serves a clip's bytes; GET /delete/ID removes it. Neither needs a token. */
	private void clip(HttpExchange x) throws IOException {
		String[] path = x.getRequestURI().getPath().split("/");
		byte[] bytes = clips.get(path[path.length - 1]);
		if (bytes == null || !x.getRequestMethod().equals("GET")) {
			reply(x, 404, "{\"detail\": \"not found\"}");
		} else if (path[1].equals("delete")) {
			clips.remove(path[path.length - 1]);
			reply(x, 200, "{\"status\": \"deleted\"}");
		} else {
			x.getResponseHeaders().set("Content-Type", "audio/wav");
			x.sendResponseHeaders(200, bytes.length);
			x.getResponseBody().write(bytes);
			x.close();
		}
	}

	private static void reply(HttpExchange x, int code, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json");
		x.sendResponseHeaders(code, bytes.length);
		x.getResponseBody().write(bytes);
		x.close();
	}

	public static void main(String[] args) throws IOException {
		new ApiServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		System.out.println("API stub on http://127.0.0.1:" + args[0] + "/api/v1/");
	}
}
