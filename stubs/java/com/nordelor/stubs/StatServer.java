/*
 * Stand-in for the usage statistics server that CoolStatService reaches at http://mstat.stat-server.example/a/
 * (mapped to 127.0.0.1 by stubs/hosts). Records the parameters of each request it receives, in order, and
 * answers 200. HTTP on 127.0.0.1:80; runs and tests start it in-process.
 */
package com.nordelor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StatServer {
	static final String PATH = "/a/";

	private final List<Map<String, String>> received = new ArrayList<Map<String, String>>();
	private HttpServer server;

	public StatServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The parameters of every request so far, oldest first. */
	public List<Map<String, String>> received() {
		synchronized (received) {
			return new ArrayList<Map<String, String>>(received);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			synchronized (received) {
				received.add(params);
			}
			exchange.sendResponseHeaders(200, -1);
		} finally {
			exchange.close();
		}
	}

	/** The fields of a URL-encoded query or form body (none for null). */
	static Map<String, String> parse(String query) throws UnsupportedEncodingException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query != null) {
			for (String field : query.split("&")) {
				int i = field.indexOf('=');
				if (i > 0) {
					params.put(URLDecoder.decode(field.substring(0, i), "UTF-8"),
							URLDecoder.decode(field.substring(i + 1), "UTF-8"));
				}
			}
		}
		return params;
	}
}
