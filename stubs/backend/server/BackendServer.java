// Stand-in for the app's REST backend, which cannot be had here: a small HTTP server on this
// machine that answers the app's search and report requests from the names in numbers.txt.
// Run from the project folder: java stubs/backend/server/BackendServer.java [port] [data file]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
	/** National number to its contacts, each {id, name}. */
	private final Map<String, List<String[]>> contactsByNumber = new HashMap<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/backend/numbers.txt");
		System.out.println("Backend stand-in listening on http://localhost:" + server.getAddress().getPort() + "/");
	}

	/** Port 0 takes a free one; the server's address tells which. */
	public static HttpServer start(int port, String dataFile) throws IOException {
		BackendServer backend = new BackendServer();
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t");
			if (!line.startsWith("#") && fields.length == 3) {
				backend.contactsByNumber.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(new String[] { fields[1], fields[2] });
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/search", backend.handler(true));
		server.createContext("/report", backend.handler(false));
		server.start();
		return server;
	}

	private HttpHandler handler(boolean search) {
		return exchange -> {
			Map<String, String> form = readForm(exchange);
			String answer = search ? search(form) : report(form);
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		};
	}

	/** Answers a JSON array of the number's contacts, empty for a number it does not know. */
	private String search(Map<String, String> form) {
		StringBuilder answer = new StringBuilder("[");
		for (String[] contact : contactsByNumber.getOrDefault(decodeNumber(form.get("number")), new ArrayList<>())) {
			answer.append(answer.length() > 1 ? "," : "").append("{\"id\":\"").append(contact[0]).append("\",\"name\":").append(quote(contact[1])).append('}');
		}
		return answer.append(']').toString();
	}

	private String report(Map<String, String> form) {
		String contactId = form.get("contact_id");
		for (List<String[]> contacts : contactsByNumber.values()) {
			for (String[] contact : contacts) {
				if (contact[0].equals(contactId)) {
					System.out.println("Report for contact " + contactId + ": " + form.get("name") + " (" + form.get("user_message") + ")");
					return "{\"success\":true}";
				}
			}
		}
		return "{\"success\":false,\"message\":" + quote("No contact " + contactId + " is known") + "}";
	}

	/**
	 * The app's number encoding, the protocol of SearchRequest.encodeMobileNumber: Base64 of nine
	 * two-character products ("B" and one digit when under 10), each digit times its multiplier,
	 * followed by the nine multipliers.
	 */
	static String decodeNumber(String encoded) {
		String code = new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
		String multipliers = code.substring(18);
		StringBuilder number = new StringBuilder();
		for (int i = 0; i < 9; i++) {
			String product = code.substring(2 * i, 2 * i + 2).replace('B', '0');
			number.append(Integer.parseInt(product) / (multipliers.charAt(i) - '0'));
		}
		return number.toString();
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
