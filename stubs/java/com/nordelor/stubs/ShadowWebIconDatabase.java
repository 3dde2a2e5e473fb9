// Stands in for the platform WebView's favicon database (android.webkit.WebIconDatabase), which
// Robolectric does not shadow: its getInstance() asks the WebView provider, which a host lacks.
package com.nordelor.stubs;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {
	private static IconDatabase instance;

	@Implementation
	protected static WebIconDatabase getInstance() {
		if (instance == null) {
			instance = new IconDatabase();
		}
		return instance;
	}

	@Resetter
	public static void reset() {
		instance = null;
	}

	// Keeps the icons folder while open. The host's WebView loads no page, so no icon ever arrives.
	static class IconDatabase extends WebIconDatabase {
		File folder;

		@Override
		public void open(String path) {
			folder = new File(path);
			folder.mkdirs();
		}

		@Override
		public void close() {
			folder = null;
		}

		@Override
		public void removeAllIcons() {
		}

		@Override
		public void requestIconForPageUrl(String url, IconListener listener) {
		}

		@Override
		public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
		}

		@Override
		public void retainIconForPageUrl(String url) {
		}

		@Override
		public void releaseIconForPageUrl(String url) {
		}
	}
}
