package com.nordelor.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelor.player.util.CoolService;
import com.nordelor.player.util.DBUtil;
import com.nordelor.player.util.DownloadTaskManager;
import com.nordelor.player.util.DownloadTaskScheduleManager;
import com.nordelor.player.util.db.MediaInfo;
import com.nordelor.player.view.MenuPopup;
import com.nordelor.player.vip.VipLoginActivity;
import com.nordelor.player.vip.cloud.CloudItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** Downloads from the app's start: the P2P service and its engine, the download screen, links made here. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	static final int BLOCK = 64 * 1024; // the engine stand-in fetches one block a second per task
	Application app;
	File peers;
	List<ActivityController<?>> screens = new ArrayList<>();
	ActivityController<PlayerAdapterActivity> splash;
	PadWebAbstractActivity main;
	PadDownloadActivityNew a;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AndroidSide.device(app);
		if (!DBUtil.isClose()) {
			DBUtil.getInstance(app).close(); // the singleton outlives the previous test's app
		}
		PlayerAdapterActivity.splashDelay = 600000; // the test opens the main screen, not the splash timer
		peers = RuntimeEnvironment.getTempDirectory().create("peers").toFile();
		System.setProperty("nordelor.peers.dir", peers.getPath());
		System.setProperty("nordelor.peers.rate", String.valueOf(BLOCK));
	}

	@After
	public void tearDown() {
		stopApp();
		PlayerAdapterActivity.splashDelay = 3000;
	}

	// ---- the app's start and end, as Android runs them ----

	<T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		screens.add(c);
		return c.get();
	}

	/** The launcher's splash, the services it starts (the P2P service among them), then the main screen. */
	void startApp() throws Exception {
		splash = Robolectric.buildActivity(PlayerAdapterActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		screens.add(splash);
		AndroidSide.runStartedServices(app);
		splash.get().handleLaunchIntent();
		main = open(PadWebActivityForPhone.class, shadowOf(app).getNextStartedActivity());
		waitFor("engine started", () -> started() && main.p2pService != null);
	}

	/** The process ends: the screens close, and Android destroys the P2P service once nothing is bound to it. */
	void stopApp() {
		screens.stream().filter(c -> !c.get().isDestroyed()).forEach(c -> c.pause().stop().destroy());
		screens.clear();
		new ArrayList<>(shadowOf(app).getBoundServiceConnections()).forEach(app::unbindService);
		idle();
		shadowOf(app).clearBroadcastIntents();
		shadowOf(app).clearNextStartedActivities();
	}

	boolean started() {
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "COOLPLAYER.STOP_P2P_TASK_STARTED_ACTION"
				.equals(i.getAction()) && i.getBooleanExtra("P2P_STARTED", false));
	}

	/** The bottom bar's download tab of the main screen. */
	void openDownloads() throws Exception {
		tab(main.findViewById(R.id.view_bottom_bar), 2).performClick();
		a = open(PadDownloadActivityNew.class, shadowOf(main).getNextStartedActivity());
		waitFor("screen connected", () -> a.p2pConnected && a.p2pService != null);
	}

	/** The only connected network: TYPE_WIFI, TYPE_MOBILE (3G) or -1; Android tells the app. */
	void network(int type) {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int t : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			NetworkInfo n = ShadowNetworkInfo.newInstance(t == type ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, t == type);
			shadowOf(cm).setNetworkInfo(t, n);
			if (t == type) {
				shadowOf(cm).setActiveNetworkInfo(n);
			}
		}
		shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(type == ConnectivityManager.TYPE_MOBILE ? TelephonyManager.NETWORK_TYPE_UMTS : 0);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			idle();
			if (cond.getAsBoolean()) {
				return;
			}
		}
		fail("timed out: " + what + "; the engine's tasks: " + tasks());
	}

	// ---- links made for the tests: a peer file named by its hash, added as the media library adds a cloud file ----

	static String hash(String name) {
		return (name.toUpperCase().replaceAll("[^A-Z0-9]", "") + "0123456789012345678901234567890123456789").substring(0, 40);
	}

	File peer(String hash, long size) throws Exception {
		byte[] b = new byte[(int) size];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (i * 7 + hash.charAt(0));
		}
		return Files.write(new File(peers, hash).toPath(), b).toFile();
	}

	String add(String name, int blocks) throws Exception {
		CloudItem c = new CloudItem();
		c.name = name;
		c.hash = hash(name);
		c.size = (long) blocks * BLOCK - 1000;
		peer(c.hash, c.size);
		assertEquals(c.hash, main.p2pService.createTask(c.getCoolLink(), 3));
		return c.hash;
	}

	static MediaInfo task(String hash) {
		return DownloadTaskManager.getInstance().queryTask(hash);
	}

	static int status(String hash) {
		MediaInfo m = task(hash);
		return m == null ? -1 : m.getDownloadStatus();
	}

	static long done(String hash) {
		return task(hash).getDownloadSize();
	}

	/** Name, status and bytes of every task, for failure messages. */
	static String tasks() {
		List<?> all = DownloadTaskManager.getInstance().queryTaskList();
		return all == null ? "none" : all.stream().map(o -> (MediaInfo) o).map(m -> m.getName() + " " + m.getDownloadStatus()
				+ " " + m.getDownloadSize()).collect(Collectors.joining("; "));
	}

	static int running() {
		return DownloadTaskManager.getInstance().queryRunningTaskCount();
	}

	static void assertStalls(String hash) throws Exception {
		idle();
		Thread.sleep(300);
		long at = done(hash);
		Thread.sleep(1500);
		assertEquals(at, done(hash));
	}

	// ---- the download screen's views ----

	static View tab(View bar, int i) {
		return ((ViewGroup) ((ViewGroup) bar).getChildAt(0)).getChildAt(i);
	}

	ListView list(int id) {
		return a.findViewById(id);
	}

	List<String> titles(int listId) {
		ListView lv = list(listId);
		return IntStream.range(0, lv.getChildCount()).mapToObj(i -> text(lv.getChildAt(i),
				listId == R.id.task_downloading ? R.id.task_title : R.id.item_title)).collect(Collectors.toList());
	}

	View row(int listId, String name) {
		int i = titles(listId).indexOf(name);
		assertTrue("no row " + name + " in " + titles(listId), i >= 0);
		return list(listId).getChildAt(i);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The bottom bar's menu: 0 sort, 1 edit, 2 open link, 3 sign in, 4 settings, 5 exit. */
	void menu(int position) {
		tab(a.findViewById(R.id.view_bottom_bar), 4).performClick();
		MenuPopup popup = ReflectionHelpers.getField(a.listView, "menuBar");
		((GridView) popup.getContentView()).performItemClick(null, position, position);
		idle();
	}

	void pageTab(int i) {
		tab(a.findViewById(R.id.title_bar), i).performClick();
		idle();
	}

	void tapStatusIcon(String name) {
		View row = row(R.id.task_downloading, name), icon = row.findViewById(R.id.task_status);
		int[] at = new int[2];
		icon.getLocationOnScreen(at);
		float x = at[0] + icon.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
		idle();
	}

	AlertDialog contextMenu(int listId, String name) {
		list(listId).showContextMenuForChild(row(listId, name));
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static List<String> items(AlertDialog d) {
		return IntStream.range(0, shadowOf(d).getAdapter().getCount())
				.mapToObj(i -> String.valueOf(shadowOf(d).getAdapter().getItem(i))).collect(Collectors.toList());
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	void openUrl(String link) {
		menu(2);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.open_cool_url_edit_text)).setText(link);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	String played() {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(PadPlayerActivityNew.class.getName(), i.getComponent().getClassName());
		return i.getDataString();
	}

	/** What the player asks the engine's local proxy for. Another test run may hold the port for a while. */
	static byte[] get(String url, String range) throws Exception {
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestProperty("Range", range == null ? "bytes=0-" : range);
			try (InputStream in = c.getInputStream()) {
				if (String.valueOf(c.getHeaderField("X-Engine")).equals(System.getProperty("nordelor.proxy.token"))) {
					return in.readAllBytes();
				}
			} catch (java.io.IOException e) {
				// not listening yet
			}
		}
		throw new AssertionError("the engine's proxy port is held by another process");
	}

	// ---- jobs ----

	@Test
	public void bootStartsTheServiceAndItsTasksSurviveARestartOfTheApp() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent boot = AndroidSide.runStartedServices(app).get(0);
		assertEquals(CoolService.class.getName(), boot.getComponent().getClassName());
		assertTrue(boot.getBooleanExtra("IS_ONGOING", false));
		waitFor("engine started", this::started);
		assertEquals(app.getDir("config", 0) + "/", DownloadTaskManager.getInstance().qnet_getConfigPath());
		startApp();
		String clip = add("clip.mp4", 1);
		waitFor("clip done", () -> status(clip) == 6);
		assertEquals(Environment.getExternalStorageDirectory() + "/coolMedia/" + clip + "/clip.mp4", task(clip).getDownloadPath());
		String film = add("film.mkv", 40);
		waitFor("film started", () -> done(film) > 0);
		stopApp();
		long filmBytes = done(film);
		startApp();
		openDownloads();
		waitFor("the same tasks after the restart", () -> titles(R.id.task_downloading).equals(Arrays.asList("film.mkv"))
				&& titles(R.id.task_downloaded).equals(Arrays.asList("clip.mp4")));
		assertEquals(2, status(film));
		assertEquals(filmBytes, done(film));
		tapStatusIcon("film.mkv");
		waitFor("resumes where it stopped", () -> done(film) > filmBytes);
	}

	@Test
	public void screenShowsRunningAndDoneTasksUpdatedWhileShowing() throws Exception {
		startApp();
		String clip = add("clip.mp4", 1);
		waitFor("clip done", () -> status(clip) == 6);
		add("film.mkv", 30);
		openDownloads();
		waitFor("both pages filled", () -> titles(R.id.task_downloading).equals(Arrays.asList("film.mkv"))
				&& titles(R.id.task_downloaded).equals(Arrays.asList("clip.mp4")));
		View row = row(R.id.task_downloading, "film.mkv");
		assertTrue(text(row, R.id.task_download_size), text(row, R.id.task_download_size).endsWith("/1.9M"));
		String before = text(row, R.id.task_download_percent);
		waitFor("progress and speed shown while showing", () -> !text(row(R.id.task_downloading, "film.mkv"),
				R.id.task_download_percent).equals(before) && text(row(R.id.task_downloading, "film.mkv"), R.id.task_download_rate).contains("K"));
		// the name and the speed get room, left of the status icon at the row's right
		View shown = row(R.id.task_downloading, "film.mkv"), title = shown.findViewById(R.id.task_title),
				status = shown.findViewById(R.id.task_status);
		assertTrue(title.getWidth() > 100 && shown.findViewById(R.id.task_download_rate).getWidth() > 0);
		assertTrue(status.getLeft() >= title.getRight() && status.getRight() > shown.getWidth() - 50);
	}

	@Test
	public void pauseAndResumeFromTheRowIcon() throws Exception {
		startApp();
		String film = add("film.mkv", 40);
		openDownloads();
		waitFor("row shown running", () -> titles(R.id.task_downloading).contains("film.mkv") && done(film) > 0);
		tapStatusIcon("film.mkv");
		assertEquals(2, status(film));
		assertStalls(film);
		long at = done(film);
		tapStatusIcon("film.mkv");
		assertEquals(1, status(film));
		waitFor("bytes arrive again", () -> done(film) > at);
	}

	@Test
	public void deletesOneFromItsMenuAndSeveralInEditModeWithTheirFiles() throws Exception {
		app.getSharedPreferences("Settings", 0).edit().putString("Max_Count_Tasks", "2").commit();
		startApp();
		String clip = add("clip.mp4", 1);
		waitFor("clip done", () -> status(clip) == 6);
		String one = add("one.mp4", 40), two = add("two.mp4", 40);
		waitFor("both downloading", () -> done(one) > 0 && done(two) > 0);
		List<File> files = Arrays.asList(new File(task(clip).getDownloadPath()), new File(task(one).getDownloadPath()),
				new File(task(two).getDownloadPath()));
		openDownloads();
		waitFor("rows", () -> titles(R.id.task_downloading).size() == 2 && titles(R.id.task_downloaded).size() == 1);
		pageTab(1);
		AlertDialog menu = contextMenu(R.id.task_downloaded, "clip.mp4");
		assertEquals(Arrays.asList(a.getString(R.string.ctx_menu_play), a.getString(R.string.ctx_menu_delete)), items(menu));
		shadowOf(menu).clickOnItem(1);
		confirm();
		waitFor("clip and its file gone", () -> task(clip) == null && !files.get(0).exists()
				&& titles(R.id.task_downloaded).isEmpty());
		pageTab(0);
		menu(1); // edit
		ListView lv = list(R.id.task_downloading);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		tab(a.findViewById(R.id.view_bottom_edit_bar), 0).performClick();
		confirm();
		waitFor("both tasks and their files gone", () -> task(one) == null && task(two) == null && !files.get(1).exists()
				&& !files.get(2).exists() && titles(R.id.task_downloading).isEmpty());
	}

	@Test
	public void openLinkPlaysCoolAndHttpLinksWhoseTaskTheProxyCreatesAndRefusesEmptyOrForeignOnes() throws Exception {
		startApp();
		openDownloads();
		openUrl("");
		assertEquals(a.getString(R.string.toast_input_null), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		openUrl("ftp://host.example/196608/" + hash("x") + "/x.mp4");
		assertEquals(a.getString(R.string.toast_create_task_failure), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		String h = hash("link");
		File peer = peer(h, 3 * BLOCK);
		openUrl("COOL://" + 3 * BLOCK + "|" + h + "|Link.MP4|");
		String url = played();
		assertEquals("http://127.0.0.1:18688/196608/" + h + "/Link.MP4", url);
		// the player asks the engine's proxy for the link: the task is created and runs
		assertArrayEquals(Arrays.copyOf(Files.readAllBytes(peer.toPath()), 100), get(url, "bytes=0-99"));
		assertEquals(1, status(h));
		screens.get(screens.size() - 1).pause().resume(); // back from the player
		waitFor("the opened link is listed", () -> titles(R.id.task_downloading).contains("Link.MP4"));
		openUrl("http://host.example/" + 3 * BLOCK + "/" + hash("other") + "/other.avi");
		assertEquals("http://127.0.0.1:18688/196608/" + hash("other") + "/other.avi", played());
	}

	@Test
	public void playsDoneAndDownloadingTasksThroughTheLocalProxy() throws Exception {
		startApp();
		String clip = add("clip.mp4", 1);
		waitFor("clip done", () -> status(clip) == 6);
		String film = add("film.mkv", 40);
		main.p2pService.pauseTask(film);
		openDownloads();
		waitFor("rows", () -> titles(R.id.task_downloading).size() == 1 && titles(R.id.task_downloaded).size() == 1);
		pageTab(1);
		list(R.id.task_downloaded).performItemClick(row(R.id.task_downloaded, "clip.mp4"), 0, 0);
		String url = played();
		assertEquals("http://127.0.0.1:18688/" + task(clip).getSize() + "/" + clip + "/clip.mp4", url);
		assertArrayEquals(Files.readAllBytes(new File(peers, clip).toPath()), get(url, null));
		pageTab(0);
		list(R.id.task_downloading).performItemClick(row(R.id.task_downloading, "film.mkv"), 0, 0);
		assertEquals("http://127.0.0.1:18688/" + task(film).getSize() + "/" + film + "/film.mkv", played());
		assertEquals(2, status(film));
	}

	@Test
	public void sortsByNameAndOpensSettingsAndExitWhichStopsTheDownloads() throws Exception {
		startApp();
		for (String n : new String[] { "b.mp4", "c.mp4", "a.mp4" }) {
			String h = add(n, 1);
			waitFor(n, () -> status(h) == 6);
		}
		String film = add("film.mkv", 60);
		openDownloads();
		waitFor("rows", () -> titles(R.id.task_downloaded).equals(Arrays.asList("a.mp4", "b.mp4", "c.mp4")));
		menu(0);
		waitFor("sorted z-a", () -> titles(R.id.task_downloaded).equals(Arrays.asList("c.mp4", "b.mp4", "a.mp4")));
		menu(4);
		assertEquals(PadSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		menu(5);
		waitFor("exit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		confirm();
		Intent exit = shadowOf(a).getNextStartedActivity();
		assertEquals(tasks(), 1, exit.getIntExtra("runningTask", 0));
		assertTrue(a.isFinishing());
		splash.newIntent(exit); // the first screen, asked to finish, has the downloads stopped
		assertStalls(film);
		CoolService service = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(CoolService.class,
				"mDownloadTaskScheduleManager"), "p2pService");
		waitFor("the service drops its task receiver", () -> ReflectionHelpers.getField(service, "mTaskManagerReceiver") == null);
	}

	@Test
	public void addToCloudAndSpeedUpStayBehindTheSignIn() throws Exception {
		startApp();
		add("film.mkv", 40);
		openDownloads();
		waitFor("row", () -> titles(R.id.task_downloading).contains("film.mkv"));
		assertEquals(View.GONE, row(R.id.task_downloading, "film.mkv").findViewById(R.id.task_speed_up).getVisibility());
		AlertDialog menu = contextMenu(R.id.task_downloading, "film.mkv");
		assertFalse(items(menu).contains(a.getString(R.string.ctx_menu_add_cloud)));
		menu.dismiss();
		menu(3);
		assertEquals(VipLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- the service's rules ----

	@Test
	public void serviceRunsAtMostTheUsersNumberOfTasksQueuesTheRestAndStartsAPlayedOne() throws Exception {
		app.getSharedPreferences("Settings", 0).edit().putString("Max_Count_Tasks", "2").commit();
		startApp();
		String one = add("one.mp4", 4), two = add("two.mp4", 40);
		CloudItem huge = new CloudItem(); // a cloud file over 2 GiB that no peer holds yet
		huge.name = "huge.mkv";
		huge.hash = hash("huge");
		huge.size = 3L << 30;
		assertEquals(huge.hash, main.p2pService.createTask(huge.getCoolLink(), 3));
		assertEquals(3L << 30, task(huge.hash).getSize());
		String three = add("three.mp4", 40);
		assertEquals(Arrays.asList(1, 1, 2, 2), Arrays.asList(status(one), status(two), status(huge.hash), status(three)));
		main.p2pService.runTask(huge.hash); // resuming a queued task while both slots are taken swaps it in
		assertEquals(Arrays.asList(1, 2, 1), Arrays.asList(status(one), status(two), status(huge.hash)));
		DownloadTaskScheduleManager schedule = ReflectionHelpers.getStaticField(CoolService.class, "mDownloadTaskScheduleManager");
		schedule.setExitWhenAllTaskFinished(true);
		waitFor("a queued task takes the slot of the finished one", () -> status(one) == 6 && running() == 2);
		CoolService service = ReflectionHelpers.getField(schedule, "p2pService");
		assertFalse("exit when all finish: one finished is not all", shadowOf(service).isStoppedBySelf());
		schedule.setExitWhenAllTaskFinished(false);
		app.sendBroadcast(new Intent("COOLPLAYER.P2P_MAX_DOWLOAD_TASK_NUMBER_CHANGED_ACTION").putExtra("MAX_DOWNLOAD_NUMBER", "3"));
		waitFor("the settings' new limit starts the last queued one", () -> running() == 3);
		app.sendBroadcast(new Intent("COOLPLAYER.P2P_MAX_DOWLOAD_TASK_NUMBER_CHANGED_ACTION").putExtra("MAX_DOWNLOAD_NUMBER", "1"));
		waitFor("a lower limit queues the others", () -> running() == 1);
		String paused = status(two) == 1 ? three : two;
		// the player's service tells the P2P service which task it plays
		app.sendBroadcast(new Intent("COOLPLAYER.PLAY_FROM_P2P_TASK_ACTION").putExtra("PLAY_HASH", paused));
		waitFor("playback starts its download", () -> status(paused) == 1);
	}

	@Test
	public void serviceFollowsNetworkAndStorageChanges() throws Exception {
		startApp();
		String film = add("film.mkv", 60);
		waitFor("downloading", () -> done(film) > 0);
		// a sender without the app's signature permission, as another app is, cannot stop them
		PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		String[] held = self.requestedPermissions;
		self.requestedPermissions = new String[0];
		app.sendBroadcast(new Intent("COOLPLAYER.STOP_P2P_TASK_ACTION"));
		self.requestedPermissions = held;
		long sent = done(film);
		waitFor("still downloading", () -> done(film) > sent);
		network(-1);
		assertStalls(film);
		network(ConnectivityManager.TYPE_WIFI);
		long at = done(film);
		waitFor("downloads again with wifi back", () -> done(film) > at);
		// on a 3G network only once the user allows it
		network(ConnectivityManager.TYPE_MOBILE);
		assertStalls(film);
		app.getSharedPreferences("Settings", 0).edit().putBoolean("Can_use_3G", true).commit();
		app.sendBroadcast(new Intent("COOLPLAYER.DOWNLOAD_WITH_3G_ACTION").putExtra("use_3G", true));
		network(ConnectivityManager.TYPE_MOBILE);
		long at3g = done(film);
		waitFor("downloads on 3G", () -> done(film) > at3g);
		// the card goes away: the engine stops its tasks and the screen empties its lists
		openDownloads();
		waitFor("row", () -> titles(R.id.task_downloading).contains("film.mkv"));
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
		waitFor("tasks stopped and lists cleared", () -> status(film) == 2 && titles(R.id.task_downloading).isEmpty());
	}
}
