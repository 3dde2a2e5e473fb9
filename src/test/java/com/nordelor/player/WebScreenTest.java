package com.nordelor.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebScreenTest.TmpIcons.class)
public class WebScreenTest {
	@Implements(WebIconDatabase.class)
	public static class TmpIcons {
		@Implementation
		protected static WebIconDatabase getInstance() { return null; }
	}
	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void smoke() {
		PadWebActivityForPhone a = Robolectric.buildActivity(PadWebActivityForPhone.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		WebView w = a.findViewById(R.id.webView);
		System.out.println("LOADED " + shadowOf(w).getLastLoadedUrl());
	}
}
