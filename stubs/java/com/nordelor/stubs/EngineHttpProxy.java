/*
 * Stand-in for the local HTTP proxy of the native download engine libcoolnet_jni (see ShadowDownloadTaskManager).
 * Listens on 127.0.0.1 only. GET or HEAD /<size>/<httpHash>/<name> streams the task's file, with Range, as far as
 * its blocks have arrived from the local peers folder, waiting for more while the task runs; a request for a hash
 * that has no task creates the task and runs it. When the port is taken, an engine of another Robolectric sandbox of
 * this JVM is asked to stop (GET /.quit?<this JVM's token>) and one of another process is waited for; every reply
 * names its JVM in the X-Engine header.
 */
package com.nordelor.stubs;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class EngineHttpProxy {
	private static final Pattern RANGE = Pattern.compile("(?i)range:\\s*bytes=(\\d*)-(\\d*)\\s*");
	private static final int BLOCK = ShadowDownloadTaskManager.BLOCK;
	// Names this JVM: an engine asks only an engine of its own JVM (another Robolectric sandbox) to give the port up.
	private static final String TOKEN = token();
	private final int port;
	private volatile ServerSocket server;
	private volatile boolean closed;

	private EngineHttpProxy(int port) {
		this.port = port;
		daemon(this::bindAndAccept, "engine-proxy");
	}

	private static synchronized String token() {
		String t = System.getProperty("nordelor.proxy.token");
		if (t == null) {
			t = java.util.UUID.randomUUID().toString();
			System.setProperty("nordelor.proxy.token", t);
		}
		return t;
	}

	/** Starts listening at once, or as soon as the port is free (another process may hold it for a while). */
	static EngineHttpProxy start(int port) {
		return new EngineHttpProxy(port);
	}

	void close() {
		closed = true;
		ServerSocket s = server;
		if (s != null) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void bindAndAccept() {
		for (int attempt = 0; server == null && !closed; attempt++) {
			try {
				ServerSocket s = new ServerSocket();
				s.setReuseAddress(true);
				s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
				server = s;
			} catch (IOException e) {
				if (attempt == 0) {
					askToQuit();
				} else if (attempt % 100 == 0) {
					Log.w("EngineStandIn", "proxy port " + port + " still in use: " + e);
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					return;
				}
			}
		}
		if (closed) {
			close();
			return;
		}
		accept();
	}

	/** An engine of another sandbox of this JVM may hold the port: ask it to stop. */
	private void askToQuit() {
		try (Socket s = new Socket(InetAddress.getByName("127.0.0.1"), port)) {
			s.getOutputStream().write(("GET /.quit?" + TOKEN + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			s.getInputStream().read();
		} catch (IOException e) {
			// nobody answers
		}
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				daemon(() -> serve(s), "engine-proxy-client");
			} catch (IOException e) {
				// closed
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) >= 0 && c != '\n'; ) {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			String[] req = readLine(in).split(" ");
			String from = null, to = null;
			for (String h; !(h = readLine(in)).isEmpty(); ) {
				Matcher m = RANGE.matcher(h);
				if (m.matches()) {
					from = m.group(1);
					to = m.group(2);
				}
			}
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			String path = req.length > 1 ? req[1].split("\\?")[0] : "";
			if (path.equals("/.quit")) {
				boolean ours = req[1].equals("/.quit?" + TOKEN);
				// A proxy closed already (its socket may still take a connection while it closes) leaves the engine
				// to the proxy that replaced it.
				if (ours && !closed) {
					ShadowDownloadTaskManager.shutdown();
				}
				reply(out, ours ? "200 OK" : "403 Forbidden", "");
				return;
			}
			String[] seg = path.startsWith("/") ? path.substring(1).split("/") : new String[0];
			ShadowDownloadTaskManager.Task t = seg.length == 3 && seg[0].matches("\\d{1,18}")
					? ShadowDownloadTaskManager.proxyTask(Long.parseLong(seg[0]), seg[1], URLDecoder.decode(seg[2], "UTF-8"))
					: null;
			if (t == null) {
				reply(out, "404 Not Found", "");
				return;
			}
			long len = t.size, a = 0, b = len - 1;
			if (from != null && !from.isEmpty()) {
				a = Long.parseLong(from);
				b = to.isEmpty() ? len - 1 : Math.min(Long.parseLong(to), len - 1);
			} else if (to != null && !to.isEmpty()) {
				a = Math.max(0, len - Long.parseLong(to));
			}
			if (a > b) {
				reply(out, "416 Range Not Satisfiable", "Content-Range: bytes */" + len + "\r\n");
				return;
			}
			String type = URLConnection.guessContentTypeFromName(t.name);
			reply(out, from != null ? "206 Partial Content" : "200 OK",
					"Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n"
					+ "Accept-Ranges: bytes\r\nContent-Length: " + (b - a + 1) + "\r\n"
					+ (from != null ? "Content-Range: bytes " + a + "-" + b + "/" + len + "\r\n" : ""));
			if (!"HEAD".equals(req[0])) {
				stream(t, a, b, out);
			}
			out.flush();
		} catch (IOException | RuntimeException e) {
			// the player went away
		}
	}

	private static void reply(OutputStream out, String status, String headers) throws IOException {
		// X-Engine names the JVM, so a test can tell its own engine from one of another process on the port.
		out.write(("HTTP/1.1 " + status + "\r\n" + headers + "X-Engine: " + TOKEN + "\r\nConnection: close\r\n\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/** Sends bytes a..b block by block as they arrive; stops early when the rest will not come. */
	private static void stream(ShadowDownloadTaskManager.Task t, long a, long b, OutputStream out) throws IOException {
		byte[] buf = new byte[BLOCK];
		RandomAccessFile f = null;
		try {
			for (long pos = a; pos <= b; ) {
				int block = (int) (pos / BLOCK);
				if (!ShadowDownloadTaskManager.awaitBlock(t, block)) {
					break;
				}
				if (f == null) {
					f = new RandomAccessFile(t.path, "r");
				}
				int n = (int) (Math.min((long) (block + 1) * BLOCK, b + 1) - pos);
				f.seek(pos);
				f.readFully(buf, 0, n);
				out.write(buf, 0, n);
				pos += n;
			}
		} finally {
			if (f != null) {
				f.close();
			}
		}
	}
}
