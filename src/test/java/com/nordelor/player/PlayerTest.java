package com.nordelor.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.nordelor.player.parcelable.VideoInfo;
import com.nordelor.player.parcelable.VideoItemInfo;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.DBUtil;
import com.nordelor.player.util.DownloadTaskManager;
import com.nordelor.player.util.JavaScriptUtil;
import com.nordelor.player.util.MediaInfoManager;
import com.nordelor.player.util.MusicInfor;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.view.ArcMenu;
import com.nordelor.player.view.BothHandsPlayerView;
import com.nordelor.player.view.BufferingSeekBar;
import com.nordelor.player.view.PlayerMenu;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The player screen on video made here: the decoder choice, links, history, the end, errors and interruptions. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	File sd;
	ActivityController<PadPlayerActivityNew> ctl;
	ActivityController<PadWebActivityForPhone> main;

	@Before
	public void storage() {
		SettingsTest.device(true, false);
		sd = Environment.getExternalStorageDirectory();
		if (!DBUtil.isClose())
			DBUtil.getInstance(null).close();
		// Each test is a new process of the app.
		PadPlayerService.waitp2p = false;
	}

	@After
	public void stop() throws Exception {
		try {
			close();
		} finally {
			if (main != null)
				SettingsTest.stopApp();
		}
	}

	/** Leaves as the user does (Back), so the player's threads and timers end with the test. */
	public void close() throws Exception {
		if (ctl == null)
			return;
		PadPlayerActivityNew a = ctl.get();
		if (a.playerHandler != null && !a.isFinishing()) {
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			waitFor("closed", a::isFinishing);
		}
		ctl.pause().stop().destroy();
		ctl = null;
	}

	static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !cond.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void elapse(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** From the app's start, opens the player as the main screen's links do (JavaScriptUtil.gotoPlay), then Android gives it its surface. */
	PadPlayerActivityNew play(String url, boolean replay) throws Exception {
		if (main == null)
			main = SettingsTest.start();
		JavaScriptUtil.gotoPlay(url, main.get(), replay);
		return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	PadPlayerActivityNew start(Intent i) {
		ctl = Robolectric.buildActivity(PadPlayerActivityNew.class, i).setup();
		surfaceCreated(ctl.get().surfaceView);
		return ctl.get();
	}

	static void surfaceCreated(SurfaceView v) {
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(v).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : h.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
			cb.surfaceCreated(h);
	}

	static PlayerBase player(PadPlayerActivityNew a) {
		PadPlayerService s = ReflectionHelpers.getField(a, "playerService");
		return s.mMediaPlayer;
	}

	/** Android's part of a hardware playback: the media is known, and once prepared it reports its picture size. */
	static MediaPlayer hardware(PadPlayerActivityNew a, int w, int h) throws Exception {
		MediaPlayer mp = ReflectionHelpers.getField(player(a), "mediaPlayer");
		waitFor("prepared", () -> shadowOf(mp).getState() == ShadowMediaPlayer.State.PREPARED);
		MediaPlayer.OnVideoSizeChangedListener l = ReflectionHelpers.getField(mp, "mOnVideoSizeChangedListener");
		l.onVideoSizeChanged(mp, w, h);
		waitFor("ready", () -> a.isReady);
		return mp;
	}

	static ShadowMediaPlayer.MediaInfo media(File f, int ms) {
		ShadowMediaPlayer.MediaInfo m = new ShadowMediaPlayer.MediaInfo(ms, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), m);
		return m;
	}

	// ---- media made for the tests ----

	static byte[] mp4(int w, int h, int ms) {
		ByteBuffer b = ByteBuffer.allocate(260);
		b.putInt(20).put("ftypisom".getBytes()).putInt(0x200).put("isom".getBytes());
		b.putInt(216).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0)
				.putInt(1000).putInt(ms);
		b.position(b.position() + 80);
		b.putInt(100).put("trak".getBytes()).putInt(92).put("tkhd".getBytes());
		b.position(b.position() + 76);
		b.putInt(w << 16).putInt(h << 16);
		b.putInt(24).put("mdat".getBytes());
		return b.array();
	}

	static byte[] avi(int w, int h, int seconds, int size) {
		ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(size - 8).put("AVI LIST".getBytes()).putInt(68).put("hdrlavih".getBytes()).putInt(56);
		b.putInt(40000).putInt(0).putInt(0).putInt(0).putInt(seconds * 25).putInt(0).putInt(1).putInt(0).putInt(w).putInt(h);
		return b.array();
	}

	File write(String name, byte[] data) throws IOException {
		File f = new File(sd, name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	/** An ID3v2 tag of text frames (id, text pairs; three-letter ids make a version 2.2 tag), then padding. */
	static byte[] id3(String... frames) {
		boolean v22 = frames[0].length() == 3;
		ByteBuffer b = ByteBuffer.allocate(4096);
		b.put("ID3".getBytes()).put((byte) (v22 ? 2 : 3)).putShort((short) 0).putInt(0);
		for (int i = 0; i < frames.length; i += 2) {
			byte[] text = frames[i + 1].getBytes(StandardCharsets.ISO_8859_1);
			b.put(frames[i].getBytes());
			if (v22)
				b.put((byte) 0).putShort((short) (text.length + 1));
			else
				b.putInt(text.length + 1).putShort((short) 0);
			b.put((byte) 0).put(text);
		}
		int size = b.position() + 16 - 10;
		b.putInt(6, (size >> 21) << 24 | (size >> 14 & 0x7F) << 16 | (size >> 7 & 0x7F) << 8 | size & 0x7F);
		return Arrays.copyOf(b.array(), size + 10);
	}

	/** An mp3 of that length (MPEG-1 layer III frames counted in a Xing header), after the tag, with an ID3v1 title or none. */
	static byte[] mp3(byte[] tag, int seconds, String v1Title) {
		ByteBuffer b = ByteBuffer.allocate(tag.length + 512);
		b.put(tag).putInt(0xFFFB1000).position(tag.length + 36);
		b.put("Xing".getBytes()).putInt(1).putInt((seconds * 44100 + 1151) / 1152);
		if (v1Title != null)
			b.position(b.capacity() - 128).put(("TAG" + v1Title).getBytes());
		return b.array();
	}

	static final byte[] ASF = { 0x30, 0x26, (byte) 0xB2, 0x75, (byte) 0x8E, 0x66, (byte) 0xCF, 0x11, (byte) 0xA6, (byte) 0xD9, 0, (byte) 0xAA, 0, 0x62, (byte) 0xCE, 0x6C };
	static final byte[] ASF_EXTENDED = { 0x40, (byte) 0xA4, (byte) 0xD0, (byte) 0xD2, 0x07, (byte) 0xE3, (byte) 0xD2, 0x11, (byte) 0x97, (byte) 0xF0, 0, (byte) 0xA0, (byte) 0xC9, 0x5E, (byte) 0xA8, 0x50 };

	/** A WMA header: the content description (title, artist) before or after the extended attributes (name, value pairs). */
	static byte[] wma(boolean extendedFirst, String title, String artist, String... attrs) {
		ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
		b.put(ASF).putLong(0).putInt(2).putShort((short) 0);
		for (int part = 0; part < 2; part++) {
			if ((part == 0) == extendedFirst) {
				b.put(ASF_EXTENDED).putLong(0).putShort((short) (attrs.length / 2));
				for (int i = 0; i < attrs.length; i += 2) {
					byte[] n = utf16(attrs[i]), v = utf16(attrs[i + 1]);
					b.putShort((short) n.length).put(n).putShort((short) 0).putShort((short) v.length).put(v);
				}
			} else {
				byte[] t = utf16(title), a = utf16(artist);
				byte[] description = ASF.clone();
				description[0] = 0x33;
				b.put(description).putLong(0).putShort((short) t.length).putShort((short) a.length);
				b.putShort((short) 0).putShort((short) 0).putShort((short) 0).put(t).put(a);
			}
		}
		return Arrays.copyOf(b.array(), b.position() + 64);
	}

	static byte[] utf16(String s) {
		return (s + "\0").getBytes(StandardCharsets.UTF_16LE);
	}

	// ---- the user's finger, and what the screen shows ----

	/** A finger put down at x and lifted at toX (a tap, or a drag), y across target; Android hands it to the window's root. */
	static void touch(View target, float x, float toX, float y) {
		int[] at = new int[2];
		target.getLocationInWindow(at);
		View root = target.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		if (toX != x)
			root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, at[0] + toX, at[1] + y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0] + toX, at[1] + y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View target, float x, float y) {
		touch(target, x, x, y);
	}

	/** A tap on an item of the single-hand arc menu. */
	static void tap(PlayerMenu menu, ArcMenu arc, int id) {
		ArcMenu.ArcItem item = arc.findItemById(id);
		tap(menu, ReflectionHelpers.<Float>callInstanceMethod(item, "getX"), ReflectionHelpers.<Float>callInstanceMethod(item, "getY"));
	}

	static String size(View v) {
		return v.getLayoutParams().width + "x" + v.getLayoutParams().height;
	}

	/** The line of the lyrics shown highlighted, -1 for none. */
	static int lyricLine(PadPlayerActivityNew a) {
		CharSequence t = a.playerView.getMusicLyricsView().getText();
		ForegroundColorSpan[] s = t instanceof Spanned ? ((Spanned) t).getSpans(0, t.length(), ForegroundColorSpan.class) : new ForegroundColorSpan[0];
		return s.length == 0 ? -1 : t.subSequence(0, ((Spanned) t).getSpanStart(s[0])).toString().split("\n", -1).length - 1;
	}

	// ---- the jobs ----

	@Test
	public void mp4PlaysOnTheHardwarePlayerOtherKindsAndTheSettingOffOnTheSoftwareOne() throws Exception {
		File f = write("Movies/beach.mp4", mp4(640, 360, 20000));
		media(f, 20000);
		PadPlayerActivityNew a = play("file://" + f.getPath(), false);
		assertTrue(player(a) instanceof HardwarePlayer);
		MediaPlayer mp = hardware(a, 640, 360);
		assertTrue(mp.isPlaying());
		assertEquals(20000, a.duration);
		elapse(3000);
		assertEquals(3000, mp.getCurrentPosition(), 100);
		close();

		File g = write("Movies/alps.avi", avi(320, 240, 10, 4096));
		PadPlayerActivityNew b = play("file://" + g.getPath(), false);
		assertTrue(player(b) instanceof NativePlayerN);
		waitFor("ready", () -> b.isReady);
		assertEquals(10000, b.duration);
		assertEquals(320, b.aspectHeight); // message 32 carries width then height
		elapse(4000);
		assertTrue(player(b).isPlaying());
		assertEquals(4000, player(b).getCurrentPosition());
		close();

		PlayerApplication.mSettings.edit().putBoolean("Hard_Decoding", false).commit();
		PadPlayerActivityNew c = play("file://" + f.getPath(), false);
		assertTrue(player(c) instanceof NativePlayerN);
		waitFor("ready", () -> c.isReady);
		assertEquals(20000, c.duration);
	}

	@Test
	public void anHttpLinkIsRequestedAndPlayed() throws Exception {
		byte[] clip = avi(640, 480, 30, 8192);
		List<String> asked = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			asked.add(x.getRequestMethod() + " " + x.getRequestURI());
			x.sendResponseHeaders(200, clip.length);
			x.getResponseBody().write(clip);
			x.close();
		});
		server.start();
		try {
			PadPlayerActivityNew a = play("http://127.0.0.1:" + server.getAddress().getPort() + "/films/clip.avi", false);
			waitFor("ready", () -> a.isReady);
			assertEquals("[GET /films/clip.avi]", asked.toString());
			assertEquals(30000, a.duration);
			assertTrue(player(a).isPlaying());
		} finally {
			server.stop(0);
		}
	}

	/** A P2P link to a 90 s video that a peer holds (a file in the engine stand-in's peers folder). */
	static String p2pLink(String hash) throws IOException {
		File peers = RuntimeEnvironment.getTempDirectory().create("peers").toFile();
		System.setProperty("nordelor.peers.dir", peers.getPath());
		byte[] clip = avi(720, 576, 90, 3 * 65536);
		Files.write(new File(peers, hash).toPath(), clip);
		return "http://127.0.0.1:18688/" + clip.length + "/" + hash + "/clip.avi";
	}

	@Test
	public void aP2pLinkStartsItsDownloadThroughTheLocalProxy() throws Exception {
		String hash = "C0FFEE0123456789ABCDEF0123456789ABCDEF01";
		String link = p2pLink(hash);
		// The app's start runs the P2P service, its engine and its proxy.
		try {
			PadPlayerActivityNew a = play(link, false);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(a.playerView.isBufferInfoVisible());
			waitFor("ready", () -> a.isReady);
			assertEquals(90000, a.duration);
			assertEquals(hash, a.remoteTaskHash);
			waitFor("downloaded", () -> DownloadTaskManager.getInstance().queryTask(hash) != null
					&& DownloadTaskManager.getInstance().queryTask(hash).getDownloadStatus() == 6);
			// The speed-up is for members: the button stays hidden, and asking for it speeds nothing up.
			View speed = a.playerView.findViewById(R.id.play_speed);
			assertNotEquals(View.VISIBLE, speed.getVisibility());
			speed.performClick();
			assertEquals(0, DownloadTaskManager.getInstance().queryTask(hash).getVipAccStatus());
		} finally {
			close();
			System.clearProperty("nordelor.peers.dir");
		}
	}

	@Test
	public void aP2pLinkWithNoRoomOrNoNetworkShowsItsError() throws Exception {
		String link = p2pLink("C0FFEE0123456789ABCDEF0123456789ABCDEF02");
		try {
			// The download folder has 40 KB left: the engine can't fit the task, and the player gets no data.
			main = SettingsTest.start();
			ShadowStatFs.registerStats(PlayerApplication.mP2PServiceShared.getString("storage_path", null), 100, 10, 10);
			PadPlayerActivityNew a = play(link, false);
			waitFor("no room", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(a.getString(R.string.media_player_dialog_on_enough_space_error), shadowOf(d).getMessage().toString());
			assertEquals(a.getString(R.string.error_msg_p2p_insufficient_disk_space), ShadowToast.getTextOfLatestToast());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor("closed", a::isFinishing);
			close();

			// With no network the link is not opened: the player says so and closes.
			SettingsTest.device(false, false);
			PadPlayerActivityNew b = play(link, false);
			waitFor("closed", b::isFinishing);
			assertEquals(b.getString(R.string.dialog_network_not_available), ShadowToast.getTextOfLatestToast());
		} finally {
			close();
			System.clearProperty("nordelor.peers.dir");
		}
	}

	@Test
	public void playbackResumesFromHistoryUnlessReplayedAndSavesOnTheWayOut() throws Exception {
		File f = write("Movies/long.avi", avi(320, 240, 100, 4096));
		DBUtil.getInstance(RuntimeEnvironment.getApplication()).execSQL(
				"INSERT INTO T_HISTORY(movieName, moviePath, playProgress, durationTime) VALUES(?, ?, ?, ?)",
				new Object[] { "long.avi", f.getPath(), 60, 100 });
		PadPlayerActivityNew a = play("file://" + f.getPath(), false);
		waitFor("ready", () -> a.isReady);
		assertEquals(57000, player(a).getCurrentPosition());
		elapse(5000);
		waitFor("progress", () -> a.playProgress == 62000);
		close();
		Cursor c = DBUtil.getInstance(RuntimeEnvironment.getApplication()).query("T_HISTORY", null, "moviePath=?",
				new String[] { f.getPath() }, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(62, c.getInt(c.getColumnIndex("playProgress")));
		assertEquals(1, c.getCount());
		c.close();

		PadPlayerActivityNew b = play("file://" + f.getPath(), true);
		waitFor("ready", () -> b.isReady);
		assertEquals(0, player(b).getCurrentPosition());
	}

	@Test
	public void theEndMovesToTheNextItemOfAListElseAsksAndCloses() throws Exception {
		VideoInfo list = new VideoInfo();
		for (String n : new String[] { "one.avi", "two.avi" }) {
			VideoItemInfo item = new VideoItemInfo();
			item.setFilePath(write("Movies/" + n, avi(320, 240, n.equals("one.avi") ? 5 : 8, 4096)).getPath());
			list.getItems().add(item);
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PadPlayerActivityNew.class);
		i.putExtra("OBJ", list).putExtra("play_from_outside", false);
		PadPlayerActivityNew a = start(i);
		waitFor("ready", () -> a.isReady);
		assertEquals(5000, a.duration);
		elapse(5000);
		waitFor("next", () -> a.duration == 8000 && a.isPlaying);
		assertTrue(a.playPath.endsWith("two.avi"));
		elapse(8000);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("closed", a::isFinishing);
	}

	@Test
	public void aMissingFileShowsThePlayErrorAndCloses() throws Exception {
		PadPlayerActivityNew a = play("file://" + sd + "/Movies/gone.avi", false);
		waitFor("closed", a::isFinishing);
		assertEquals(a.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aHardwareFailureFallsBackToTheSoftwarePlayer() throws Exception {
		File f = write("Movies/broken.mp4", mp4(640, 360, 20000));
		media(f, 20000).scheduleErrorAtOffset(2000, 1, 0);
		PadPlayerActivityNew a = play("file://" + f.getPath(), false);
		SurfaceView first = a.surfaceView;
		hardware(a, 640, 360);
		elapse(2000);
		assertNotSame(first, a.surfaceView);
		assertFalse(PlayerAdapterActivity.hardDecoding);
		assertTrue(player(a) instanceof NativePlayerN);
		surfaceCreated(a.surfaceView);
		shadowOf(a.surfaceView).getFakeSurfaceHolder().emitSurfaceChanged(1, 640, 360);
		waitFor("software", () -> player(a).isPlaying());
		assertEquals(20000, player(a).getDuration());
	}

	@Test
	public void theScreenGoingOffAndTheBackgroundPauseAndTheReturnResumes() throws Exception {
		File f = write("Movies/beach.mp4", mp4(640, 360, 20000));
		media(f, 20000);
		PadPlayerActivityNew a = play("file://" + f.getPath(), false);
		MediaPlayer mp = hardware(a, 640, 360);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitFor("paused", () -> !mp.isPlaying());
		assertFalse(a.isPlaying);

		ctl.pause().stop();
		// The window's surface went away with it (Android's part); a new one comes on return.
		ReflectionHelpers.setField(mp, "mSurfaceHolder", null);
		ctl.start().resume();
		surfaceCreated(a.surfaceView);
		waitFor("playing", mp::isPlaying);
		waitFor("attached", () -> a.surfaceView.getHolder() == ReflectionHelpers.getField(mp, "mSurfaceHolder"));
	}

	@Test
	public void theBothHandsControlsShowHidePauseSeekScaleAndSetTheVolume() throws Exception {
		PlayerApplication.mSettings.edit().putString("Forward_Rewind_Step_Time", "10").commit();
		File f = write("Movies/alps.avi", avi(320, 240, 100, 4096));
		PadPlayerActivityNew a = play("file://" + f.getPath(), false);
		waitFor("ready", () -> a.isReady);
		View v = a.playerView, bar = v.findViewById(R.id.player_layout);
		assertTrue(v instanceof BothHandsPlayerView);
		// A touch shows the controls, one away from them hides them, and left alone they hide.
		tap(v, v.getWidth() / 2, v.getHeight() / 2);
		assertEquals(View.VISIBLE, bar.getVisibility());
		tap(v, v.getWidth() / 2, v.getHeight() / 2);
		assertEquals(View.GONE, bar.getVisibility());
		tap(v, v.getWidth() / 2, v.getHeight() / 2);
		elapse(6000);
		waitFor("hidden", () -> bar.getVisibility() == View.GONE);

		v.findViewById(R.id.play_button).performClick();
		waitFor("paused", () -> !player(a).isPlaying());
		tap(v, v.getWidth() / 2, v.getHeight() / 2);
		elapse(50);
		View seek = v.findViewById(R.id.progress_seekbar);
		touch(seek, 0, seek.getWidth() * 3 / 4, seek.getHeight() / 2);
		int dragged = ((BufferingSeekBar) seek).getProgress();
		assertTrue(dragged > 60000 && dragged < 80000);
		waitFor("sought", () -> player(a).getCurrentPosition() == dragged / 1000 * 1000);
		v.findViewById(R.id.ff_button).performClick();
		waitFor("forward", () -> player(a).getCurrentPosition() == (dragged + 10000) / 1000 * 1000);
		v.findViewById(R.id.rew_button).performClick();
		v.findViewById(R.id.rew_button).performClick();
		waitFor("back", () -> player(a).getCurrentPosition() == (dragged - 10000) / 1000 * 1000);

		// Best fit, real size, full window, and full with the picture's shape (which spills over).
		Display d = a.getWindowManager().getDefaultDisplay();
		int w = d.getWidth(), h = d.getHeight();
		assertEquals(Math.min(h * 320 / 240, w) + "x" + Math.min(w * 240 / 320, h), size(a.surfaceView));
		v.findViewById(R.id.aspect_ratio_button).performClick();
		assertEquals(Math.min(Math.min(h * 320 / 240, w), 320) + "x" + Math.min(Math.min(w * 240 / 320, h), 240), size(a.surfaceView));
		v.findViewById(R.id.aspect_ratio_button).performClick();
		assertEquals(w + "x" + h, size(a.surfaceView));
		v.findViewById(R.id.aspect_ratio_button).performClick();
		assertEquals(Math.max(h * 320 / 240, w) + "x" + Math.max(w * 240 / 320, h), size(a.surfaceView));

		AudioManager audio = a.getSystemService(AudioManager.class);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		v.findViewById(R.id.volume_button).performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		v.findViewById(R.id.volume_button).performClick();
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		v.findViewById(R.id.play_button).performClick();
		waitFor("playing", () -> player(a).isPlaying());
	}

	@Test
	public void theSingleHandMenuOpensOnTheTouchedSideAndPausesSkipsAndMutes() throws Exception {
		PlayerApplication.mSettings.edit().putString("play_display_style", "1").commit();
		File f = write("Movies/alps.avi", avi(320, 240, 100, 4096));
		PadPlayerActivityNew a = play("file://" + f.getPath(), false);
		waitFor("ready", () -> a.isReady);
		View v = a.playerView;
		PlayerMenu menu = v.findViewById(R.id.menu);
		tap(v, v.getWidth() * 3 / 4, v.getHeight() / 2);
		assertEquals(View.VISIBLE, menu.getVisibility());
		elapse(50);
		int[] at = new int[2];
		menu.getLocationInWindow(at);
		assertEquals(v.getWidth(), at[0] + menu.getWidth());
		// Android draws the frame; the menu places its items as it draws them.
		menu.draw(new Canvas(Bitmap.createBitmap(menu.getWidth(), menu.getHeight(),
				Bitmap.Config.ARGB_8888)));
		elapse(3950);
		waitFor("progress", () -> a.playProgress == 4000);

		tap(menu, menu.getMenuBar(), 0);
		waitFor("paused", () -> !player(a).isPlaying());
		tap(menu, menu.getMenuBar(), 2);
		waitFor("forward", () -> player(a).getCurrentPosition() == 19000);
		AudioManager audio = a.getSystemService(AudioManager.class);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		tap(menu, menu.getVolumeButton(), 3);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		tap(menu, menu.getVolumeButton(), 3);
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		tap(menu, menu.getMenuBar(), 0);
		waitFor("playing", () -> player(a).isPlaying());
	}

	@Test
	public void anMp3OpenedByAnotherAppPlaysWithItsLyricsInTime() throws Exception {
		File song = write("Music/dawn.mp3", mp3(id3("TIT2", "Dawn", "TPE1", "Ina"), 20, null));
		write("Music/dawn.lrc", "[ti:Dawn]\n[offset:500]\n[00:01.50]first light\n[00:04.5][00:12.00]birds wake\n[00:08]sun is up\n"
				.getBytes(StandardCharsets.UTF_8));
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/mpeg");
		ActivityInfo handler = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(view, 0).activityInfo;
		PadPlayerActivityNew a = start(view.setClassName(handler.packageName, handler.name));
		waitFor("ready", () -> a.isReady);
		assertTrue(player(a) instanceof NativePlayerN);
		assertEquals(20000, a.duration);
		TextView lyrics = a.playerView.getMusicLyricsView();
		assertTrue(lyrics.isShown());
		waitFor("lyrics", () -> lyrics.getText().toString().equals("first light\nbirds wake\nsun is up\nbirds wake"));
		// The times less the offset: 1 s, 4 s, 7.5 s and 11.5 s.
		int[][] steps = { { 2000, 0 }, { 3000, 1 }, { 3000, 2 }, { 4000, 3 } };
		for (int[] step : steps) {
			elapse(step[0]);
			waitFor("line " + step[1], () -> lyricLine(a) == step[1]);
		}
		// At the end of a song the player closes without asking.
		elapse(8000);
		waitFor("closed", a::isFinishing);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void lyricsComeFromBesideTheSongElseTheLyricFolderElseTheTagElseTheTagsAreShown() throws Exception {
		File a = write("Music/a.mp3", mp3(id3("TIT2", "A"), 20, null));
		write("Music/a.lrc", "[00:00.00]beside".getBytes());
		write("cool/lyric/a.lrc", "[00:00.00]folder a".getBytes());
		File b = write("Music/b.mp3", mp3(id3("TIT2", "B"), 20, null));
		write("cool/lyric/b.lrc", "[00:00.00]folder b".getBytes());
		File c = write("Music/c.mp3", mp3(id3("TIT2", "C", "USLT", "eng\0[00:00.00]in the tag"), 20, null));
		File d = write("Music/d.mp3", mp3(id3("TIT2", "Dawn", "TPE1", "Ina", "TALB", "Morning"), 20, null));
		assertEquals("beside", lyrics(a));
		assertEquals("folder b", lyrics(b));
		assertEquals("in the tag", lyrics(c));
		assertEquals("Dawn\n\nArtist: Ina\nAlbum: Morning\nNo lyrics found", lyrics(d));
	}

	String lyrics(File song) throws Exception {
		PadPlayerActivityNew a = play("file://" + song.getPath(), false);
		waitFor("ready", () -> a.isReady);
		TextView view = a.playerView.getMusicLyricsView();
		waitFor("lyrics", () -> view.getText().length() > 0);
		String text = view.getText().toString();
		close();
		return text;
	}

	@Test
	public void tagsComeFromId3V1ThenV2AndFromWmaHeadersInEitherOrder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File mp3 = write("Music/old.mp3", mp3(id3("TT2", "New Title", "TP1", "New Artist"), 5, "Old Title"));
		MusicInfor m = MediaInfoManager.getMusicInfor(mp3.getPath(), app);
		assertEquals("Old Title|New Artist", m.getTitle() + "|" + m.getArtist());
		// the file read is closed again
		String path = mp3.getCanonicalPath();
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(path, fd.getCanonicalPath());
		File extendedFirst = write("Music/tide.wma", wma(true, "Tide", "Mara", "WM/AlbumTitle", "Shore"));
		m = MediaInfoManager.getMusicInfor(extendedFirst.getPath(), app);
		assertEquals("Tide|Mara|Shore", m.getTitle() + "|" + m.getArtist() + "|" + m.getAlbum());
		File standardFirst = write("Music/reef.wma", wma(false, "Reef", "Mara", "WM/AlbumArtist", "Band", "WM/Year", "2011"));
		m = MediaInfoManager.getMusicInfor(standardFirst.getPath(), app);
		assertEquals("Reef|Band|2011", m.getTitle() + "|" + m.getArtist() + "|" + m.getYear());
	}

	@Test
	public void aPhoneCallPausesTheMusicAndItsEndResumesIt() throws Exception {
		File song = write("Music/dawn.mp3", mp3(id3("TIT2", "Dawn"), 20, null));
		PadPlayerActivityNew a = play("file://" + song.getPath(), false);
		waitFor("ready", () -> a.isReady);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = a.getSystemService(TelephonyManager.class);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		a.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		waitFor("paused", () -> !player(a).isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK); // answered
		a.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		a.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		waitFor("resumed", () -> player(a).isPlaying());
	}

	@Test
	public void aSavedPointInTheFirstThreeSecondsOrAtTheEndStartsFromTheBeginning() throws Exception {
		int[][] saved = { { 3, 0 }, { 4, 1000 }, { 100, 0 } };
		for (int[] row : saved) {
			File f = write("Movies/seen" + row[0] + ".avi", avi(320, 240, 100, 4096));
			DBUtil.getInstance(RuntimeEnvironment.getApplication()).execSQL(
					"INSERT INTO T_HISTORY(movieName, moviePath, playProgress, durationTime) VALUES(?, ?, ?, ?)",
					new Object[] { f.getName(), f.getPath(), row[0], 100 });
			PadPlayerActivityNew a = play("file://" + f.getPath(), false);
			waitFor("ready", () -> a.isReady);
			assertEquals(row[1], player(a).getCurrentPosition());
			close();
		}
	}

	@Test
	public void onlyMp4And3gpByTheirLastExtensionAreForTheHardwarePlayer() {
		assertTrue(CoolTools.canHardDecode("/sdcard/Movies/a.MP4"));
		assertTrue(CoolTools.canHardDecode("http://127.0.0.1/clip.3gp"));
		assertFalse(CoolTools.canHardDecode("/sdcard/Movies/a.mp4.avi"));
		assertFalse(CoolTools.canHardDecode("/sdcard/Movies/mp4"));
	}
}
