package com.nordelor.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelor.player.util.CoolService;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.DBUtil;
import com.nordelor.player.util.DownloadTaskScheduleManager;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.view.SingleHandPlayerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** Settings and About from the main screen's menu: each choice reaches the code that reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	static final List<ActivityController<?>> screens = new ArrayList<>();

	/** A device with a mounted card that has room, Wi-Fi and/or a 3G connection. */
	static void device(boolean wifi, boolean mobile) {
		Application app = RuntimeEnvironment.getApplication();
		AndroidSide.device(app);
		ShadowStatFs.registerStats(CoolTools.getSDPath(), 100000, 100000, 100000);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo w = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		NetworkInfo m = ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
		shadowOf(cm).setActiveNetworkInfo(wifi ? w : mobile ? m : null);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkType(mobile ? TelephonyManager.NETWORK_TYPE_UMTS : TelephonyManager.NETWORK_TYPE_UNKNOWN);
	}

	/** Starts the next screen of that kind the app asked for, as Android does; stopApp() closes it. */
	static <T extends Activity> ActivityController<T> next(Class<T> cls) {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (cls.getName().equals(i.getComponent().getClassName())) {
				ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
				screens.add(c);
				return c;
			}
		}
		throw new AssertionError(cls.getSimpleName() + " was not asked for");
	}

	/** The app's start: the launcher's splash, the services it starts, the main screen it opens. */
	static ActivityController<PadWebActivityForPhone> start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (!DBUtil.isClose()) {
			DBUtil.getInstance(app).close(); // statics outlive a test; a new process would open it again
		}
		ReflectionHelpers.setStaticField(CoolService.class, "mDownloadTaskScheduleManager", null); // the last test's
		ReflectionHelpers.setStaticField(CoolService.class, "directory", null); // set late by the last test's P2P thread
		PlayerAdapterActivity.splashDelay = 600000; // the test runs the splash timer's task
		app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		PlayerAdapterActivity splash = next(PlayerAdapterActivity.class).get();
		AndroidSide.runStartedServices(app);
		// The P2P service's engine has started and its schedule runs (its thread must end within the test).
		UpdateTest.waitFor(() -> scheduler() != null && ReflectionHelpers.getField(scheduler(), "timer") != null);
		splash.handleLaunchIntent();
		return next(PadWebActivityForPhone.class);
	}

	/** The main screen's menu: Settings. */
	static PadSettingActivity settings(Activity main) {
		((PadWebAbstractActivity) main).onMenuItemClick(3);
		return next(PadSettingActivity.class).get();
	}

	/** Closes the screens, then the services they kept running. */
	@After
	public void stop() {
		stopApp();
	}

	static void stopApp() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			screens.get(i).pause().stop().destroy();
		}
		screens.clear();
		PlayerAdapterActivity.splashDelay = 3000;
		AndroidSide.stopServices(RuntimeEnvironment.getApplication());
	}

	/** Taps the preference's row in the settings list. */
	static void click(PreferenceActivity screen, String key) {
		click(screen, screen.findPreference(key));
	}

	static void click(PreferenceActivity screen, Preference pref) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = screen.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == pref) {
				list.performItemClick(null, i, rows.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row " + pref);
	}

	/** Opens a list preference and picks the entry at index. */
	static void choose(PreferenceActivity screen, String key, int index) {
		click(screen, key);
		AlertDialog list = (AlertDialog) ((DialogPreference) screen.findPreference(key)).getDialog();
		list.getListView().performItemClick(null, index, index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static DownloadTaskScheduleManager scheduler() {
		return ReflectionHelpers.getStaticField(CoolService.class, "mDownloadTaskScheduleManager");
	}

	@Test
	public void screensAndTheP2pServiceFollowTheChoices() throws Exception {
		device(true, false);
		ActivityController<PadWebActivityForPhone> main = start();
		device(true, true);                                     // a 3G radio too: the 3G rows are enabled
		PadSettingActivity settings = settings(main.get());
		choose(settings, "Screen_Orientation", 1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.getRequestedOrientation());
		main.pause().resume();                                  // back on the main screen
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.get().getRequestedOrientation());

		choose(settings, "Max_Count_Tasks", 2);
		assertEquals(3, scheduler().getMaxDownloadTaskNum());
		// Automatic speed-up is for members with speed-up only: nobody is signed in, the row stays off.
		assertFalse(settings.findPreference("Is_Auto_Acc_When_Download").isEnabled());
		click(settings, "Is_Auto_Acc_When_Download");
		assertFalse((Boolean) ReflectionHelpers.getField(scheduler(), "mAutoAccWhenDownload"));
		click(settings, "Can_use_3G");
		assertTrue((Boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(scheduler(), "p2pService"), "mUse3G"));

		// No reminder: the next start on 3G alone keeps 3G allowed, asks nothing and loads the home page.
		click(settings, "NetWork_Remind");
		device(false, true);
		ShadowDialog.reset();
		app.startActivity(new Intent(app, PadWebActivityForPhone.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		PadWebActivityForPhone again = next(PadWebActivityForPhone.class).get();
		assertTrue(PlayerApplication.mSettings.getBoolean("Can_use_3G", false));
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(shadowOf(again.webView).getLastLoadedUrl().startsWith("http://portal.example/"));
	}

	@Test
	public void playerFollowsTheControlLayoutStepAndDecodingChoices() throws Exception {
		device(true, false);
		PadWebActivityForPhone main = start().get();
		PadSettingActivity settings = settings(main);
		choose(settings, "play_display_style", 1);
		click(settings, "Hard_Decoding");
		click(settings, "Forward_Rewind_Step_Time");
		WindowManager wm = (WindowManager) settings.getSystemService(Context.WINDOW_SERVICE);
		List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		View picker = shown.get(shown.size() - 1);
		picker.findViewById(R.id.number_picker_add).performClick();
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));

		// A video link on the main screen's page. The player would decode this .mp4 in hardware but for the setting.
		assertTrue(shadowOf(main.webView).getWebViewClient().shouldOverrideUrlLoading(main.webView, "http://127.0.0.1/clip.mp4"));
		PadPlayerActivityNew player = next(PadPlayerActivityNew.class).get();
		assertTrue(player.playerView instanceof SingleHandPlayerView);
		assertEquals(16000, player.playerView.getBackOrForwardTime());
		assertFalse(PlayerAdapterActivity.hardDecoding);
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheSiteWhenOnline() throws Exception {
		device(true, false);
		PadSettingActivity settings = settings(start().get());
		ListAdapter rows = settings.getListView().getAdapter();
		click(settings, (Preference) rows.getItem(rows.getCount() - 1));     // the last row: About
		PadPlayerAboutActivity about = next(PadPlayerAboutActivity.class).get();
		assertEquals(app.getString(R.string.about_version_code) + " 1.0",
				((TextView) about.findViewById(R.id.about_version_code)).getText().toString());

		device(false, false);
		about.findViewById(R.id.about_website).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		device(true, false);
		about.findViewById(R.id.about_website).performClick();
		Intent site = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(Uri.parse("http://m.videoapp.example"), site.getData());
	}
}
