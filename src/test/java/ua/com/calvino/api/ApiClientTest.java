/*
 * Checks how ApiClient turns failures into the Error given to onError, by sending real requests
 * through the shared App client and reading what the listener recorded. A listener added before
 * each test and removed after it stores, per request id, either the marker "success" or the Error
 * itself; errorOf waits in the base class's looper loop until that id appears, then casts the
 * entry to Error. Two tests point the static ApiClient.baseUrl at a loopback port of their own,
 * and the base class sets it again before the next test.
 */
package ua.com.calvino.api;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ua.com.calvino.AppTestCase;
import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.model.Error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** ApiClient's error mapping: the server's code, an unreadable answer (-3) and no connection (-2) reach onError. */
public class ApiClientTest extends AppTestCase {

	/**
	 * Written by the listener and polled by waitFor, so a concurrent map keeps those reads
	 * consistent if the callbacks run on another thread.
	 */
	private final Map<Integer, Object> results = new ConcurrentHashMap<>();
	private final ApiClient.ResponseListener listener = new ApiClient.ResponseListener() {
		@Override
		public void onSuccess(int requestId, Object... r) {
			results.put(requestId, "success");
		}

		@Override
		public void onError(int requestId, Error e) {
			results.put(requestId, e);
		}
	};

	@Before
	public void listen() {
		App.getApiClient().addListener(listener);
	}

	@After
	public void stopListening() {
		App.getApiClient().removeListener(listener);
	}

	/** The message of the error the request ended with. */
	private String errorOf(int requestId) {
		waitFor(() -> results.containsKey(requestId));
		return ((Error) results.get(requestId)).message();
	}

	private static String s(int id) {
		return App.getAppResources().getString(id);
	}

	private static String loopbackUrl(int port) {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/";
	}

	@Test
	public void serverCodeBecomesItsError() {
		// A wrong password for a seed account: the server's code must arrive as that code's text,
		// and no account may be stored.
		assertEquals(s(R.string.errPasswordWrong), errorOf(App.getApiClient().requestLogin("client@example.com", "wrong")));
		assertNull(account());
	}

	@Test
	public void unreadableAnswerIsDataFormatError() throws Exception {
		// A bare JDK server on a free loopback port answers every path with status 200 and an HTML
		// body, so the failure lies in the body, not in the HTTP status.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", x -> {
			byte[] body = "<html>Service unavailable</html>".getBytes("UTF-8");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		http.start();
		try {
			ApiClient.baseUrl = loopbackUrl(http.getAddress().getPort());
			assertEquals(s(R.string.errDataFormat), errorOf(App.getApiClient().requestCategories()));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void failedConnectionIsNetworkError() throws Exception {
		int port;
		// Binding and then closing a socket gives a port that was just free and now has nobody
		// listening, so the connection is refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		ApiClient.baseUrl = loopbackUrl(port);
		assertEquals(s(R.string.errNetwork), errorOf(App.getApiClient().requestCategories()));
	}
}
