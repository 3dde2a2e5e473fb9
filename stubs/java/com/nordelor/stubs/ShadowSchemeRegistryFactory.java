// Stands in for the platform's legacy HttpClient wiring of "https" (Robolectric shadow of HttpClient 4.5's
// SchemeRegistryFactory). On a device all of org.apache.http is the platform's; under Robolectric the platform's
// SSLSocketFactory (from android-all) meets HttpClient 4.5, which expects a newer socket-factory interface, so
// DefaultHttpClient fails on every https address. The platform's factory goes in through the older interface,
// over the TLS sockets of HttpsURLConnection's default factory, as the platform's own getSocketFactory() does.
package com.nordelor.stubs;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SchemeRegistryFactory.class)
public class ShadowSchemeRegistryFactory {

	@Implementation
	public static SchemeRegistry createDefault() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", new SSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory()), 443));
		return registry;
	}
}
