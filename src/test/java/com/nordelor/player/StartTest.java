package com.nordelor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.nordelor.player.util.CoolService;
import com.nordelor.player.util.CoolStatService;
import com.nordelor.player.util.DBUtil;
import com.nordelor.player.util.DownloadTaskManager;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.stubs.ShadowSystemUtility;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Application app;
	private ShadowApplication shadowApp;
	private ActivityController<PlayerAdapterActivity> splash;
	private ActivityController<? extends PadWebAbstractActivity> screen;
	private List<Intent> services;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		AndroidSide.device(app);
		// Static state outlives a test: the database of an earlier one is closed.
		if (!DBUtil.isClose()) {
			DBUtil.getInstance(app).close();
		}
		// The test runs the splash task itself, not the timer thread.
		PlayerAdapterActivity.splashDelay = 600000;
	}

	@After
	public void tearDown() {
		PlayerAdapterActivity.splashDelay = 3000;
		// Cancels the splash timers; with the screens gone the P2P service ends too.
		if (screen != null) {
			screen.destroy();
		}
		splash.destroy();
		AndroidSide.stopServices(app);
	}

	private void startSplash() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		splash = Robolectric.buildActivity(PlayerAdapterActivity.class, launcher).setup();
	}

	/**
	 * Splash and the services it starts, then the screen it opens when its delay is over, once the
	 * P2P service has started its engine on a thread.
	 */
	private PadWebAbstractActivity startApp() throws Exception {
		startSplash();
		services = AndroidSide.runStartedServices(app);
		splash.get().handleLaunchIntent();
		Intent main = shadowApp.getNextStartedActivity();
		Class<? extends PadWebAbstractActivity> cls = main.getComponent().getClassName()
				.equals(PadWebActivityForPad.class.getName()) ? PadWebActivityForPad.class : PadWebActivityForPhone.class;
		screen = Robolectric.buildActivity(cls, main).setup();
		String config = app.getDir("config", 0) + "/";
		long end = System.currentTimeMillis() + 30000;
		while (!config.equals(DownloadTaskManager.getInstance().qnet_getConfigPath()) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(config, DownloadTaskManager.getInstance().qnet_getConfigPath());
		return screen.get();
	}

	@Test
	public void startOpensPhoneMainScreen() throws Exception {
		PadWebAbstractActivity main = startApp();
		assertEquals(PadWebActivityForPhone.class, main.getClass());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.get().getRequestedOrientation());
		assertEquals(CoolStatService.class.getName(), services.get(0).getComponent().getClassName());
		assertEquals(257, services.get(0).getIntExtra("type", 0));
		assertEquals(CoolService.class.getName(), services.get(1).getComponent().getClassName());
		// Reporting the launch does not end the app.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(main.findViewById(R.id.urlText).isShown());
		assertTrue(main.findViewById(R.id.searchText).isShown());
		assertTrue(main.findViewById(R.id.view_bottom_bar).isShown());
		assertTrue(shadowOf(main.webView).getLastLoadedUrl().startsWith("http://portal.example/?w="));
		assertFalse(PlayerApplication.isTab);

		// A second launch is reported as a start, not as the first one.
		splash.destroy();
		shadowApp.clearStartedServices();
		startSplash();
		assertEquals(258, shadowApp.getNextStartedService().getIntExtra("type", 0));
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenOpensPadMainScreen() throws Exception {
		assertEquals(PadWebActivityForPad.class, startApp().getClass());
		assertTrue(PlayerApplication.mSettings.getBoolean("isTab", false));
		// a tablet's splash turns with the device; a phone's stays upright
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, splash.get().getRequestedOrientation());
	}

	@Test
	public void unsupportedProcessorShowsItsErrorAndFinishes() {
		ShadowSystemUtility.cpu = new Object[] { 5, "" };
		try {
			startSplash();
		} finally {
			ShadowSystemUtility.cpu = new Object[] { 7, "neon" };
		}
		assertErrorFinishesSplash(R.string.dialog_not_support_arch_message);
	}

	@Test
	public void brokenDatabaseShowsInstallErrorAndFinishes() {
		// A folder where the database file belongs cannot be opened.
		app.getDatabasePath("coolplayer.db").mkdirs();
		startSplash();
		assertErrorFinishesSplash(R.string.dialog_install_error);
	}

	/** The splash's error dialog with the given message, no service started, and OK closes the splash. */
	private void assertErrorFinishesSplash(int message) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
		assertNull(shadowApp.getNextStartedService());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.get().isFinishing());
	}

	/** Back on the main screen; the exit dialog once the P2P service has told the running-task count. */
	private AlertDialog pressBack(PadWebAbstractActivity main) throws InterruptedException {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				return dialog;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no exit dialog");
	}

	/** OK, then the splash screen gets the intent the dialog sent. */
	private void confirmExit(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent exit = shadowApp.getNextStartedActivity();
		assertEquals(PlayerAdapterActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("Finish", false));
		splash.newIntent(exit);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean broadcastSent(String action) {
		for (Intent intent : shadowApp.getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void exitStopsDownloadsReportsUseTimeAndEndsProcess() throws Exception {
		PadWebAbstractActivity main = startApp();
		AlertDialog dialog = pressBack(main);
		assertEquals(app.getString(R.string.dialog_exit_message), shadowOf(dialog).getMessage().toString());
		confirmExit(dialog);

		assertTrue(main.isFinishing());
		assertTrue(splash.get().isFinishing());
		assertTrue(broadcastSent("COOLPLAYER.STOP_P2P_TASK_ACTION"));
		assertFalse(broadcastSent("COOLPLAYER.BACKGROUND_DOWLOAD_P2P_TASK_ACTION"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// The use-time report ends the process too, once it has been handled.
		ShadowProcess.clearKilledProcesses();
		// The last service started; the exit query started the P2P service before.
		List<Intent> started = AndroidSide.runStartedServices(app);
		Intent report = started.get(started.size() - 1);
		assertEquals(CoolStatService.class.getName(), report.getComponent().getClassName());
		assertEquals(259, report.getIntExtra("type", 0));
		assertNotNull(report.getStringExtra("data"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void exitKeepsRunningDownloadsWhenUnchecked() throws Exception {
		PadWebAbstractActivity main = startApp();
		// One download runs.
		DownloadTaskManager engine = DownloadTaskManager.getInstance();
		String hash = engine.createTask("cool://1000000|0123456789ABCDEF0123456789ABCDEF01234567|movie.mp4|", 3);
		assertEquals(0, engine.runTask(hash));

		AlertDialog dialog = pressBack(main);
		assertEquals(app.getString(R.string.dialog_exit_with_running_task_message),
				shadowOf(dialog).getMessage().toString());
		CheckBox stop = (CheckBox) dialog.findViewById(R.id.id_stop_download_checkbox);
		assertTrue(stop.isChecked());
		stop.performClick();
		confirmExit(dialog);

		assertTrue(broadcastSent("COOLPLAYER.BACKGROUND_DOWLOAD_P2P_TASK_ACTION"));
		assertFalse(broadcastSent("COOLPLAYER.STOP_P2P_TASK_ACTION"));
		assertFalse(PlayerApplication.mUserBehavior.getBoolean("stop_task", true));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
