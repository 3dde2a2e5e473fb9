package com.nordelor.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.nordelor.player.util.CoolStatService;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.stubs.StatServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** Usage statistics sent to the statistics server's stand-in, and counted while the network is off. */
@RunWith(RobolectricTestRunner.class)
public class StatTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StatServer server;

	@Before
	public void setUp() throws Exception {
		// The service keeps its preferences in a static field: a new app (test) opens them again.
		ReflectionHelpers.setStaticField(CoolStatService.class, "mStatPreferences", null);
		server = new StatServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// The launcher starts the app; its splash screen reports the launch.
	private ActivityController<PlayerAdapterActivity> launch() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<PlayerAdapterActivity> splash = Robolectric.buildActivity(PlayerAdapterActivity.class, launcher).setup();
		runStatService();
		return splash;
	}

	// Leaving the app from its exit dialog reports the use time.
	private void exit(ActivityController<PlayerAdapterActivity> splash) throws Exception {
		splash.newIntent(new Intent(app, PlayerAdapterActivity.class).putExtra("Finish", true));
		runStatService();
		splash.destroy();
	}

	// A play, reported as the player does (PadPlayerActivityNew.startStatService).
	private void play(int type, String data) throws Exception {
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putString("data", data);
		app.startService(new Intent(app, CoolStatService.class).putExtras(b));
		runStatService();
	}

	// Runs the statistics service for the next request the app made of it, as Android would.
	private void runStatService() throws Exception {
		Intent start;
		do {
			start = shadowOf(app).getNextStartedService();
			assertNotNull(start);
		} while (!CoolStatService.class.getName().equals(start.getComponent().getClassName()));
		ServiceController<CoolStatService> service = Robolectric.buildService(CoolStatService.class, start).create().startCommand(0, 1);
		UpdateTest.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}

	private List<String> types() {
		List<String> t = new ArrayList<String>();
		for (Map<String, String> r : server.received()) t.add(r.get("t"));
		return t;
	}

	@Test
	public void offlineUseIsCountedThenSentWhenTheNetworkIsBack() throws Exception {
		SettingsTest.device(false, false);
		PlayerApplication.mUserBehavior.edit().putLong("app_use_time", 90000).commit();
		exit(launch());                       // first launch (install), 90 s of use
		launch().destroy();                   // second launch
		play(260, "hash-of-a-network-video");
		play(261, null);

		assertEquals(0, server.received().size());
		SharedPreferences counted = app.getSharedPreferences("stat_preference", Context.MODE_PRIVATE);
		assertEquals(1, counted.getInt("stat_start_count", 0));
		assertEquals(1, counted.getInt("stat_end_count", 0));
		assertEquals(90000, counted.getLong("app_total_time", 0));
		assertEquals(2, counted.getInt("stat_local_play_count", 0));   // offline plays are counted as local plays
		assertFalse(counted.getBoolean("stat_install_posted", true));

		SettingsTest.device(true, false);
		launch().destroy();
		assertEquals(Arrays.asList("2", "10", "20", "30", "50"), types());
		List<Map<String, String>> sent = server.received();
		String uid = new String(Files.readAllBytes(new File(CoolTools.getSDPath(), "cool/CoolInfo.ini").toPath()), "UTF-8");
		assertTrue(uid.matches("[0-9a-f]{32}"));
		for (Map<String, String> r : sent) assertEquals(uid, r.get("uid"));
		assertEquals("1", sent.get(1).get("sv"));
		assertEquals(app.getString(R.string.app_channel), sent.get(1).get("su"));
		assertEquals("1", sent.get(2).get("c"));
		assertEquals("1", sent.get(3).get("c"));
		assertEquals("2", sent.get(3).get("tl"));                   // 90 s round to 2 minutes
		assertEquals("2", sent.get(4).get("c"));
		assertEquals(0, counted.getInt("stat_start_count", -1) + counted.getInt("stat_end_count", -1)
				+ counted.getInt("stat_local_play_count", -1) + counted.getLong("app_total_time", -1));
	}

	@Test
	public void onlineEventsAreSentAtOnce() throws Exception {
		SettingsTest.device(true, false);
		PlayerApplication.mUserBehavior.edit().putLong("app_use_time", 89000).commit();
		ActivityController<PlayerAdapterActivity> splash = launch();
		play(260, "hash-of-a-network-video");
		play(261, null);
		exit(splash);

		assertEquals(Arrays.asList("1", "4", "5", "3"), types());
		List<Map<String, String>> sent = server.received();
		assertEquals(app.getString(R.string.app_channel), sent.get(0).get("su"));
		assertEquals("hash-of-a-network-video", sent.get(1).get("ph"));
		assertEquals("1", sent.get(3).get("tl"));                   // 89 s round to 1 minute
		assertEquals(sent.get(0).get("uid"), sent.get(3).get("uid"));
	}
}
