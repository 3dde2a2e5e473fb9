package com.nordelor.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

/**
 * Starts the app as Android would and prints what it shows. Run it with
 * mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false [-Dlaunch.variant=pad]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		String variant = System.getProperty("launch.variant", "phone");
		if (variant.equals("pad")) {
			RuntimeEnvironment.setQualifiers("large");
		}
		Application app = RuntimeEnvironment.getApplication();
		AndroidSide.device(app);

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		PlayerAdapterActivity splash = Robolectric.buildActivity(PlayerAdapterActivity.class, launcher).setup().get();
		print(splash);
		for (Intent service : AndroidSide.runStartedServices(app)) {
			System.out.println("service started: " + service.getComponent().getClassName() + " " + service.getExtras());
		}

		// The splash opens the next screen from its timer thread once the delay has passed.
		long end = System.currentTimeMillis() + PlayerAdapterActivity.splashDelay + 10000;
		while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("the splash opened no screen");
		}

		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity main = Robolectric.buildActivity(cls, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		print(main);

		View root = main.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		File png = new File("target", "main-screen-" + variant + ".png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + png.getPath() + " (" + bm.getWidth() + "x" + bm.getHeight() + ")");
		if (ShadowProcess.wasKilled(Process.myPid())) {
			throw new AssertionError("the app's process was ended");
		}
	}

	private static void print(Activity activity) {
		System.out.println("== screen " + activity.getClass().getName());
		printTexts(activity.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof WebView) {
			System.out.println("   web page: " + ((WebView) view).getUrl());
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				System.out.println("   " + text.getText());
			} else if (text.getHint() != null) {
				System.out.println("   [" + text.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
