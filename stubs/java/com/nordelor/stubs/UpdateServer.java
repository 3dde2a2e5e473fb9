/*
 * Stand-in for the update server that CoolUpdateManager and CoolUpdateService reach at
 * https://update.player-host.example/android/ (mapped to 127.0.0.1 by stubs/hosts). Serves version.txt, built at
 * start from the package it is given (versionCode=, upgradeURL= naming the package download, md5= of the file),
 * and the package itself as it is on disk at each request. HTTPS on 127.0.0.1:443 with a self-signed certificate
 * for the host, made at start by the JDK's keytool in the folder it is given; trustStore() holds that certificate
 * for the runs that must trust it. Runs and tests start it in-process.
 */
package com.nordelor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class UpdateServer {
	public static final String HOST = "update.player-host.example";
	public static final String STORE_PASSWORD = "update-stand-in";
	static final String VERSION_PATH = "/android/version.txt";
	static final String PACKAGE_PATH = "/android/download";

	private final File apk;
	private final String versionFile;
	private final File trustStore;
	private final AtomicInteger versionRequests = new AtomicInteger();
	private final AtomicInteger packageRequests = new AtomicInteger();
	private HttpsServer server;

	/** Serves apk as version versionCode; the certificate and the trust store are kept in certDir. */
	public UpdateServer(File apk, int versionCode, File certDir) throws Exception {
		this.apk = apk;
		this.versionFile = "versionCode=" + versionCode + "\n"
				+ "upgradeURL=https://" + HOST + PACKAGE_PATH + "?file=" + apk.getName() + "&v=" + versionCode + "\n"
				+ "md5=" + md5(apk) + "\n";
		File keyStore = new File(certDir, "update-server.p12");
		trustStore = new File(certDir, "update-trust.p12");
		if (!keyStore.exists() || !trustStore.exists()) {
			makeCertificate(keyStore);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext(VERSION_PATH, this::version);
		server.createContext(PACKAGE_PATH, this::download);
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** PKCS12 store (password STORE_PASSWORD) holding the server's certificate. */
	public File trustStore() {
		return trustStore;
	}

	public int versionRequests() {
		return versionRequests.get();
	}

	public int packageRequests() {
		return packageRequests.get();
	}

	private void version(HttpExchange exchange) throws IOException {
		versionRequests.incrementAndGet();
		send(exchange, 200, versionFile.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}

	private void download(HttpExchange exchange) throws IOException {
		packageRequests.incrementAndGet();
		String query = exchange.getRequestURI().getQuery();
		if (query == null || !query.contains("file=" + apk.getName()) || !apk.isFile()) {
			send(exchange, 404, new byte[0], "text/plain");
			return;
		}
		byte[] body = Files.readAllBytes(apk.toPath());
		send(exchange, 200, body, "application/vnd.android.package-archive");
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		try {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		} finally {
			exchange.close();
		}
	}

	static String md5(File file) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest(Files.readAllBytes(file.toPath()))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	// keytool makes the key pair and the self-signed certificate; the certificate alone goes into the trust store.
	private void makeCertificate(File keyStore) throws Exception {
		keyStore.getParentFile().mkdirs();
		keyStore.delete();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "update", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "30", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
				"-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
				.redirectErrorStream(true).start();
		for (InputStream out = p.getInputStream(); out.read() >= 0; ) {
		}
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry(HOST, ks.getCertificate("update"));
		try (OutputStream out = new FileOutputStream(trustStore)) {
			trust.store(out, STORE_PASSWORD.toCharArray());
		}
	}
}
