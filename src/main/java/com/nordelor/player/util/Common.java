package com.nordelor.player.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helpers of the audio tag reader and the lyric download.
 */
public class Common {

	public static final String LOGCAT_TAG = "CoolPlayer";

	/**
	 * c holds two bytes (one per char, as read with ISO-8859-1) of a little-endian 16-bit value.
	 * The value is returned in hex, e.g. {0x1A, 0x01} gives "11a".
	 */
	public static String decodeUnicodeHex(char[] c) {
		int value = ((c[1] & 0xFF) << 8) | (c[0] & 0xFF);
		return Integer.toHexString(value);
	}

	/**
	 * c holds the bytes (one per char) of UTF-16LE text; trailing NUL characters are dropped.
	 */
	public static String unicodeCharToString(char[] c) {
		byte[] bytes = new byte[c.length];
		for (int i = 0; i < c.length; i++) {
			bytes[i] = (byte) c[i];
		}
		String s;
		try {
			s = new String(bytes, "UTF-16LE");
		} catch (IOException e) {
			return "";
		}
		int end = s.length();
		while (end > 0 && s.charAt(end - 1) == '\0') {
			end--;
		}
		return s.substring(0, end);
	}

	/**
	 * GET of url; the body is decoded with charset and keeps its line breaks. Returns null on any
	 * failure or a non-200 answer.
	 */
	public static String getHTTPContent(String url, String charset) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			is.close();
			return new String(out.toByteArray(), charset);
		} catch (Exception e) {
			Log.w(LOGCAT_TAG, "getHTTPContent " + url + ": " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
