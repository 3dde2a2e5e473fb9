package com.nordelor.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelor.player.util.DBUtil;
import com.nordelor.player.util.SyncImageLoader;
import com.nordelor.player.util.db.IMedia;
import com.nordelor.player.util.db.MediaInfo;
import com.nordelor.player.util.db.MediaInfoDao;
import com.nordelor.player.view.LocalFileView;
import com.nordelor.player.view.MediaDetailView;
import com.nordelor.player.view.MenuPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The media library (PadLocalFileActivityNew) and the file browser, from the app's start, on a storage made for it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalFilesTest {
	static final String[] FILES = { "Movies/beach.mp4", "Movies/Alps.avi", "Music/b_song.mp3",
			"Music/a_song.mp3", "Seeds/film.qsed", "notes.txt", "Private/.nomedia", "Private/secret.mp4" };
	Application app;
	File sd;
	List<ActivityController<?>> started = new ArrayList<>();
	PadWebAbstractActivity main;
	ActivityController<PadLocalFileActivityNew> screen;
	PadLocalFileActivityNew a;
	ListView video, audio, history, seed;

	@Before
	public void storage() throws IOException {
		app = RuntimeEnvironment.getApplication();
		AndroidSide.device(app); // mounted before SystemUtility's paths are read
		sd = Environment.getExternalStorageDirectory();
		for (String f : FILES)
			write(new File(sd, f));
		new File(sd, "Empty").mkdirs();
		if (!DBUtil.isClose())
			DBUtil.getInstance(null).close();
		PadLocalFileActivityNew.needLoad = true;
		PlayerAdapterActivity.splashDelay = 600000; // the test opens the main screen, not the splash timer
	}

	@After
	public void stop() throws InterruptedException {
		for (ActivityController<?> c : started)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		AndroidSide.stopServices(app);
		// A closed library's preview thread finishes the preview it is making, reading the one native
		// player's events; left running, it would take those of the next test's screen.
		long end = System.currentTimeMillis() + 30000;
		for (Thread t : Thread.getAllStackTraces().keySet())
			while (t.getName().equals("create_picture") && System.currentTimeMillis() < end
					&& Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getMethodName().equals("createPreview")))
				Thread.sleep(50);
		PlayerAdapterActivity.splashDelay = 3000;
		DBUtil.getInstance(null).close();
	}

	<T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c;
	}

	/** The launcher's splash, the services it starts, then the main screen it opens. */
	void startApp() throws Exception {
		ActivityController<PlayerAdapterActivity> splash = start(PlayerAdapterActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		AndroidSide.runStartedServices(app);
		splash.get().handleLaunchIntent();
		main = start(PadWebActivityForPhone.class, shadowOf(app).getNextStartedActivity()).get();
	}

	static void back(Activity on) {
		on.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		on.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	static void mount(boolean on) {
		ShadowEnvironment.setExternalStorageState(on ? Environment.MEDIA_MOUNTED : Environment.MEDIA_UNMOUNTED);
	}

	static void write(File f) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(("data of " + f.getName()).getBytes());
		}
	}

	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static void await(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			settle();
		}
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static MediaInfoDao dao() {
		return new MediaInfoDao(DBUtil.getInstance(RuntimeEnvironment.getApplication()));
	}

	static List<String> names(ListView lv) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			r.add(((IMedia) lv.getAdapter().getItem(i)).getName());
		return r;
	}

	static View tab(View bar, int i) {
		return ((ViewGroup) ((ViewGroup) bar).getChildAt(0)).getChildAt(i);
	}

	/** Opens the library from the main screen's bottom bar (starting the app first) and waits for its scan. */
	void open() throws Exception {
		if (main == null)
			startApp();
		tab(main.findViewById(R.id.view_bottom_bar), 1).performClick();
		screen = start(PadLocalFileActivityNew.class, shadowOf(main).getNextStartedActivity());
		a = screen.get();
		video = a.findViewById(R.id.listview_video);
		audio = a.findViewById(R.id.listview_audio);
		history = a.findViewById(R.id.listview_history);
		seed = a.findViewById(R.id.listview_seed);
		await(() -> video.getCount() >= 1 && audio.getCount() == 2 && seed.getCount() == 1);
	}

	void page(int index) {
		tab(a.findViewById(R.id.title_bar), index).performClick();
		settle();
	}

	/** Long-presses a row and picks an item of its context menu; returns the menu's titles. */
	List<String> itemMenu(ListView lv, int pos, int title) {
		settle();
		assertTrue(lv.getChildAt(pos).performLongClick());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < items.getCount(); i++)
			titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
		shadowOf(menu).clickOnItem(titles.indexOf(str(title)));
		settle();
		return titles;
	}

	/** Opens the page menu from the bottom bar and clicks one of its items. */
	void pageMenu(int title) {
		tab(a.findViewById(R.id.view_bottom_bar), 4).performClick();
		MenuPopup popup = (MenuPopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView grid = (GridView) popup.getContentView();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((MenuPopup.MenuItem2) grid.getAdapter().getItem(i)).getTitle() == title) {
				grid.performItemClick(null, i, i);
				settle();
				return;
			}
		fail("no menu item " + str(title));
	}

	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
	}

	@Test
	public void scanOnOpeningFillsThePagesAndTheCloudPageStaysGated() throws Exception {
		open();
		assertEquals(Arrays.asList("Alps.avi", "beach.mp4"), names(video));
		assertEquals(Arrays.asList("a_song.mp3", "b_song.mp3"), names(audio));
		assertEquals(Arrays.asList("film.qsed"), names(seed));
		assertEquals(0, history.getCount());
		assertEquals(2, dao().load(new File(sd, "Music/a_song.mp3").getPath(), false).getType());
		// neither the text file nor the folder marked .nomedia is recorded
		assertNull(dao().load(new File(sd, "notes.txt").getPath(), false));
		assertNull(dao().load(new File(sd, "Private/secret.mp4").getPath(), false));
		LocalFileView lfv = (LocalFileView) a.findViewById(R.id.scrollLayout).getParent();
		assertEquals(View.GONE, lfv.getCloudTab().getVisibility2());
		assertEquals(View.GONE, lfv.getScrollLayout().getChildAt(4).getVisibility());
	}

	@Test
	public void aLibraryOfAnOldVersionIsRebuilt() throws Exception {
		File file = app.getDatabasePath("coolplayer.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE T_MEDIA_INFO(_id INTEGER PRIMARY KEY, t_name TEXT)");
		old.setVersion(2);
		old.close();
		open();
		assertEquals(1, dao().load(new File(sd, "Movies/beach.mp4").getPath(), false).getType());
	}

	@Test
	public void mountBroadcastScansAgain() throws Exception {
		open();
		mount(false);
		a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(sd)));
		settle();
		write(new File(sd, "Movies/cliff.mkv"));
		mount(true);
		a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(sd)));
		await(() -> video.getCount() == 3);
		assertTrue(names(video).contains("cliff.mkv"));
	}

	@Test
	public void previewThreadGivesEachVideoAThumbnail() throws Exception {
		open();
		await(() -> {
			for (int i = 0; i < video.getChildCount(); i++) {
				Drawable d = ((ImageView) video.getChildAt(i).findViewById(R.id.item_icon)).getDrawable();
				if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap().getWidth() != 160)
					return false;
			}
			return video.getChildCount() == 2;
		});
		MediaInfo m = (MediaInfo) video.getAdapter().getItem(0);
		Bitmap stored = MediaInfoDao.getBitmapFromDatabase(m.getId(), DBUtil.getInstance(a));
		assertEquals(120, stored.getHeight());
		assertEquals(1, dao().load(m.getPath()).getScan());
		assertFalse(dao().load(((MediaInfo) audio.getAdapter().getItem(0)).getPath()).hasPic());
		await(NativePlayerN::isPreviewStopped); // the last preview is stopped
		// a loader locked while its list scrolls loads the rows within its limits once unlocked
		SyncImageLoader loader = new SyncImageLoader(DBUtil.getInstance(a));
		Drawable[] got = new Drawable[1];
		loader.lock();
		loader.setLoadLimit(0, 1);
		loader.loadImage(m.getId(), 0, new SyncImageLoader.OnImageLoadListener() {
			public void onError(Long id) {
			}

			public void onImageLoad(Long id, Drawable d) {
				got[0] = d;
			}
		});
		loader.unlock();
		await(() -> got[0] != null);
	}

	@Test
	public void tapPlaysAndAFileGoneIsReportedAndItsRowRemoved() throws Exception {
		open();
		video.performItemClick(video.getChildAt(0), 0, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PadPlayerActivityNew.class.getName(), play.getComponent().getClassName());
		assertEquals(Uri.fromFile(new File(sd, "Movies/Alps.avi")), play.getData());
		assertFalse(play.getBooleanExtra("isReplay", true));

		// deleted from outside between two runs: the next run no longer lists it
		screen.pause().stop().destroy();
		started.remove(screen);
		assertTrue(new File(sd, "Movies/beach.mp4").delete());
		open();
		assertEquals(Arrays.asList("Alps.avi"), names(video));
		assertNull(dao().load(new File(sd, "Movies/beach.mp4").getPath(), false));

		// deleted while listed: a tap reports it and drops the row
		String alps = new File(sd, "Movies/Alps.avi").getPath();
		assertTrue(new File(alps).delete());
		video.performItemClick(video.getChildAt(0), 0, 0);
		assertEquals(str(R.string.text_file_remove), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(0, video.getCount());
		assertNull(dao().load(alps, false));
	}

	@Test
	public void itemMenuPlaysShowsDetailsAndRemovesFromTheList() throws Exception {
		open();
		List<String> titles = itemMenu(video, 1, R.string.ctx_menu_play);
		assertEquals(Arrays.asList(str(R.string.ctx_menu_play), str(R.string.ctx_menu_delete),
				str(R.string.ctx_menu_remove), str(R.string.ctx_menu_detail)), titles);
		assertEquals(Uri.fromFile(new File(sd, "Movies/beach.mp4")), shadowOf(a).getNextStartedActivity().getData());

		itemMenu(video, 1, R.string.ctx_menu_detail);
		AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.dlg_title_file_detail), shadowOf(detail).getTitle());
		MediaDetailView view = (MediaDetailView) shadowOf(detail).getView();
		assertEquals("beach.mp4", view.getMedia().getName());
		answer(AlertDialog.BUTTON_NEUTRAL);

		itemMenu(video, 1, R.string.ctx_menu_remove);
		assertEquals(Arrays.asList("Alps.avi"), names(video));
		String beach = new File(sd, "Movies/beach.mp4").getPath();
		assertTrue(new File(beach).exists());
		assertEquals(101, dao().load(beach, false).getType());
		// a later scan does not bring it back; it does go through the folder, listing a file new there
		a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(sd)));
		settle();
		write(new File(sd, "Movies/cliff.mkv"));
		a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(sd)));
		await(() -> names(video).contains("cliff.mkv"));
		assertEquals(Arrays.asList("Alps.avi", "cliff.mkv"), names(video));
	}

	@Test
	public void itemMenuDeleteAsksFirstThenDeletesFileAndRow() throws Exception {
		open();
		page(0);
		File song = new File(sd, "Music/a_song.mp3");
		itemMenu(audio, 0, R.string.ctx_menu_delete);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(song.exists());
		assertEquals(2, audio.getCount());

		itemMenu(audio, 0, R.string.ctx_menu_delete);
		answer(AlertDialog.BUTTON_POSITIVE);
		await(() -> audio.getCount() == 1);
		assertEquals(Arrays.asList("b_song.mp3"), names(audio));
		assertFalse(song.exists());
		assertNull(dao().load(song.getPath(), false));
	}

	@Test
	public void editModeSelectsAllOrNoneAndDeletesTheChosenRows() throws Exception {
		open();
		pageMenu(R.string.btn_edit);
		View editBar = a.findViewById(R.id.view_bottom_edit_bar);
		assertEquals(View.VISIBLE, editBar.getVisibility());
		View delete = tab(editBar, 0);
		assertFalse(delete.isEnabled());
		tab(editBar, 1).performClick();
		assertTrue(delete.isEnabled());
		tab(editBar, 2).performClick();
		assertFalse(delete.isEnabled());

		settle();
		video.performItemClick(video.getChildAt(1), 1, 1);
		assertTrue(delete.isEnabled());
		delete.performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		await(() -> video.getCount() == 1);
		assertEquals(Arrays.asList("Alps.avi"), names(video));
		assertFalse(new File(sd, "Movies/beach.mp4").exists());
		assertTrue(new File(sd, "Movies/Alps.avi").exists());
	}

	@Test
	public void pageMenuSortsEachPageOnItsOwn() throws Exception {
		open();
		pageMenu(R.string.btn_sort_az);
		assertEquals(Arrays.asList("beach.mp4", "Alps.avi"), names(video));
		page(0);
		assertEquals(Arrays.asList("a_song.mp3", "b_song.mp3"), names(audio));
		pageMenu(R.string.btn_sort_az);
		assertEquals(Arrays.asList("b_song.mp3", "a_song.mp3"), names(audio));
		page(1);
		pageMenu(R.string.btn_sort_za);
		assertEquals(Arrays.asList("Alps.avi", "beach.mp4"), names(video));
	}

	@Test
	public void pageMenuOpensSettingsTheFileBrowserAndTheExitDialog() throws Exception {
		open();
		pageMenu(R.string.tab_setting_text);
		assertEquals(PadSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		pageMenu(R.string.btn_open_file);
		assertEquals(LocalFileManager.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// the exit dialog asks the running P2P service for its running tasks
		pageMenu(R.string.btn_exit);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& str(R.string.dialog_exit_message).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void fileBrowserOpensAFolderGoesBackUpAndPlaysAFile() throws Exception {
		open();
		pageMenu(R.string.btn_open_file);
		LocalFileManager m = start(LocalFileManager.class, shadowOf(a).getNextStartedActivity()).get();
		ListView list = m.findViewById(R.id.local_file_mgr_listView);
		TextView path = m.findViewById(R.id.local_file_mgr_txtPath);
		Callable<List<String>> shown = () -> {
			List<String> r = new ArrayList<>();
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				r.add(((LocalFileManager.FileItem) list.getAdapter().getItem(i)).name);
			return r;
		};
		// the storage root: folders first, no text file, no folder marked .nomedia; the folders the
		// app's services make there (cool, coolMedia) come as their threads get to them
		await(() -> sd.getPath().equals(path.getText().toString()));
		List<String> root = shown.call();
		root.removeAll(Arrays.asList("cool", "coolMedia"));
		assertEquals(Arrays.asList("Empty", "Movies", "Music", "Seeds"), root);
		list.performItemClick(null, shown.call().indexOf("Movies"), 0);
		await(() -> path.getText().toString().endsWith("Movies"));
		assertEquals(Arrays.asList("Alps.avi", "beach.mp4"), shown.call());
		list.performItemClick(null, 1, 0);
		Intent play = shadowOf(m).getNextStartedActivity();
		assertEquals(PadPlayerActivityNew.class.getName(), play.getComponent().getClassName());
		assertEquals(Uri.fromFile(new File(sd, "Movies/beach.mp4")), play.getData());
		// Back goes up a folder; at the root it leaves the browser
		back(m);
		await(() -> sd.getPath().equals(path.getText().toString()));
		assertFalse(m.isFinishing());
		back(m);
		assertTrue(m.isFinishing());
	}

	@Test
	public void historyFromThePlayerIsListedOnReturnThenReplayedAndCleared() throws Exception {
		open();
		page(2);
		assertEquals(0, history.getCount());
		// what the player saves when it stops (seconds), and its flag for the library
		String beach = new File(sd, "Movies/beach.mp4").getPath();
		DBUtil.getInstance(a).execSQL("INSERT OR REPLACE INTO T_HISTORY(movieName, moviePath, durationTime, playProgress, createTime) VALUES(?, ?, ?, ?, ?)",
				new Object[] { "beach.mp4", beach, 120, 65, "2024-05-01 10:00:00" });
		PadLocalFileActivityNew.needLoad = true;
		screen.pause().stop().restart().start().resume();
		await(() -> history.getCount() == 1);
		settle();
		TextView info = history.getChildAt(0).findViewById(R.id.item_info);
		assertEquals("0:01:05/0:02:00", info.getText().toString());

		List<String> titles = itemMenu(history, 0, R.string.ctx_menu_replay);
		assertEquals(str(R.string.ctx_menu_play_continue), titles.get(0));
		Intent replay = shadowOf(a).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(beach)), replay.getData());
		assertTrue(replay.getBooleanExtra("isReplay", false));

		pageMenu(R.string.btn_clear_history);
		answer(AlertDialog.BUTTON_POSITIVE);
		await(() -> history.getCount() == 0);
		assertEquals(0, dao().getHistory().size());
	}
}
