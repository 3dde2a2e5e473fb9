package com.nordelor.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordelor.nscreen.core.net.NanoHTTPD;
import com.nordelor.player.util.DBUtil;
import com.nordelor.stubs.ShadowManagedDialogs;
import com.nordelor.stubs.StandInReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * N+: from the app's start, the player sends its video to a receiver on this machine (StandInReceiver, UDP 5998 on
 * 127.0.0.1), the panel controls it, and the video comes back to the local player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class RemoteScreenTest {
	private static final int DURATION = 600000;
	private Application app;
	private StandInReceiver rx;
	private ActivityController<PadPlayerActivityNew> controller;
	private PadPlayerActivityNew player;
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AndroidSide.device(app);
		if (!DBUtil.isClose())
			DBUtil.getInstance(null).close();
		rx = new StandInReceiver(app, DURATION);
	}

	@After
	public void tearDown() throws Exception {
		rx.close();
		for (ActivityController<?> screen : screens)
			screen.pause().stop().destroy();
		if (player == null)
			return;
		player.peerClient.detachPeer();
		if (player.playerHandler != null && !player.isFinishing()) {
			player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			waitFor(player::isFinishing);
		}
		controller.pause().stop().destroy();
	}

	// The next screen of that class the app asked to start, built as Android would.
	private <T extends Activity> ActivityController<T> next(Class<T> cls) throws Exception {
		Intent intent;
		do
			intent = shadowOf(app).getNextStartedActivity();
		while (!cls.getName().equals(intent.getComponent().getClassName()));
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		screens.add(screen);
		return screen;
	}

	// From the app's start: an http link tapped on the main screen's page, a local file tapped in the media
	// library of its bottom bar. The player plays it (when Android gives it its surface); then waits until the
	// peer service has attached the receiver and N+ shows with the controls.
	private void open(String link, boolean play) throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<PlayerAdapterActivity> splash = Robolectric.buildActivity(PlayerAdapterActivity.class, launcher).setup();
		screens.add(splash);
		splash.get().handleLaunchIntent(); // what the splash timer runs
		Activity main = next(PadWebActivityForPhone.class).get();
		if (link.startsWith("http")) {
			WebView page = main.findViewById(R.id.webView);
			assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
		} else {
			((ViewGroup) ((ViewGroup) main.findViewById(R.id.view_bottom_bar)).getChildAt(0)).getChildAt(1).performClick();
			PadLocalFileActivityNew.needLoad = true;
			ListView videos = next(PadLocalFileActivityNew.class).get().findViewById(R.id.listview_video);
			waitFor(() -> videos.getChildCount() == 1);
			videos.performItemClick(videos.getChildAt(0), 0, 0);
		}
		controller = next(PadPlayerActivityNew.class);
		screens.remove(controller);
		player = controller.get();
		if (play) {
			ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(player.surfaceView).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback cb : h.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
				cb.surfaceCreated(h);
			waitFor(() -> player.isReady);
		}
		waitFor(() -> player.peerClient.getAttachedPeerID() != null);
		assertEquals(View.VISIBLE, nPlusAfterTap());
	}

	// A tap on the video shows the controls when hidden (N+ among them when a receiver is attached), or hides them.
	private int nPlusAfterTap() {
		long t = SystemClock.uptimeMillis();
		player.playerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		player.playerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return player.findViewById(R.id.n_plus_button).getVisibility();
	}

	private PlayerBase local() {
		PadPlayerService s = ReflectionHelpers.getField(player, "playerService");
		return s.mMediaPlayer;
	}

	private View panel(int id) {
		return player.playerDialog.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) panel(id)).getText().toString();
	}

	// Runs the main looper until the condition holds; the receiver, the peer service and the players run threads.
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	// Lets the panel poll once more (it polls every second) and waits until it shows a position that far on.
	private void poll(int atLeast) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
		waitFor(() -> ((SeekBar) panel(R.id.nplus_seekbar)).getProgress() >= atLeast);
	}

	// An AVI header the software player's stand-in reads: 25 frames a second.
	private static byte[] avi(int seconds) {
		ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(4096 - 8).put("AVI LIST".getBytes()).putInt(68).put("hdrlavih".getBytes()).putInt(56);
		b.putInt(40000).putInt(0).putInt(0).putInt(0).putInt(seconds * 25).putInt(0).putInt(1).putInt(0).putInt(320).putInt(240);
		return b.array();
	}

	@Test
	public void localVideoIsServedToTheReceiverControlledAndTakenBackAtItsPosition() throws Exception {
		byte[] clip = avi(DURATION / 1000);
		File video = new File(Environment.getExternalStorageDirectory(), "Movies/my clip.avi");
		video.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(video);
		out.write(clip);
		out.close();
		open("file://" + video.getPath(), true);

		player.findViewById(R.id.n_plus_button).performClick();
		assertTrue(player.playerDialog.isShowing());
		assertFalse(local().isPlaying());
		waitFor(() -> rx.getStarted() != null);
		Intent started = rx.getStarted();
		assertEquals("0", started.getStringExtra("REMOTE_PLAY_TYPE"));
		assertEquals("my clip.avi", started.getStringExtra("REMOTE_VIDEO_NAME"));
		String link = started.getStringExtra("REMOTE_VIDEO_PATH");
		assertTrue(link, link.matches("http://127\\.0\\.0\\.1:\\d+/my%20clip\\.avi"));
		InputStream in = new URL(link).openStream();
		byte[] served = new byte[clip.length + 1];
		int n = 0;
		for (int r; (r = in.read(served, n, served.length - n)) > 0;)
			n += r;
		in.close();
		assertArrayEquals(clip, Arrays.copyOf(served, n));
		assertEquals("my clip.avi", text(R.id.nplus_title));

		// the first poll comes after 1.5 s
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		poll(1500);
		assertEquals("00:01", text(R.id.nplus_has_played));
		assertEquals("10:00", text(R.id.nplus_duration));
		panel(R.id.nplus_btn_play_pause).performClick();
		waitFor(() -> !rx.isPlaying());
		panel(R.id.nplus_btn_play_pause).performClick();
		waitFor(() -> rx.isPlaying());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		panel(R.id.nplus_volume_increase).performClick();
		waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 6);
		panel(R.id.nplus_volume_reduce).performClick();
		panel(R.id.nplus_volume_reduce).performClick();
		waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 4);
		panel(R.id.nplus_volume_mute).performClick();
		waitFor(() -> audio.isStreamMute(AudioManager.STREAM_MUSIC));
		panel(R.id.nplus_volume_mute).performClick();
		waitFor(() -> !audio.isStreamMute(AudioManager.STREAM_MUSIC));
		SeekBar seek = (SeekBar) panel(R.id.nplus_seekbar);
		seek.setProgress(120000);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		waitFor(() -> rx.getPosition() >= 120000);
		poll(120000);
		assertTrue(text(R.id.nplus_has_played).startsWith("02:0"));
		int at = seek.getProgress();

		panel(R.id.nplus_btn_local_play).performClick();
		assertFalse(player.playerDialog.isShowing());
		waitFor(() -> rx.getStarted() == null && NanoHTTPD.getInstance() == null);
		waitFor(() -> local().isPlaying());
		assertEquals(at, local().getCurrentPosition(), 1000);
	}

	@Test
	public void httpVideoGoesAsItIsAndBackWithConfirmStopsIt() throws Exception {
		byte[] clip = avi(60);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			x.sendResponseHeaders(200, clip.length);
			x.getResponseBody().write(clip);
			x.close();
		});
		server.start();
		try {
			String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/films/film.avi";
			open(link, true);
			player.findViewById(R.id.n_plus_button).performClick();
			assertFalse(local().isPlaying());
			Intent started = rx.getStarted();
			assertEquals(link, started.getStringExtra("REMOTE_VIDEO_PATH"));
			assertEquals("0", started.getStringExtra("REMOTE_PLAY_TYPE"));
			assertEquals("film.avi", text(R.id.nplus_title));
			shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
			poll(1500);

			player.playerDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(confirm.isShowing());
			assertTrue(player.playerDialog.isShowing());
			confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(player.playerDialog.isShowing());
			waitFor(() -> rx.getStarted() == null);
			waitFor(() -> local().isPlaying());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void silentReceiverShowsTheErrorStateAndHidesNPlus() throws Exception {
		open("http://127.0.0.1:9/film.avi", false);
		player.findViewById(R.id.n_plus_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		poll(1500);
		assertTrue(panel(R.id.nplus_btn_play_pause).isEnabled());

		rx.close();
		for (int i = 0; i < 22; i++)
			shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
		assertEquals(app.getString(R.string.nplus_error), text(R.id.nplus_title));
		assertEquals(View.VISIBLE, panel(R.id.nplus_error_icon).getVisibility());
		assertFalse(panel(R.id.nplus_btn_play_pause).isEnabled());
		// Back on the error closes the panel at once and goes back to local play
		player.playerDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(player.playerDialog.isShowing());
		assertTrue(player.isPlaying);

		// 30 s without an answer to the heartbeat (sent every 5 s): the receiver is gone and N+ with it
		long end = System.currentTimeMillis() + 45000;
		while (player.peerClient.getAttachedPeerID() != null) {
			assertTrue("still attached", System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(View.VISIBLE, nPlusAfterTap());
	}

	@Test
	public void p2pLinkGoesAsAStreamAndTheReceiverAtTheEndClosesThePanelAndLocalPlayResumes() throws Exception {
		String link = "http://127.0.0.1:18688/1048576/0123456789ABCDEF0123456789ABCDEF01234567/film.avi";
		open(link, false);
		player.findViewById(R.id.n_plus_button).performClick();
		assertEquals(link, rx.getStarted().getStringExtra("REMOTE_VIDEO_PATH"));
		assertEquals("1", rx.getStarted().getStringExtra("REMOTE_PLAY_TYPE"));
		assertEquals("film.avi", text(R.id.nplus_title));
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		poll(1500);
		assertFalse(player.isPlaying);
		SeekBar seek = (SeekBar) panel(R.id.nplus_seekbar);
		seek.setProgress(DURATION - 500);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		waitFor(() -> rx.getPosition() >= DURATION - 500);
		shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
		waitFor(() -> !player.playerDialog.isShowing());
		assertTrue(player.isPlaying);
		waitFor(() -> rx.getStarted() == null);
	}
}
