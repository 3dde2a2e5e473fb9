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
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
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
import com.nordelor.player.util.DownloadTaskScheduleManager;
import com.nordelor.player.util.JavaScriptUtil;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.view.SingleHandPlayerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** Settings and About: each choice is kept and reaches the code that reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** A device with a mounted card that has room, Wi-Fi and/or a 3G connection. */
	static void device(boolean wifi, boolean mobile) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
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

	@Test
	public void choicesFromTheMainMenuReachTheScreensAndTheP2pService() throws Exception {
		device(true, true);
		CoolService p2p = Robolectric.buildService(CoolService.class).create().get();
		UpdateTest.waitFor(() -> scheduler(p2p) != null);
		ActivityController<PadWebActivityForPhone> main = Robolectric.buildActivity(PadWebActivityForPhone.class).setup();
		main.get().onMenuItemClick(3);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(PadSettingActivity.class.getName(), open.getComponent().getClassName());
		PadSettingActivity settings = Robolectric.buildActivity(PadSettingActivity.class, open).setup().get();

		choose(settings, "Screen_Orientation", 1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.getRequestedOrientation());
		main.pause().resume();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.get().getRequestedOrientation());

		choose(settings, "Max_Count_Tasks", 2);
		assertEquals(3, scheduler(p2p).getMaxDownloadTaskNum());

		click(settings, "Can_use_3G");
		assertTrue((Boolean) ReflectionHelpers.getField(p2p, "mUse3G"));
		click(settings, "NetWork_Remind");
		Robolectric.buildActivity(PadWebActivityForPhone.class).setup();   // no reminder: 3G stays allowed
		assertTrue(PlayerApplication.mSettings.getBoolean("Can_use_3G", false));

		// Automatic speed-up is for members with speed-up only: nobody is signed in, the row stays off.
		assertFalse(settings.findPreference("Is_Auto_Acc_When_Download").isEnabled());
		click(settings, "Is_Auto_Acc_When_Download");
		assertFalse(PlayerApplication.mSettings.getBoolean("Is_Auto_Acc_When_Download", false));

		click(settings, "Hard_Decoding");
		assertFalse(PlayerAdapterActivity.hardDecoding);
		click(settings, "Hard_Decoding");
		assertTrue(PlayerAdapterActivity.hardDecoding);

		// Kept: a new settings screen shows the choices.
		PadSettingActivity again = Robolectric.buildActivity(PadSettingActivity.class).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.getRequestedOrientation());
		assertTrue(again.findPreference("Max_Count_Tasks").getTitle().toString().endsWith(":  3"));
		assertTrue(((CheckBoxPreference) again.findPreference("Can_use_3G")).isChecked());
	}

	@Test
	public void playerChoicesReachThePlayer() throws Exception {
		device(true, false);
		PadSettingActivity settings = Robolectric.buildActivity(PadSettingActivity.class).setup().get();
		choose(settings, "play_display_style", 1);
		click(settings, "Hard_Decoding");
		click(settings, "Forward_Rewind_Step_Time");
		WindowManager wm = (WindowManager) settings.getSystemService(Context.WINDOW_SERVICE);
		List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		View picker = shown.get(shown.size() - 1);
		picker.findViewById(R.id.number_picker_add).performClick();
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertTrue(settings.findPreference("Forward_Rewind_Step_Time").getTitle().toString().contains(":  16"));

		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		JavaScriptUtil.gotoPlay("file://" + CoolTools.getSDPath() + "/clip.mp4", from);
		ActivityController<PadPlayerActivityNew> player = Robolectric.buildActivity(PadPlayerActivityNew.class,
				shadowOf(from).getNextStartedActivity()).setup();
		assertTrue(player.get().playerView instanceof SingleHandPlayerView);
		assertEquals(16000, player.get().playerView.getBackOrForwardTime());
		assertFalse(PlayerAdapterActivity.hardDecoding);
		player.pause().stop().destroy();
	}

	private static DownloadTaskScheduleManager scheduler(CoolService p2p) {
		return ReflectionHelpers.getField(p2p, "mDownloadTaskScheduleManager");
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheSiteWhenOnline() {
		device(false, false);
		PadSettingActivity settings = Robolectric.buildActivity(PadSettingActivity.class).setup().get();
		ListAdapter rows = settings.getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof Preference && ((Preference) rows.getItem(i)).getIntent() != null) {
				click(settings, (Preference) rows.getItem(i));
			}
		}
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(PadPlayerAboutActivity.class.getName(), open.getComponent().getClassName());
		PadPlayerAboutActivity about = Robolectric.buildActivity(PadPlayerAboutActivity.class, open).setup().get();
		assertEquals(app.getString(R.string.about_version_code) + " 1.0",
				((TextView) about.findViewById(R.id.about_version_code)).getText().toString());

		about.findViewById(R.id.about_website).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		device(true, false);
		about.findViewById(R.id.about_website).performClick();
		Intent site = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(Uri.parse("http://m.videoapp.example"), site.getData());
	}
}
