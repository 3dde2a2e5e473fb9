/*
 * Stand-in for the member server's password check that VipLoginMgr posts to (/user/mobileLogin.php?action=check,
 * form fields u_name and u_password). Listens on 127.0.0.1 only; runs and tests start it in-process and point
 * the system property nordelor.vip.check_url at url(). It checks the pair against the accounts it is given
 * ("user:password,...", the format of nordelor.vip.accounts) and answers with the page that sends a signed-in
 * user on, or, for a wrong password or an unknown name, with the page that reports the error.
 */
package com.nordelor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class LoginCheckServer {
	static final String PATH = "/user/mobileLogin.php";
	static final String SIGNED_IN = "<script>window.location.href='index.php';</script>";
	static final String REFUSED = "<script>alert('user name or password error');history.back();</script>";

	private final Map<String, String> accounts = new HashMap<String, String>();
	private final AtomicInteger checks = new AtomicInteger();
	private HttpServer server;

	public LoginCheckServer(String accountList) {
		for (String pair : accountList.split(",")) {
			int i = pair.indexOf(':');
			if (i > 0) {
				accounts.put(pair.substring(0, i).trim(), pair.substring(i + 1));
			}
		}
	}

	public synchronized LoginCheckServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext(PATH, this::handle);
		server.start();
		return this;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH + "?action=check";
	}

	/** Password checks answered so far. */
	public int checks() {
		return checks.get();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String query = exchange.getRequestURI().getRawQuery();
			if (!"POST".equals(exchange.getRequestMethod()) || query == null || !query.contains("action=check")) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			Map<String, String> form = StatServer.parse(readAll(exchange.getRequestBody()));
			checks.incrementAndGet();
			String password = accounts.get(form.get("u_name"));
			boolean ok = password != null && password.equals(form.get("u_password"));
			byte[] body = (ok ? SIGNED_IN : REFUSED).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} finally {
			exchange.close();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0; ) {
			buf.write(chunk, 0, n);
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}
}
