/*
 * Replacement for the app's REST API server, which can't be had here: a small HTTP server on the
 * JDK's com.sun.net.httpserver that answers every endpoint ApiClient calls under /api/ (the work
 * is done in Api, on data loaded from seed.json) and serves the images under /img/.
 * Start it with ApiServer.start(port) or main, then point ApiClient.baseUrl (system property
 * calvino.api.base) at the address it returns.
 */
package ua.com.calvino.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ua.com.calvino.model.Error;

public class ApiServer implements HttpHandler {

	private static ApiServer running;

	private final Gson gson = new GsonBuilder().serializeNulls().create();
	private final HttpServer http;
	private final String base;
	private final Api api;

	private ApiServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
		api = Api.load(base + "img/");
		http.createContext("/", this);
		http.start();
	}

	/**
	 * Starts the server on loopback with fresh seed data (port 0: any free port), stopping one
	 * started before. Returns the API's base address, e.g. http://127.0.0.1:8080/api/.
	 */
	public static synchronized String start(int port) throws IOException {
		stop();
		running = new ApiServer(port);
		return running.base + "api/";
	}

	public static synchronized void stop() {
		if (null != running) {
			running.http.stop(0);
			running = null;
		}
	}

	/** Runs the server until the process ends; the port is the first argument (default 8080). */
	public static void main(String[] args) throws IOException {
		System.out.println("API at " + start(0 < args.length ? Integer.parseInt(args[0]) : 8080));
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), type = "application/json; charset=utf-8";
		byte[] out = new byte[0];
		int status = HttpURLConnection.HTTP_OK;
		try {
			byte[] body = x.getRequestBody().readAllBytes();
			if (path.startsWith("/img/")) {
				out = api.image(path.substring(5));
				type = "image/" + path.substring(path.lastIndexOf('.') + 1).replace("jpg", "jpeg");
			} else if (path.startsWith("/api/")) {
				// Every answer is HTTP 200; a refusal is a nonzero ResponseCode with its error.
				String route = path.substring(5).replaceAll("/+$", "").toLowerCase();
				Object data = null;
				int code = 0;
				List<Object> errors = new ArrayList<>();
				try {
					if (route.equals("artwork/uploadimgs")) {
						data = api.upload(parts(body, String.valueOf(x.getRequestHeaders().getFirst("Content-Type"))));
					} else {
						JsonObject b = 0 == body.length ? null : gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
						data = api.call(route, query(x.getRequestURI().getRawQuery()), null == b ? new JsonObject() : b,
								x.getRequestHeaders().getFirst("Authorization"));
					}
				} catch (Api.Fail f) {
					code = f.code;
					errors.add(Api.m("Code", f.code, "Message", f.getMessage()));
				}
				out = gson.toJson(Api.m("ResponseCode", code, "ErrorCollection", errors, "Data", data)).getBytes(StandardCharsets.UTF_8);
			}
		} catch (NoSuchElementException e) {
			out = null;
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = HttpURLConnection.HTTP_INTERNAL_ERROR;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		if (null == out || (HttpURLConnection.HTTP_OK == status && 0 == out.length)) {
			status = HttpURLConnection.HTTP_NOT_FOUND;
			out = "Not found".getBytes(StandardCharsets.UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", HttpURLConnection.HTTP_OK == status ? type : "text/plain");
		x.sendResponseHeaders(status, out.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(out);
		}
	}

	private static Map<String, String> query(String q) {
		Map<String, String> r = new HashMap<>();
		for (String p : null == q ? new String[0] : q.split("&")) {
			int i = p.indexOf('=');
			r.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
		}
		return r;
	}

	/** The files of a multipart/form-data body, each as {file name, bytes}, in order. */
	private static List<Object[]> parts(byte[] body, String contentType) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		List<Object[]> parts = new ArrayList<>();
		if (!b.find()) {
			throw new Api.Fail(Error.BE_VALIDATION, "Not a multipart body");
		}
		// ISO-8859-1 maps every byte to one char and back, so the file bytes come through whole.
		for (String p : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
			int h = p.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("filename=\"([^\"]*)\"").matcher(h < 0 ? "" : p.substring(0, h));
			if (n.find()) {
				String data = p.substring(h + 4, p.endsWith("\r\n") ? p.length() - 2 : p.length());
				parts.add(new Object[] { n.group(1), data.getBytes(StandardCharsets.ISO_8859_1) });
			}
		}
		return parts;
	}
}
