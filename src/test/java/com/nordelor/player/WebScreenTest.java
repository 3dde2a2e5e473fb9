package com.nordelor.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordelor.player.util.CoolJavaScript;
import com.nordelor.player.util.DBUtil;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.util.db.BookMark;
import com.nordelor.player.util.db.BookMarkManager;
import com.nordelor.player.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** The main web screen (phone and pad variants) started from the launcher: pages, bookmarks, bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
	Application app;
	Activity web;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (!DBUtil.isClose()) {
			DBUtil.getInstance(app).close(); // the singleton outlives the previous test's app
		}
		net(ConnectivityManager.TYPE_WIFI);
	}

	// the only connected network: TYPE_WIFI, TYPE_MOBILE or -1 for none
	void net(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int t = 0; t < 2; t++) {
			boolean on = t == type;
			shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		}
	}

	// the launcher's splash, then the web screen it starts
	void open() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, PlayerAdapterActivity.class);
		PlayerAdapterActivity launcher = Robolectric.buildActivity(PlayerAdapterActivity.class, main).setup().get();
		launcher.handleLaunchIntent(); // what the splash timer runs
		Intent next;
		do {
			next = started();
		} while (!next.getComponent().getClassName().contains("PadWeb"));
		web = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		while (started() != null) {
		}
	}

	<T extends View> T v(int id) {
		return (T) web.findViewById(id);
	}

	WebView wv() {
		return v(R.id.webView);
	}

	String loaded() {
		return shadowOf(wv()).getLastLoadedUrl();
	}

	void type(int box, String text) {
		EditText e = v(box);
		e.setText(text);
		e.onEditorAction(EditorInfo.IME_ACTION_GO);
	}

	// the page's start and finish as the WebView reports them
	void page(String url) {
		WebViewClient c = shadowOf(wv()).getWebViewClient();
		c.onPageStarted(wv(), url, null);
		c.onPageFinished(wv(), url);
		// a real WebView keeps the page's address after the injected javascript: call
		ReflectionHelpers.setField(shadowOf(wv()), "originalUrl", url);
	}

	PopupWindow popup() {
		return shadowOf(app).getLatestPopupWindow();
	}

	View tab(int i) {
		return ((ViewGroup) ((ViewGroup) v(R.id.view_bottom_bar)).getChildAt(0)).getChildAt(i);
	}

	// bottom bar menu: 0 add bookmark, 1 refresh, 2 login, 3 settings, 4 exit
	void menu(int item) {
		tab(4).performClick();
		((GridView) popup().getContentView()).performItemClick(null, item, item);
	}

	// the latest dialog's positive button; its listener runs from the main looper
	void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	List<String> bookmarks(String field) {
		List<String> out = new ArrayList<String>();
		for (Object o : new BookMarkManager(DBUtil.getInstance(app)).getBookMarkList()) {
			BookMark b = (BookMark) o;
			out.add(field.equals("site") ? b.getSite() : field.equals("count") ? b.getName() + b.getFrequency() : b.getName());
		}
		return out;
	}

	void addBookmark(String name, String site, int count) {
		BookMark b = new BookMark();
		b.setName(name);
		b.setSite(site);
		b.setFrequency(count);
		new BookMarkManager(DBUtil.getInstance(app)).addBookMark(b, null);
	}

	@Test
	public void homePageIsTheDefaultPortalWithItsParametersElseTheHomePageSetting() throws Exception {
		open();
		assertTrue(web instanceof PadWebActivityForPhone);
		assertTrue(loaded(), loaded().matches("http://portal\\.example/\\?w=\\d+&h=\\d+&dep=\\d+&os=2&v=\\d+&d=\\d+&r=\\d+"));
		PlayerApplication.mSettings.edit().putString("Home_Page", "http://start.example/index.html").commit();
		open();
		assertTrue(loaded(), loaded().matches("http://start\\.example/index\\.html\\?os=2&v=\\d+&d=\\d+&r=\\d+"));
	}

	@Test
	public void urlBoxLoadsTheTypedAddressPlaysAMediaLinkAndIgnoresAnEmptyBox() throws Exception {
		open();
		String home = loaded();
		type(R.id.urlText, "   ");
		assertEquals(home, loaded());
		type(R.id.urlText, "news.example/today");
		assertEquals("http://news.example/today", loaded());
		type(R.id.urlText, "rtsp://live.example/ch1");
		Intent play = started();
		assertEquals(PadPlayerActivityNew.class.getName(), play.getComponent().getClassName());
		assertEquals("rtsp://live.example/ch1", play.getDataString());
		assertEquals("http://news.example/today", loaded());
		v(R.id.url_clear).performClick();
		assertEquals("", text(R.id.urlText));
	}

	@Test
	public void searchBoxSendsGb2312WordsToThePortalOrToTheEngineInTheCookie() throws Exception {
		open();
		type(R.id.searchText, "电影");
		assertTrue(loaded(), loaded().startsWith("http://portal.example/adstat/?") && loaded().endsWith("&keyword=%B5%E7%D3%B0"));
		type(R.id.searchText, "clip.mp4"); // words are searched for, never played
		assertTrue(loaded().endsWith("&keyword=clip.mp4"));
		assertNull(started());
		CookieManager.getInstance().setCookie("http://portal.example/", "s_engine=2");
		CookieManager.getInstance().setCookie("http://portal.example/", "slink=http%3A%2F%2Fsearch.example%2F%3Fq%3D");
		type(R.id.searchText, "a b");
		assertEquals("http://search.example/?q=a+b", loaded());
	}

	@Test
	public void backForwardHomeAndReloadWalkTheScreensHistory() throws Exception {
		open();
		String home = loaded();
		page(home);
		assertFalse(v(R.id.web_back).isEnabled());
		type(R.id.urlText, "a.example/1");
		page("http://a.example/1");
		type(R.id.urlText, "b.example/2");
		page("http://b.example/2");
		assertTrue(v(R.id.web_back).isEnabled());
		assertFalse(v(R.id.web_forward).isEnabled());
		v(R.id.web_back).performClick();
		assertEquals("http://a.example/1", loaded());
		page("http://a.example/1");
		assertTrue(v(R.id.web_forward).isEnabled());
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(home, loaded());
		page(home);
		assertFalse(v(R.id.web_back).isEnabled());
		v(R.id.web_forward).performClick();
		assertEquals("http://a.example/1", loaded());
		page("http://a.example/1");
		v(R.id.web_home).performClick();
		assertEquals(home, loaded());
		int reloads = shadowOf(wv()).getReloadInvocations();
		menu(1);
		assertEquals(reloads + 1, shadowOf(wv()).getReloadInvocations());
	}

	@Test
	public void loadProgressShowsInTheUrlBarUntilThePageHasFinished() throws Exception {
		open();
		WebView w = wv();
		type(R.id.urlText, "slow.example/");
		ProgressBar bar = v(R.id.url_progress_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(w).getWebViewClient().onPageStarted(w, "http://slow.example/", null);
		assertEquals(View.VISIBLE, v(R.id.url_progress_syn).getVisibility());
		assertEquals(View.GONE, v(R.id.url_icon).getVisibility());
		assertEquals("http://slow.example/", text(R.id.urlText));
		shadowOf(w).getWebChromeClient().onProgressChanged(w, 40);
		assertEquals(40, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
		assertEquals(View.GONE, bar.getVisibility());
		shadowOf(w).getWebViewClient().onPageFinished(w, "http://slow.example/");
		assertEquals(View.GONE, v(R.id.url_progress_syn).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.url_icon).getVisibility());
		// the finished page's HTML goes to the COOLURL bridge
		assertTrue(loaded().startsWith("javascript:window.COOLURL.getUrl("));
	}

	@Test
	@Config(qualifiers = "large")
	public void padShowsTheNoNetworkNoticeAndItsRefreshLoadsHomeOnceTheNetworkIsBack() throws Exception {
		net(-1);
		open();
		assertTrue(web instanceof PadWebActivityForPad);
		assertNull(loaded());
		assertEquals(View.VISIBLE, v(R.id.web_background_scrollView).getVisibility());
		assertEquals(View.GONE, wv().getVisibility());
		assertEquals(app.getString(R.string.text_no_network), text(R.id.web_no_net_text));
		v(R.id.web_background_scrollView).performClick();
		net(ConnectivityManager.TYPE_WIFI);
		ok();
		assertTrue(loaded(), loaded().startsWith("http://portal.example/?w="));
		assertEquals(View.GONE, v(R.id.web_background_scrollView).getVisibility());
		assertEquals(View.VISIBLE, wv().getVisibility());
	}

	@Test
	public void mobileNetworkShowsThe2gNoticeAndAsksBeforeUsing3g() throws Exception {
		net(ConnectivityManager.TYPE_MOBILE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_GPRS);
		open();
		assertEquals(app.getString(R.string.text_no_network_2g), text(R.id.web_no_net_text));
		type(R.id.urlText, "news.example/");
		assertNull(loaded());
		assertEquals(app.getString(R.string.toast_GPRS_remind), ShadowToast.getTextOfLatestToast());
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		open();
		assertNull(loaded());
		assertEquals(app.getString(R.string.text_no_network_3g), text(R.id.web_no_net_text));
		ok(); // use 3G
		assertTrue(PlayerApplication.mSettings.getBoolean("Can_use_3G", false));
		assertTrue(loaded(), loaded().startsWith("http://portal.example/?w="));
	}

	@Test
	public void bookmarksAreListedByUseOpenedAddedOnceSetAsHomeAndDeleted() throws Exception {
		addBookmark("News", "http://news.example/", 1);
		addBookmark("Films", "http://films.example/", 5);
		addBookmark("Music", "http://music.example/", 3);
		open();
		v(R.id.top_bookmark).performClick();
		ListView list = popup().getContentView().findViewById(R.id.bookmark_list_view);
		assertEquals(3, list.getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Music", ((TextView) row.findViewById(R.id.bookmark_item_name)).getText().toString());
		assertEquals("http://music.example/", ((TextView) row.findViewById(R.id.bookmark_item_site)).getText().toString());
		list.performItemClick(null, 2, 2);
		assertEquals("http://news.example/", loaded());
		assertEquals("[Films5, Music3, News2]", bookmarks("count").toString());

		menu(0);
		View win = popup().getContentView();
		((EditText) win.findViewById(R.id.add_bookmark_name)).setText("Docs");
		((EditText) win.findViewById(R.id.add_bookmark_site)).setText("http://docs.example/");
		win.findViewById(R.id.btn_add_bookmark).performClick();
		assertEquals(4, list.getCount());
		((EditText) win.findViewById(R.id.add_bookmark_name)).setText("Docs again");
		win.findViewById(R.id.btn_add_bookmark).performClick();
		assertEquals(app.getString(R.string.add_bookmark_failure_site_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(4, bookmarks("site").size());
		win.findViewById(R.id.btn_set_homepage).performClick();
		assertEquals("http://docs.example/", PlayerApplication.mSettings.getString("Home_Page", null));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // delete
		assertEquals("[Music, News, Docs]", bookmarks("name").toString());
		assertEquals(3, list.getCount());
	}

	@Test
	@Config(qualifiers = "large")
	public void padBookmarkIsEditedAndPagesBecomeTheHomePage() throws Exception {
		addBookmark("Old", "http://old.example/", 2);
		addBookmark("Other", "http://other.example/", 1);
		open();
		PadWebActivityForPad pad = (PadWebActivityForPad) web;
		type(R.id.urlText, "a.example/x");
		page("http://a.example/x");
		v(R.id.top_bookmark).performClick();
		View win = popup().getContentView();
		ListView list = win.findViewById(R.id.bookmark_list_view);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // edit
		assertEquals("http://old.example/", pad.editSiteInput.getText().toString());
		pad.editNameInput.setText("New");
		pad.editSiteInput.setText("http://new.example/");
		ok();
		assertEquals("[http://new.example/, http://other.example/]", bookmarks("site").toString());
		assertEquals("New", ((BookMark) list.getAdapter().getItem(0)).getName());

		win.findViewById(R.id.btn_set_homepage).performClick();
		assertEquals("http://a.example/x", PlayerApplication.mSettings.getString("Home_Page", null));
		v(R.id.web_home).performClick();
		assertTrue(loaded(), loaded().startsWith("http://a.example/x?os=2&v="));
		v(R.id.top_bookmark).performClick();
		win.findViewById(R.id.btn_set_default_homepage).performClick();
		assertTrue(PlayerApplication.mSettings.getString("Home_Page", "").matches("http://portal\\.example/\\?w=\\d+&h=\\d+&dep=\\d+"));
	}

	@Test
	public void bottomBarMovesBetweenTheScreensAndItsMenuOpensTheSettings() throws Exception {
		open();
		tab(0).performClick();
		assertNull(started());
		Class[] targets = { PadLocalFileActivityNew.class, PadDownloadActivityNew.class, PadMemberActivity.class };
		for (int i = 0; i < 3; i++) {
			tab(i + 1).performClick();
			Intent next = started();
			assertEquals(targets[i].getName(), next.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
		}
		menu(3);
		assertEquals(PadSettingActivity.class.getName(), started().getComponent().getClassName());
		// and back from the media library's bar to this screen
		web = Robolectric.buildActivity(PadLocalFileActivityNew.class).setup().get();
		tab(0).performClick();
		assertEquals(PadWebActivityForPhone.class.getName(), started().getComponent().getClassName());
	}

	static final String HASH = "0123456789ABCDEF0123456789ABCDEF01234567";
	static final String PROXY = "http://127.0.0.1:18688/";

	WebViewClient client() {
		return shadowOf(wv()).getWebViewClient();
	}

	CoolJavaScript bridge() {
		return (CoolJavaScript) shadowOf(wv()).getJavascriptInterface("COOLURL");
	}

	void assertPlays(String data) {
		Intent play = started();
		assertEquals(PadPlayerActivityNew.class.getName(), play.getComponent().getClassName());
		assertEquals("CoolPlayer.VIDEO_PLAY_ACTION", play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals(data, play.getDataString());
		assertFalse(play.getBooleanExtra("isReplay", true));
		assertFalse(play.getBooleanExtra("play_from_outside", true));
		assertTrue(play.getBooleanExtra("isNeedSave", false));
	}

	@Test
	public void mediaStreamAndCoolLinksGoToThePlayerOtherLinksLoad() throws Exception {
		open();
		WebViewClient c = client();
		assertTrue(c.shouldOverrideUrlLoading(wv(), "mms://live.example/tv"));
		assertPlays("mms://live.example/tv");
		assertTrue(c.shouldOverrideUrlLoading(wv(), "http://cdn.example/films/Big%20Show.MKV"));
		assertPlays("http://cdn.example/films/Big Show.MKV");
		assertTrue(c.shouldOverrideUrlLoading(wv(), "http://portal.example/go?to=cool://1048576|" + HASH + "|film.rmvb|"));
		assertPlays(PROXY + "1048576/" + HASH + "/film.rmvb");
		assertFalse(c.shouldOverrideUrlLoading(wv(), "http://portal.example/list.html"));
		assertFalse(c.shouldOverrideUrlLoading(wv(), "cool://0|" + HASH + "|film.rmvb|")); // size 0
		assertFalse(c.shouldOverrideUrlLoading(wv(), "cool://1024|ABC|film.rmvb|")); // short hash
		assertFalse(c.shouldOverrideUrlLoading(wv(), "http://portal.example/SearchPlayFile.aspx?f=a.mp4"));
		assertNull(started());
	}

	@Test
	public void coolWorkCommandsAskFirstThenDoWhatTheySay() throws Exception {
		open();
		Class engine = Class.forName("com.nordelor.stubs.ShadowDownloadTaskManager");
		client().shouldOverrideUrlLoading(wv(), "cool_work://cache_clear|all|");
		ok();
		assertEquals("[]", ReflectionHelpers.getStaticField(engine, "cacheServers").toString());
		client().shouldOverrideUrlLoading(wv(), "cool_work://cache_add|peer-a$$$peer-b|");
		ok();
		assertEquals("找到地址:2, 成功新增地址数:2, 重新启动程序生效.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("[peer-a, peer-b]", ReflectionHelpers.getStaticField(engine, "cacheServers").toString());
		client().shouldOverrideUrlLoading(wv(), "cool_work://set_once_req_num|0|");
		ok();
		assertEquals(1, (int) (Integer) ReflectionHelpers.getStaticField(engine, "onceReqNum"));
		client().shouldOverrideUrlLoading(wv(), "cool_work://sys_browse_open|http://www.example/a|");
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example/a", view.getDataString());
		client().shouldOverrideUrlLoading(wv(), "cool_work://playdata|cool%3A%2F%2F2048%7C" + HASH + "%7Cclip.mp4%7C|");
		assertPlays(PROXY + "2048/" + HASH + "/clip.mp4");
		client().shouldOverrideUrlLoading(wv(), "cool_work://playdata|http%3A%2F%2Fcdn.example%2Fv%2Fa.flv|");
		assertPlays("http://cdn.example/v/a.flv");
		assertTrue(client().shouldOverrideUrlLoading(wv(), "cool_work://playdata|no-film|"));
		assertNull(started());
	}

	@Test
	public void bridgeFindsThePlayableLinkInAScriptFetchedFromThePagesHost() throws Exception {
		final List<String> asked = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				asked.add(ex.getRequestURI().getPath());
				byte[] b = ("var VideoListJson=[['cool',['ep1$http://cdn.example/1000/" + HASH + "/ep1.mp4$flv',\n"
						+ "'ep2$http://cdn.example/2000/" + HASH + "/ep2.mp4$flv']]];").getBytes("UTF-8");
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		server.start();
		try {
			open();
			type(R.id.urlText, "http://video.portal.example:" + server.getAddress().getPort() + "/show/drama.html");
			bridge().getUrl("<head><title>Drama</title><script src=\"/playdata/7/list.js\"></script></head>");
			assertEquals("[/playdata/7/list.js]", asked.toString());
			assertPlays(PROXY + "1000/" + HASH + "/ep1.mp4");
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void bridgeFindsLinksInThePlayerObjectInListsAndInAssignments() throws Exception {
		open();
		type(R.id.urlText, "show.example/page.html");
		CoolJavaScript js = bridge();
		js.getUrl("<head><object classid=\"clsid:73BAB958-AC02-5108-B2B8-665834A9C63A\"><param name=\"URL\" value=\"cool://4096|"
				+ HASH + "|a.rmvb|\"></object></head>");
		assertPlays(PROXY + "4096/" + HASH + "/a.rmvb");
		js.getUrl("<head><script>var url_list=\"cool://100|" + HASH + "|b.mp4|$cool://200|" + HASH + "|c.mp4|\";</script></head>");
		assertPlays(PROXY + "100/" + HASH + "/b.mp4");
		js.getUrl("<head><script>var CoolUrls = unescape('cool%3A//300%7C" + HASH + "%7Cd.flv%7C');</script></head>");
		assertPlays(PROXY + "300/" + HASH + "/d.flv");
		js.getUrl("<head><script>var url='http://other.example/';</script><p>no film here</p></head>");
		assertNull(started());
	}

	@Test
	public void pageShareCommandsReachTheSystemShareChooser() throws Exception {
		open();
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(log, true));
		try {
			client().shouldOverrideUrlLoading(wv(), "cool_work://share|"
					+ URLEncoder.encode("Big Show$$$A fine film$$$http://show.example/big$$$http://show.example/big.png", "UTF-8") + "|");
		} finally {
			System.setOut(out);
		}
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Big Show", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("A fine film\nhttp://show.example/big", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(log.toString(), log.toString().contains("title=Big Show")); // ShareResultLogger
		// from the bridge: title cut to 30, a link over 100 characters becomes the share site
		String longLink = "http://show.example/" + new String(new char[100]).replace('\0', 'x');
		bridge().cool_share_msg("Thirty-five characters long title!!", "text", longLink, "");
		chooser = started();
		assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Thirty-five characters long ti", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("text\nhttp://m.videoshare.example", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void wechatCallbackShowsTheExtInfoOrOpensTheApp() {
		Intent show = new Intent(app, WXEntryActivity.class).putExtra("wx_req", "show").putExtra("wx_ext_info", "film=42");
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, show).create().get().isFinishing());
		assertEquals("film=42", ShadowToast.getTextOfLatestToast());
		assertNull(started());
		Intent get = new Intent(app, WXEntryActivity.class).putExtra("wx_req", "get");
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, get).create().get().isFinishing());
		assertEquals(PlayerAdapterActivity.class.getName(), started().getComponent().getClassName());
	}
}
