/*
 * Runs an embedded WebView as a browser screen whose back and forward buttons follow its own list
 * of URLs rather than the WebView's history. Each load sets loadMode, and recordHistory then
 * records the finished URL by that mode and applies any postLoadMode that was queued while
 * navigatePending was set, so a load, back or forward asked for mid-navigation runs after the
 * current page. The canLoad flag comes from the network checks made at start and on every resume,
 * and the public load, back, forward and reload methods show a toast instead of loading while it
 * is false. Bookmarks are read from the database into bookMarkList, which BookMarkAdapter shows
 * and which add, remove and play keep in step with the database. Subclasses supply the bookmark
 * popups and the login receiver.
 */
package com.nordelor.player;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelor.player.util.Cool110;
import com.nordelor.player.util.CoolJavaScript;
import com.nordelor.player.util.CoolStatService;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.CoolUpdateManager;
import com.nordelor.player.util.DBUtil;
import com.nordelor.player.util.DownloadTaskManager;
import com.nordelor.player.util.FileUtility;
import com.nordelor.player.util.IP2pService;
import com.nordelor.player.util.JavaScriptUtil;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.P2pServiceUtils;
import com.nordelor.player.util.PlayerActivity;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.util.db.BookMark;
import com.nordelor.player.util.db.BookMarkManager;
import com.nordelor.player.view.AlertDialogHelper;
import com.nordelor.player.view.BottomBar;
import com.nordelor.player.view.MenuPopup;
import com.nordelor.player.vip.VipInfoActivity;
import com.nordelor.player.vip.VipLoginActivity;
import com.nordelor.player.vip.VipLoginBroadcastReceiver;
import com.nordelor.player.vip.VipLoginMgr;
import com.nordelor.player.vip.VipStatusChangedBroadcastReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base browser activity: web view setup, browsing history, bookmarks and
 * home page handling.
 */

public abstract class PadWebAbstractActivity extends PlayerActivity implements
		View.OnClickListener, TextView.OnEditorActionListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		BottomBar.OnMenuClickListener, MenuPopup.OnMenuItemClickListener {

	// history modes used by loadMode and postLoadMode
	private static final int MODE_NONE = 512;
	private static final int MODE_LOAD = 513;
	private static final int MODE_YIELD = 514;
	private static final int MODE_BACK = 515;
	private static final int MODE_FORWARD = 516;

	WebView webView;
	static String homeUrl = "http://portal.example/";
	/**
	 * Index of the current page in history, or -1 while the list is empty; entries after it are
	 * the pages that forward can reach.
	 */
	private int historyIndex = -1; // 浏览历史指针
	/**
	 * Raw list of URL strings, created in initWebView, so it is null until then; the canGoBack and
	 * canGoForward checks allow for that.
	 */
	private ArrayList history; // 浏览历史（包括导航链接）
	private boolean loadPending = false;
	private CookieManager cookieManager;
	/**
	 * False while the network is unusable or 3G use was not allowed; gprsOnly then picks which
	 * reminder toast is shown.
	 */
	boolean canLoad = true;
	/**
	 * Cleared before each stop-and-load and on pause, set again on resume or through setActive.
	 */
	boolean resumed = true;
	/**
	 * Stays true until the home page is first loaded or an intent URL is opened, so the network
	 * check that runs on every resume loads the home page only once.
	 */
	public boolean firstLoad = true;
	/**
	 * While true, loadUrlWithFlag, tryGoBack and tryGoForward store their action in postLoadMode
	 * instead of running it, and recordHistory runs it after the current page.
	 */
	boolean navigatePending = false;
	private DBUtil dbUtil;
	private BookMarkManager bookMarkManager;
	private List bookMarkList;
	private BookMarkAdapter bookMarkAdapter;
	/**
	 * Cleared when the network choice dialog is shown, which makes checkNetworkAndUpdate skip the
	 * update check.
	 */
	private boolean updateCheckEnabled = true;
	/**
	 * True until the stat service has been started once; sendStatOnce clears it.
	 */
	private boolean statSent = true;
	private WebSettings webSettings;
	/**
	 * Matched anywhere in the URL with contains, in three letter cases.
	 */
	private static final String[] coolSchemes = { "cool://", "COOL://",
			"Cool://" };
	/**
	 * Matched only as a prefix of the decoded URL.
	 */
	private static final String[] streamSchemes = { "mms://", "mmsh://",
			"mmst://", "rtmp://", "rtsp://" };
	boolean gprsOnly = false;
	private BroadcastReceiver networkReceiver;
	/**
	 * Starts as yield: with an empty history a yield records nothing, so the first page enters the
	 * history only through a load in MODE_LOAD.
	 */
	private int loadMode = MODE_YIELD;
	private int postLoadMode = MODE_NONE;

	IP2pService p2pService = null;
	P2pServiceUtils p2pServiceUtils = null;

	public int installDays = 0;// 安装天数
	public int runTimes = 0;// 运行次数
	/**
	 * Default used until onCreate reads the real value through CoolTools.
	 */
	public int appVersion = 100;// APP版本号

	// views and menu of the browser screen, the same on phones and tablets
	EditText urlText;
	private EditText searchText;
	private ProgressBar urlProgressBar;
	private ProgressBar urlProgressSyn;
	private ImageView urlIcon;
	View noticeLayout;
	private ImageView noticeIcon;
	private TextView noticeText;
	private View backButton;
	private View forwardButton;
	private View homeButton;
	View bookmarkButton;
	private BottomBar bottomBar;

	PopupWindow bookmarkPopup;
	ListView bookmarkListView;
	PopupWindow addBookmarkPopup;
	EditText addNameInput;
	EditText addSiteInput;

	private MenuPopup menuBar;
	private MenuPopup.MenuItem2 loginMenuItem;

	private VipLoginBroadcastReceiver loginReceiver;

	private void initBookMarks() {
		// Bookmarks are read once here; later changes go through addBookMark, removeBookMark and
		// playBookMark, which update this list and the database together.
		dbUtil = DBUtil.getInstance(getApplicationContext());
		bookMarkManager = new BookMarkManager(dbUtil);
		bookMarkList = bookMarkManager.getBookMarkList();
	}

	void checkNetwork() {
		// Runs on every resume. A status of 1 calls loadHomePage, which loads only while firstLoad
		// is set; 0 goes on to the network type check; 64 shows the no-network notice; any other
		// value leaves the screen as it is.
		switch (CoolTools.getNetWorkConnected(this)) {
		case 0:
			checkNetworkType();
			break;
		case 1:
			loadHomePage();
			break;
		case 64:
			showNotice(R.drawable.ic_no_network, R.string.text_no_network);
			break;
		default:
			break;
		}

	}

	private void showNetChooseDialog() {
		AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(
				this);
		View view = getLayoutInflater().inflate(R.layout.choose_network_dialog,
				null);
		TextView mDialogNetChooseTv = (TextView) view
				.findViewById(R.id.dialog_net_choose_info);
		TextView mDialogNetChooseTv2 = (TextView) view
				.findViewById(R.id.dialog_net_choose_warning_info_submit);
		CheckBox mDialogNetShowNoMoreCheckBox = (CheckBox) view
				.findViewById(R.id.dialog_net_not_remind);
		// The two explanatory texts are shown only when the current network is Wi-Fi.
		if (CoolTools.isNetworkWIFI(this)) {
			mDialogNetChooseTv.setVisibility(View.VISIBLE);
			mDialogNetChooseTv2.setVisibility(View.VISIBLE);
		} else {
			mDialogNetChooseTv.setVisibility(View.GONE);
			mDialogNetChooseTv2.setVisibility(View.GONE);
		}

		builder.setView(view).setTitle(R.string.dialog_net_choose_title);
		// Both button listeners get the "do not remind" checkbox so that either choice can store
		// its state.
		builder.setPositiveButton(R.string.dialog_net_button_choose_3G,
				new Allow3gClickListener(this, mDialogNetShowNoMoreCheckBox))
				.setNegativeButton(R.string.dialog_net_button_cancel, new Deny3gClickListener(
						this, mDialogNetShowNoMoreCheckBox));

		AlertDialogHelper dialog = builder.create();

		dialog.setOnDismissListener(new UpdateDismissListener(this));
		dialog.show();

	}

	private void trimForwardHistory() {
		// Drops every entry after historyIndex. Example: history [a, b, c, d] with index 1 removes
		// d, then c, and leaves [a, b].
		if (history != null && history.size() > 0) {
			if (historyIndex < history.size() - 1) {
				for (int i = history.size() - 1; i < history.size()
						&& i > historyIndex; i--) {
					history.remove(history.size() - 1);
				}
			}
		}
	}

	// steps back in the browsing history
	private void goBack() {
		// The index moves before the load and loadMode is MODE_BACK, which recordHistory neither
		// adds nor replaces, so the finished page keeps this position.
		if (canGoBack()) {
			setLoadMode(MODE_BACK);
			webView.loadUrl((String) history.get(--historyIndex));
			onLoadStarted();
		}
	}

	private void goForward() {
		if (canGoForward()) {
			setLoadMode(MODE_FORWARD);
			webView.loadUrl((String) history.get(++historyIndex));
			onLoadStarted();
		}
	}

	/**
	 * Registers the network, P2P stop and VIP status receivers and binds the
	 * P2P service.
	 */

	private void registerReceivers() {
		networkReceiver = new NetworkStateReceiver(this);
		IntentFilter ifilter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, ifilter);
		// The token from binding is kept in serviceToken so that ReleaseResource can unbind, and
		// the utility object must exist before that call.
		p2pServiceUtils = new P2pServiceUtils();
		serviceToken = p2pServiceUtils.bindToService(this,
				serviceConnection);
		IntentFilter filter = new IntentFilter(
				"COOLPLAYER.STOP_P2P_TASK_STARTED_ACTION");
		registerReceiver(p2pStopReceiver, filter);
		IntentFilter vipfilter = new IntentFilter("com.nordelor.player.vip.force_logout");
		vipfilter.addAction("com.nordelor.player.vip.offline");
		registerReceiver(vipStatusReceiver, vipfilter);
	}

	/**
	 * Returns a playable address when the URL points to a stream, a media
	 * file or a valid cool link, otherwise null.
	 */
	final String resolveUrl(String url) {
		// When URLDecoder rejects the text, for example because of a malformed percent escape, it
		// is passed through JavaScriptUtil.decryptNoCheck and decoded again; if that fails too,
		// null is returned.
		try {
			url = URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			String decodedUrl = JavaScriptUtil.decryptNoCheck(url);
			try {
				url = URLDecoder.decode(decodedUrl, "UTF-8");
			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}
		}
		if (url != null) {
			// Stream addresses are returned as they are, before the media file and cool link
			// checks.
			for (String scheme : streamSchemes) {
				if (url.startsWith(scheme))
					return url;
			}

			if (FileUtility.getFileType(url) == 1) {
				return url;
			}

			// The first scheme variant found decides: its resolved address is returned only when
			// checkCoolUrl accepts it, and no later variant is tried.
			for (String scheme : coolSchemes) {
				if (url.contains(scheme)) {
					String resolved = extractCoolUrl(url, scheme);
					return JavaScriptUtil.checkCoolUrl(resolved) ? resolved
							: null;
				}
			}

			return null;
		}
		return null;
	}

	private String extractCoolUrl(String url, String scheme) {
		int start = url.indexOf(scheme);
		String coolUrl = url.substring(start + scheme.length());

		if (coolUrl.contains("|")) {
			int end = coolUrl.lastIndexOf("|");
			String resolved = coolUrl.substring(0, end);
			return JavaScriptUtil.resolveCoolUrl(resolved);
		}

		return null;
	}

	public void loadHomeIf3G() {
		// The stored choice defaults to false, so without an earlier approval the home page is not
		// loaded on 3G.
		boolean canUse3G = PlayerApplication.mSettings.getBoolean(
				"Can_use_3G", false);
		gprsOnly = false;
		if (canUse3G) {
			// 在GPRS网络下加载首页
			canLoad = true;
			onPageReady();
			if (firstLoad) {
				String params = "";
				// A '?' after the first character means the home URL already has a query, so the
				// extra parameters join it with '&'. Example: version 100, 3 install days and 5
				// runs give "?os=2&v=100&d=3&r=5" on a URL without a query.
				if (homeUrl.indexOf("?") > 0) {
					params = String.format("&os=2&v=%d&d=%d&r=%d", appVersion,
							installDays, runTimes);
				} else {
					params = String.format("?os=2&v=%d&d=%d&r=%d", appVersion,
							installDays, runTimes);
				}
				loadUrl(homeUrl + params);
				firstLoad = false;
			}
			sendStatOnce();
			Cool110.getInstance(this);
		} else {
			// 在GPRS网络下不加载首页，链接接不能点击
			showNotice(R.drawable.ic_no_network, R.string.text_no_network_3g);
			// Blocks further loads until a later check allows the network again.
			canLoad = false;
		}

	}

	private void checkNetworkType() {
		if (CoolTools.isNetwork3G(this)) {
			loadHomeIf3G();
		} else {
			showNo2GNotice();
		}
	}

	private void showNo2GNotice() {
		// gprsOnly makes the blocked-load toasts show the GPRS reminder instead of the 3G one.
		gprsOnly = true;
		canLoad = false;
		showNotice(R.drawable.ic_no_network, R.string.text_no_network_2g);
	}

	private void sendStatOnce() {
		// Starts the stat service at most once for each activity instance, however often the home
		// page check runs.
		if (statSent) {
			Intent intent = new Intent(this, CoolStatService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 262);
			intent.putExtras(bundle);
			startService(intent);
			statSent = false;
		}
	}

	private void loadHomePageSetting() {
		// With no saved home page, setDefaultHomePage builds one from the screen metrics and saves
		// it; that needs the window, so it runs after setContentView.
		String url = PlayerApplication.mSettings.getString("Home_Page", null);
		if (url == null) {
			setDefaultHomePage();
		} else {
			homeUrl = url;
		}
	}

	// sets how the next finished page is recorded in the history
	void setLoadMode(int mode) {
		loadMode = mode;
	}

	// sets the action to run once the current page has finished
	void setPostLoadMode(int mode) {
		postLoadMode = mode;
	}

	private void sortBookMarks() {
		// The order is whatever BookMark's compareTo defines; playBookMark calls this after
		// raising a frequency.
		Collections.sort(bookMarkList);
	}

	final void recordHistory(String url) {
		// A null URL records nothing, but the queued postLoadMode below is still applied.
		if (url != null) {
			switch (loadMode) {
			case MODE_LOAD:
				// MODE_LOAD inserts after the current entry and then trims the forward part.
				// Example: [a, b] at index 0 with c gives [a, c, b] at index 1, and the trim
				// leaves [a, c]. A URL equal to the current entry is not added, but forward
				// entries are still dropped.
				if (historyIndex < 0) {
					history.add(++historyIndex, url);
				} else {
					if (!url.equals(history.get(historyIndex))) {
						history.add(++historyIndex, url);
					}
					trimForwardHistory();
				}
				break;
			case MODE_YIELD:
				// A yield replaces the last entry, for example after a redirect, and only while
				// the current position is that last entry; back and forward need no change because
				// their index already moved.
				int size = history.size();
				if (size > 0) {
					if (historyIndex == size - 1) {
						history.set(size - 1, url);
					}
				}
				break;
			}

		}

		// reset mode
		switch (postLoadMode) {
		case MODE_LOAD:
			setLoadMode(MODE_LOAD);
			break;
		case MODE_YIELD:
			setLoadMode(MODE_YIELD);
			break;
		// A queued back or forward runs now that the page is done; it sets its own loadMode before
		// postLoadMode is cleared below.
		case MODE_BACK:
			goBack();
			break;
		case MODE_FORWARD:
			goForward();
			break;
		// With no queued action the next finished page is treated as a yield unless a new load
		// sets MODE_LOAD.
		default:
			setLoadMode(MODE_YIELD);
		}
		setPostLoadMode(MODE_NONE);
	}

	public void loadHomePage() {
		// Same steps as the allowed branch of loadHomeIf3G: the screen is enabled and shown, the
		// home page loads once, and the stat is sent once.
		canLoad = true;
		onPageReady();
		if (firstLoad) {
			String params = "";
			if (homeUrl.indexOf("?") > 0) {
				params = String.format("&os=2&v=%d&d=%d&r=%d", appVersion,
						installDays, runTimes);
			} else {
				params = String.format("?os=2&v=%d&d=%d&r=%d", appVersion,
						installDays, runTimes);
			}
			loadUrl(homeUrl + params);
			firstLoad = false;
		}
		sendStatOnce();
		Cool110.getInstance(this);
	}

	/**
	 * Releases the resources occupied by this activity.
	 */
	@Override
	public void ReleaseResource() {
		// Each receiver and the service token are cleared after release, so a second call does not
		// unregister or unbind the same object twice.
		super.ReleaseResource();
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}

		// Closes the icon database that initWebView opened.
		WebIconDatabase.getInstance().close();

		if (serviceToken != null) {
			p2pServiceUtils.unbindFromService(serviceToken);
			serviceToken = null;
		}

		if (p2pStopReceiver != null) {
			unregisterReceiver(p2pStopReceiver);
			p2pStopReceiver = null;
		}
		if (vipStatusReceiver != null) {
			unregisterReceiver(vipStatusReceiver);
			vipStatusReceiver = null;
		}

	}

	public boolean addBookMark(BookMark bookMark, Bitmap favicon) {

		// A bookmark needs a name and a non-empty site; an empty name passes this check.
		if (bookMark == null || bookMark.getName() == null
				|| bookMark.getSite() == null
				|| bookMark.getSite().equals("")) {
			Toast.makeText(this, R.string.add_bookmark_failure,
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			// isBookmarkExist returns -1 when no match exists, otherwise a string resource that is
			// shown as the toast.
			int res = bookMarkManager.isBookmarkExist(bookMark);
			if (res != -1) {
				Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
				return false;
			} else {
				// A database id of -1 means the insert failed; only a successful insert is
				// appended to the in-memory list, at its end and without sorting.
				long id = bookMarkManager.addBookMark(bookMark, favicon);
				if (id != -1) {
					bookMark.setId(id);
					// Adds a bookmark data to memory
					bookMarkList.add(bookMark);
					// Update the bookmark view
					getBookMarkAdapter().notifyDataSetChanged();
					Toast.makeText(this, R.string.add_bookmark_success,
							Toast.LENGTH_SHORT).show();
					onBookMarkChanged();
				} else {
					Toast.makeText(this, R.string.add_bookmark_failure,
							Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
		return true;
	}

	public boolean removeBookMark(BookMark bookMark) {
		if (bookMark == null) {
			return false;
		} else {
			// The in-memory list and the view change only after the database delete succeeds; the
			// list removal relies on BookMark equality.
			boolean result = bookMarkManager.deleteBookMark(bookMark.getId());
			if (result) {
				bookMarkList.remove(bookMark);
				getBookMarkAdapter().notifyDataSetChanged();// Update the
															// bookmark view
				onBookMarkChanged();
			}
			return result;
		}
	}

	public BookMarkAdapter getBookMarkAdapter() {
		// Created on first use around the same list object as bookMarkList, so later add and
		// remove calls on that list show after notifyDataSetChanged.
		if (bookMarkAdapter == null) {
			if (bookMarkList == null) {
				bookMarkList = bookMarkManager.getBookMarkList();
			}
			bookMarkAdapter = new BookMarkAdapter(this, bookMarkList);
		}
		return bookMarkAdapter;
	}

	public int indexOfDotFrom(String string, int start) {
		if (string == null || start < 0 || start >= string.length()) {
			return 0;
		}
		char[] seq = string.toCharArray();
		for (int i = start; i < string.length(); i++) {
			if (seq[i] == '.') {
				return i;
			}
		}
		return string.length();
	}

	public boolean isBookMarkEmpty() {
		// Loads the list lazily, so it works even before the adapter exists.
		if (bookMarkList == null) {
			bookMarkList = bookMarkManager.getBookMarkList();
		}
		return bookMarkList.isEmpty();
	}

	public int dotPositionBefore(String string, int end) {
		if (string == null || end < 0 || end >= string.length()) {
			return 0;
		}
		char[] seq = string.toCharArray();
		for (int i = end; i >= 0; i--) {

			if (seq[i] == '.') {
				return i + 1;
			}
		}
		return 0;

	}

	public boolean canLoadPage() {
		return canLoad;
	}

	public void openSettings() {
		/**
		 * Open setting panel
		 */
		Intent intent = new Intent();
		intent.setClass(this, PadSettingActivity.class);
		this.startActivity(intent);
	}

	public void initWebView(WebView web) {
		// The history starts here, and onCreate calls this before super.onCreate and before any
		// page can load.
		history = new ArrayList();
		webView = web;

		webView.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);

		// Favicons are stored in the app-private "icons" directory; ReleaseResource closes this
		// database.
		WebIconDatabase.getInstance().open(getDir("icons", Context.MODE_PRIVATE).getPath());
		// Add JavaScript function interface
		CoolJavaScript js = new CoolJavaScript(this, webView);
		// Page scripts reach CoolJavaScript through the global name COOLURL.
		webView.addJavascriptInterface(js, "COOLURL");

		webSettings = webView.getSettings();

		webView.requestFocusFromTouch();
		webSettings.setUseWideViewPort(true);

		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setJavaScriptEnabled(true);// js
		webSettings.setPluginsEnabled(false);

		// setPluginState exists only from API level 8 on, so older devices rely on
		// setPluginsEnabled(false) alone.
		if (Build.VERSION.SDK_INT > 7) {
			webSettings.setPluginState(WebSettings.PluginState.OFF);
		}

		// no JavaScript popup windows
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setLightTouchEnabled(false);
		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(true);
		webSettings.setNeedInitialFocus(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webView.setFocusable(true);

		webView.setWebChromeClient(new WebProgressChromeClient(this));
		webView.setWebViewClient(new PageWebViewClient(this));

		// Cookies are saved, the user does not have to login every time
		cookieManager = CookieManager.getInstance();
		// Accepting cookies also lets searchFor read the search engine cookie.
		cookieManager.setAcceptCookie(true);

	}

	// handler for cool_work:// links: cool_work://type|command|

	int handleCoolWork(String url) throws UnsupportedEncodingException {
		String PROTOCOL_TAG = "cool_work://";
		int protocol_len = PROTOCOL_TAG.length();
		int type1 = url.indexOf(PROTOCOL_TAG);

		if (type1 < 0 || url.length() > 1000) {
			return 1; // do next (default action)
		}
		int pos1 = url.indexOf("|", type1);
		int pos2 = 0;
		if (pos1 > 0) {
			pos2 = url.indexOf("|", pos1 + 1);
		}
		if (pos2 <= 0 || (pos1 - type1 >= 100 && pos2 - pos1 >= 1000)) {
			return 0;
		}

		String COOL_WORK_TYPE = url.substring(type1 + protocol_len, pos1);
		String COOL_WORK_CMD = url.substring(pos1 + 1, pos2);

		if (COOL_WORK_TYPE.equals("share")) {
			// COOL_WORK_CMD需要经过URLDecode解码！
			String wtitle, bdesc, durl, bsource;
			// Only the share command is URL-decoded; it must split on "$$$" into exactly four
			// parts, taken as title, description, address and source.
			String partsArr[] = URLDecoder.decode(COOL_WORK_CMD, "utf-8").split(
					"\\$\\$\\$");
			if (partsArr.length != 4) {
				return 2;
			}
			wtitle = partsArr[0];
			bdesc = partsArr[1];
			durl = partsArr[2];
			bsource = partsArr[3];

			shareMessage(wtitle, bdesc, durl, bsource);

		} else if (COOL_WORK_TYPE.equals("cache_add")) {
			// Cache server addresses are split on "$$$" without decoding, and nothing is added
			// until the user confirms the dialog.
			String partsArr[] = COOL_WORK_CMD.split("\\$\\$\\$");
			if (partsArr.length <= 0) {
				return 2;
			}

			AlertDialog dialog = new AlertDialog.Builder(this).setMessage(
					"网站将要 [增加] 缓冲服务器地址 是否允许？").setTitle("提示").setPositiveButton(
					"确认", new OptionsClickListener(this, partsArr))
					.setNegativeButton("取消", new CacheAddCancelListener(this))
					.create();
			dialog.show();

		} else if (COOL_WORK_TYPE.equals("cache_clear")) {

			AlertDialog dialog = new AlertDialog.Builder(this).setMessage(
					"网站将要 [清空] 缓冲服务器地址 是否允许？").setTitle("提示").setPositiveButton(
					"确认", new ReloadClickListener(this)).setNegativeButton(
					"取消", new DismissOnlyClickListener(this)).create();
			dialog.show();

		} else if (COOL_WORK_TYPE
				.equals("set_once_req_num")) {

			// A non-numeric command throws NumberFormatException out of this method; a value of 0
			// or less becomes 1.
			int index = Integer.parseInt(COOL_WORK_CMD);
			if (index <= 0) {
				index = 1;
			}

			String sMsg = String.format("网站将要 [设置] 一次访问缓冲服务器数为: %d, 是否允许？",
					index);
			AlertDialog dialog = new AlertDialog.Builder(this).setMessage(sMsg)
					.setTitle("提示").setPositiveButton("确认",
							new SelectIndexClickListener(this, index))
					.setNegativeButton("取消",
							new RequestNumberCancelListener(this)).create();
			dialog.show();

		} else if (COOL_WORK_TYPE.equals("sys_browse_open")) {
			// The command opens as a URI in another app; an exception, such as no app handling it,
			// is printed and the method still returns 0.
			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse(COOL_WORK_CMD);
				intent.setData(uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (COOL_WORK_TYPE.equals("playdata")) {
			// Only a command that resolveUrl turns into a playable address goes to the player; any
			// other gives 2.
			String playUrl = this.resolveUrl(COOL_WORK_CMD);
			if (playUrl == null) {
				return 2;
			}
			JavaScriptUtil.gotoPlay(playUrl, this, url);
		}

		// Unknown types are also reported as handled.
		return 0;
	}

	public void addCacheServers(String urlArray[]) {

		// Counts each address for which the download manager returns 0 as added. Example: three
		// addresses with two zero results report 3 found and 2 added.
		int attempt = urlArray.length;
		int good = 0;
		for (int i = 0; i < urlArray.length; i++) {
			if (DownloadTaskManager.getInstance().qnet_cacheServerAdd(
					urlArray[i]) == 0) {
				good++;
			}
		}

		String str = String.format("找到地址:%d, 成功新增地址数:%d, 重新启动程序生效.",
				attempt, good);
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage(str).setPositiveButton("确定",
						new NoOpClickListener(this)).show();
	}

	public void clearCacheServers() {
		DownloadTaskManager.getInstance().qnet_cacheServerClear();
	}

	public void setOnceRequestNum(int num) {
		DownloadTaskManager.getInstance().qnet_cacheServerSetOnceReqNum(num);
	}

	public int shareMessage(String title, String iconUrl, String linkUrl,
			String message) {
		Log.i("CoolJavaScript", "share msg call --cool_share_msg().");
		// The title is cut to 30 characters. The iconUrl argument, cut to 100, fills both title
		// positions; a linkUrl longer than 100 is replaced by a fixed share address for both the
		// link and the icon; a message longer than 100 becomes empty.
		String sbrief = title.length() > 30 ? title.substring(0, 30) : title;
		String siconUrl = linkUrl.length() > 100 ? "http://share.example" : linkUrl;
		String stitle = iconUrl.length() > 100 ? iconUrl.substring(0, 100) : iconUrl;
		String slinkUrl = linkUrl.length() > 100 ? "http://share.example" : linkUrl;
		message = message.length() > 100 ? "" : message;
		PlayerAdapterActivity.share(sbrief, slinkUrl, stitle, "", stitle,
				siconUrl, slinkUrl, message, webView.getContext());

		return 0;
	}

	public void checkNetworkAndUpdate() {

		// While reminders are on, which is the default, 3G approval is reset on every start; on 3G
		// the choice dialog is shown and the update check is skipped. When reminders are off, the
		// earlier stored choice is kept.
		boolean showNetworkRemind = PlayerApplication.mSettings.getBoolean(
				"NetWork_Remind", true);
		boolean isNetWork3G = CoolTools.isNetwork3G(this);
		if (showNetworkRemind) {
			PlayerApplication.mSettings.edit().putBoolean("Can_use_3G", false)
					.commit();
			if (isNetWork3G) {
				updateCheckEnabled = false;
				gprsOnly = false;
				showNetChooseDialog();
			} else {
				gprsOnly = true;
			}

		}

		if (updateCheckEnabled) {
			CoolUpdateManager updateManager = new CoolUpdateManager(this);
			updateManager.updateAPK();
		}
	}

	/**
	 * Item ids are list positions, and views are reused through a ViewHolder kept in each row's
	 * tag.
	 */
	class BookMarkAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List bookMarks;

		public BookMarkAdapter(Context context, List bookmarks) {
			this.bookMarks = bookmarks;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return bookMarks.size();
		}

		@Override
		public Object getItem(int i) {
			return getBookMark(i);
		}

		public BookMark getBookMark(int i) {
			return (BookMark) bookMarks.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (i > bookMarks.size())
				return null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.web_bookmark_list_item,
						null);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.bookmark_item_icon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.bookmark_item_name);
				viewHolder.site = (TextView) convertView
						.findViewById(R.id.bookmark_item_site);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Settings the bookmark data into the view
			BookMark bm = (BookMark) bookMarkList.get(i);
			viewHolder.name.setText(bm.getName());
			viewHolder.site.setText(bm.getSite());
			if (bm.getFavicon(dbUtil) == null) {
				viewHolder.icon.setImageResource(R.drawable.ic_bookmark);
			} else {
				viewHolder.icon.setImageBitmap(bm.getFavicon(dbUtil));
			}

			return convertView;
		}

		public final class ViewHolder {
			public ImageView icon;
			public TextView name;
			public TextView site;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the web view must exist before the network receiver is registered
		setContentView(R.layout.player_web);
		findViews();
		initWebView((WebView) findViewById(R.id.webView));
		// super.onCreate runs after the web view and views exist, so work it does can already use
		// them.
		super.onCreate(savedInstanceState);
		loadHomePageSetting();
		initBookMarks();
		registerReceivers();
		installDays = CoolTools.getUserFrqInfo_nInstallDays(getApplicationContext());
		runTimes = CoolTools.getUserFrqInfo_nRunTimes(getApplicationContext());
		appVersion = CoolTools.getUserFrqInfo_nVersion(getApplicationContext());
		
		// The menu must exist before updateLoginState, which retitles its login item.
		initMenu();

		loginReceiver = newLoginReceiver();
		IntentFilter loginFilter = new IntentFilter("com.nordelor.player.vip.login");
		loginFilter.addAction("com.nordelor.player.vip.logout");
		registerReceiver(loginReceiver, loginFilter);
		updateLoginState(VipLoginMgr.isLoggedIn());

		// An intent URL is loaded before the network check and clears firstLoad, so the resume
		// check does not replace it with the home page.
		handleIntent(getIntent());
		checkNetworkAndUpdate();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the newest intent.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onDestroy() {
		if (loginReceiver != null) {
			unregisterReceiver(loginReceiver);
			loginReceiver = null;
		}
		if (bookmarkPopup != null) {
			bookmarkPopup.dismiss();
		}
		if (addBookmarkPopup != null) {
			addBookmarkPopup.dismiss();
		}
		// menuBar is created in onCreate by initMenu; ReleaseResource runs after super.onDestroy.
		menuBar.dismiss();
		super.onDestroy();
		ReleaseResource();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			onMenuClick();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed only when this screen's own history has an earlier entry; otherwise
			// the default handling runs.
			if (canGoBack()) {
				tryGoBack();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		// pauseTimers pauses JavaScript timers for every WebView in the process, and onResume
		// resumes them.
		webView.pauseTimers();
	
		InputMethodManager orientationManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		orientationManager.hideSoftInputFromWindow(
				this.webView.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		checkNetwork();

		webView.resumeTimers();
		resumed = true;
	}

	public void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		Uri data = intent.getData();
		if (data != null) {
			// The intent's address replaces the first home page load.
			firstLoad = false;
			loadUrl(data.toString());
		}
		
	}



	public boolean setDefaultHomePage() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int density = dm.densityDpi;
		// The query carries the screen size and density. Example: 720 by 1280 pixels at 320 dpi
		// gives "?w=720&h=1280&dep=320". Returns whether the setting was saved.
		String params = String.format("?w=%d&h=%d&dep=%d", width, height, density);
		homeUrl = "http://portal.example/";
		homeUrl = homeUrl + params;
		
		return PlayerApplication.mSettings.edit().putString("Home_Page", homeUrl)
				.commit();
	}

	public void setHomePage(String url) {
		boolean result = false;
		// homeUrl changes in memory even when saving fails, and that case shows the failure toast.
		if (url != null && !url.equals("")) {
			homeUrl = url;
			result = PlayerApplication.mSettings.edit()
					.putString("Home_Page", url).commit();
			if (result) {
				Toast.makeText(this, R.string.set_homepage_success,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		Toast.makeText(this, R.string.set_homepage_failure, Toast.LENGTH_SHORT)
				.show();
	}

	public void setActive(boolean active) {
		resumed = active;
	}

	public boolean updateBookMark(BookMark bookMark) {
		// Returns false when the manager is not yet created, that is before initBookMarks.
		return (bookMarkManager != null) ? bookMarkManager.updateBookMark(
				bookMark, null) : false;
	}

	public void tryGoBack() {
		if (!canLoad) {
			Toast.makeText(this, gprsOnly ? R.string.toast_GPRS_remind
					: R.string.toast_3G_remind, Toast.LENGTH_SHORT).show();
		} else {
			resumed = false;
			// The current load is stopped first; while a navigation is pending the back step is
			// queued for recordHistory instead of being run now.
			webView.stopLoading();
			if (navigatePending) {
				setPostLoadMode(MODE_BACK);
			} else {
				goBack();
			}

		}

	}

	public void tryGoForward() {
		if (!canLoad) {
			Toast.makeText(this, gprsOnly ? R.string.toast_GPRS_remind
					: R.string.toast_3G_remind, Toast.LENGTH_SHORT).show();
		} else {
			resumed = false;
			webView.stopLoading();
			if (navigatePending) {
				setPostLoadMode(MODE_FORWARD);
			} else {
				goForward();
			}

		}

	}

	public void loadHomeWithParams() {
		// Unlike loadHomePage this ignores firstLoad and always loads, with the same rule for
		// joining the parameters.
		String params ="";
		if (homeUrl.indexOf("?")>0) {
			params = String.format("&os=2&v=%d&d=%d&r=%d", appVersion , installDays , runTimes );
		} else {
			params = String.format("?os=2&v=%d&d=%d&r=%d", appVersion , installDays , runTimes );
		}
		loadUrl(homeUrl + params);
	}

	public boolean canGoBack() {
		// Back needs an entry before the current index and forward one after it.
		return history != null && history.size() > 0 && historyIndex > 0;
	}

	public boolean canGoForward() {
		return history != null && history.size() > 0
				&& historyIndex < history.size() - 1;
	}

	public void playBookMark(BookMark bm) {
		if (bm != null) {
			int total = bm.getFrequency();
			// The new play count is sorted into memory and stored in the bookmarkPlayCount column
			// before the site loads.
			bm.setFrequency(total + 1);
			sortBookMarks();
			bookMarkManager.updateBookMark(bm.getId(),
					"bookmarkPlayCount", String.valueOf(bm.getFrequency()));
			loadUrl(bm.getSite());
		}

	}

	public void loadUrl(String url) {
		loadUrlWithFlag(url, false);
	}

	public void loadUrlWithFlag(String url, boolean noForward) {
		if (webView != null && url != null && !url.equals("")) {
			if (!canLoad) {
				Toast.makeText(this, gprsOnly ? R.string.toast_GPRS_remind
						: R.string.toast_3G_remind, Toast.LENGTH_LONG).show();
			} else {
				StringBuffer sb = new StringBuffer(url);

				// for BookMark
				if (!url.contains("://")) {
					sb.insert(0, "http://");
				}
				String webUri = sb.toString();
				resumed = false;
				webView.stopLoading();
				String realUrl = resolveUrl(webUri);
				// Stream, media and cool addresses go to the player unless noForward is set, as
				// searchFor sets it, so a search URL always loads in the page.
				if (realUrl != null && !noForward) {
					JavaScriptUtil.gotoPlay(realUrl, this, webUri);
				} else {
					onPageStart();
					if (navigatePending) {
						setPostLoadMode(MODE_LOAD);
					} else {
						setLoadMode(MODE_LOAD);
					}
					// the same page is reloaded instead of loaded again
					if (webUri.equals(webView.getUrl())) {
						webView.reload();
					} else {
						webView.loadUrl(webUri);
					}

				}
			}
		}
	}

	public void reloadPage() {
		if (!canLoad) {
			Toast.makeText(this, gprsOnly ? R.string.toast_GPRS_remind
					: R.string.toast_3G_remind, Toast.LENGTH_SHORT).show();
		} else {
			// A reload is recorded as a load: an unchanged URL is not added again, but any forward
			// entries are dropped.
			setLoadMode(MODE_LOAD);
			webView.reload();
		}
	}

	public void searchFor(String words) {
		if (words == null || words.equals("")) {
			return;
		}

		String searchEngine = null;
		String cookie = cookieManager.getCookie("http://portal.example/");
		// The search prefix comes from the cookie's slink value up to the next ';', and only when
		// an s_engine entry is present as well. Example: "slink=X%3D; a=1" gives "X=". The
		// one-argument decode uses the platform default charset.
		if (cookie != null && cookie.contains("s_engine=")
				&& cookie.contains("slink=")) {
			int start = cookie.indexOf("slink=");
			String cookieItem = cookie
					.substring(start + ("slink=").length());
			String searchEngineCode = null;
			int last = cookieItem.indexOf(";");
			searchEngineCode = last > 0 ? cookieItem.substring(0, last)
					: cookieItem;
			searchEngine = URLDecoder.decode(searchEngineCode);
		}

		if (searchEngine == null) {
			searchEngine = "http://portal.example/adstat/?stattype=2&adtype=29&adid=26&nocheck=1&prop=1&kwtype=1&itemtype=14&keyword=";
		}

		String url = null;
		try {
			// The words are encoded as GB2312 and appended to the prefix; an unsupported charset
			// is printed and nothing loads.
			String encodeWords = URLEncoder.encode(words, "GB2312");
			url = searchEngine + encodeWords;
			loadUrlWithFlag(url, true);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	
	void findViews() {
		urlText = (EditText) findViewById(R.id.urlText);
		searchText = (EditText) findViewById(R.id.searchText);
		urlProgressBar = (ProgressBar) findViewById(R.id.url_progress_bar);
		urlProgressSyn = (ProgressBar) findViewById(R.id.url_progress_syn);
		urlIcon = (ImageView) findViewById(R.id.url_icon);
		noticeLayout = findViewById(R.id.web_background_scrollView);
		noticeIcon = (ImageView) findViewById(R.id.web_background);
		noticeText = (TextView) findViewById(R.id.web_no_net_text);
		backButton = findViewById(R.id.web_back);
		forwardButton = findViewById(R.id.web_forward);
		homeButton = findViewById(R.id.web_home);
		bookmarkButton = findViewById(R.id.top_bookmark);
		bottomBar = (BottomBar) findViewById(R.id.view_bottom_bar);

		urlText.setOnEditorActionListener(this);
		searchText.setOnEditorActionListener(this);
		findViewById(R.id.url_clear).setOnClickListener(this);
		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		bookmarkButton.setOnClickListener(this);
		// The layout may have no bottom bar; onMenuClick then anchors the menu to the web view.
		if (bottomBar != null) {
			bottomBar.setOnMenuClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.url_clear:
			urlText.setText("");
			break;
		case R.id.web_back:
			tryGoBack();
			break;
		case R.id.web_forward:
			tryGoForward();
			break;
		case R.id.web_home:
			loadHomeWithParams();
			break;
		case R.id.top_bookmark:
			showBookmarkPopup();
			break;
		// This button belongs to the add-bookmark popup, bound in inflateAddBookmark.
		case R.id.btn_add_bookmark:
			addCurrentBookmark();
			break;
		}
	}

	private void initMenu() {
		menuBar = new MenuPopup(this);
		// Item ids 1, 2, 3, 6 and 7 match the cases of onMenuItemClick; the login item is kept so
		// that updateLoginState can retitle it.
		loginMenuItem = new MenuPopup.MenuItem2(2, R.drawable.btn_user_normal,
				R.string.btn_login);
		menuBar.addItem(new MenuPopup.MenuItem2(1, R.drawable.btn_web_add_normal,
				R.string.add_bookmark));
		menuBar.addItem(new MenuPopup.MenuItem2(7, R.drawable.btn_web_refresh_normal,
				R.string.btn_refresh));
		menuBar.addItem(loginMenuItem);
		menuBar.addItem(new MenuPopup.MenuItem2(3, R.drawable.btn_set_normal,
				R.string.tab_setting_text));
		menuBar.addItem(new MenuPopup.MenuItem2(6, R.drawable.btn_exit,
				R.string.btn_exit));
		menuBar.setOnMenuItemClickListener(this);
	}

	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private void updateNavigationButtons() {
		backButton.setEnabled(canGoBack());
		forwardButton.setEnabled(canGoForward());
	}

	void addCurrentBookmark() {
		BookMark bookMark = new BookMark();
		bookMark.setName(addNameInput.getText().toString().trim());
		bookMark.setSite(addSiteInput.getText().toString().trim());
		// The popup closes only when the bookmark was added, so the user can correct the input.
		if (addBookMark(bookMark, webView.getFavicon())) {
			addBookmarkPopup.dismiss();
		}
	}

	void updateLoginState(boolean loggedIn) {
		loginMenuItem.setTitle(loggedIn ? R.string.menu_item_accout_info
				: R.string.btn_login);
		menuBar.refresh();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// a hardware enter key reports both key down and key up
		if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
			return true;
		}
		String text = v.getText().toString().trim();
		// Empty text returns false and leaves the default editor handling.
		if (text.length() == 0) {
			return false;
		}
		hideKeyboard(v);
		if (v == urlText) {
			urlText.clearFocus();
			loadUrl(text);
		} else {
			searchText.clearFocus();
			searchFor(text);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		bookmarkPopup.dismiss();
		// The list position indexes straight into bookMarkList through the adapter.
		playBookMark(getBookMarkAdapter().getBookMark(position));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		showBookmarkOptions(getBookMarkAdapter().getBookMark(position));
		return true;
	}

	@Override
	public void onMenuClick() {
		if (menuBar.isShowing()) {
			menuBar.dismiss();
		} else {
			// The menu toggles: a second press closes it.
			View anchor = bottomBar != null ? bottomBar : webView;
			menuBar.showAtLocation(anchor, Gravity.RIGHT | Gravity.BOTTOM, 0,
					anchor.getHeight());
		}
	}

	@Override
	public void onMenuItemClick(int menuId) {
		menuBar.dismiss();
		switch (menuId) {
		case 1:
			showAddBookmarkPopup();
			break;
		case 2:
			// The login item opens the account page when logged in and the login page otherwise.
			Intent intent = new Intent(this, VipLoginMgr.isLoggedIn() ? VipInfoActivity.class
					: VipLoginActivity.class);
			startActivity(intent);
			break;
		case 3:
			openSettings();
			break;
		case 6:
			createDialog(DIALOG_EXIT);
			break;
		case 7:
			reloadPage();
			break;
		}
	}

	// Callbacks of the browsing code: notice, address box, progress and buttons
	public void showNotice(int iconRes, int labelRes) {
		// The notice hides the web view and both progress bars; onPageStart and onPageReady show
		// the web view again.
		noticeIcon.setImageResource(iconRes);
		noticeText.setText(labelRes);
		noticeLayout.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		urlProgressBar.setVisibility(View.GONE);
		urlProgressSyn.setVisibility(View.GONE);
	}

	public void onUrlLoading(String url) {
		// The address box is not overwritten while the user is editing it.
		if (!urlText.hasFocus()) {
			urlText.setText(url);
		}
		urlIcon.setVisibility(View.GONE);
		urlProgressSyn.setVisibility(View.VISIBLE);
		updateNavigationButtons();
	}

	public void onPageStart() {
		noticeLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		urlProgressBar.setProgress(0);
		urlProgressBar.setVisibility(View.VISIBLE);
	}

	public void onNavigationMode(int mode) {
		// The value is used as a percentage: the bar stays visible below 100 and hides at 100 or
		// more.
		urlProgressBar.setProgress(mode);
		urlProgressBar.setVisibility(mode < 100 ? View.VISIBLE : View.GONE);
	}

	public void onPageReady() {
		noticeLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

	public void onBookMarkChanged() {
		if (bookmarkListView != null) {
			// The list is hidden when no bookmarks are left.
			bookmarkListView.setVisibility(isBookMarkEmpty() ? View.GONE
					: View.VISIBLE);
		}
	}

	public void onLoadStarted() {
		updateNavigationButtons();
	}

	public void onPageFinished() {
		urlProgressBar.setVisibility(View.GONE);
		urlProgressSyn.setVisibility(View.GONE);
		urlIcon.setVisibility(View.VISIBLE);
		// The box shows the final URL after redirects, unless it has focus.
		if (!urlText.hasFocus() && webView.getUrl() != null) {
			urlText.setText(webView.getUrl());
		}
		updateNavigationButtons();
	}

	// a popup that a touch outside closes (the background lets it)
	PopupWindow createPopup(View content, int width) {
		PopupWindow popup = new PopupWindow(content, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		return popup;
	}

	// a bookmark popup layout with its list bound to this screen
	View inflateBookmarkList(int layout) {
		View view = getLayoutInflater().inflate(layout, null);
		bookmarkListView = (ListView) view.findViewById(R.id.bookmark_list_view);
		bookmarkListView.setAdapter(getBookMarkAdapter());
		bookmarkListView.setOnItemClickListener(this);
		bookmarkListView.setOnItemLongClickListener(this);
		return view;
	}

	// an add-bookmark popup layout with its name and address boxes and its button bound to this screen
	View inflateAddBookmark(int layout) {
		View view = getLayoutInflater().inflate(layout, null);
		addNameInput = (EditText) view.findViewById(R.id.add_bookmark_name);
		addSiteInput = (EditText) view.findViewById(R.id.add_bookmark_site);
		view.findViewById(R.id.btn_add_bookmark).setOnClickListener(this);
		return view;
	}

	// the parts that differ between the phone and tablet screens
	abstract void showBookmarkPopup();

	/**
	 * Subclasses build these popups with createPopup and the two inflate helpers.
	 */
	abstract void showAddBookmarkPopup();

	abstract void showBookmarkOptions(BookMark bookMark);

	/**
	 * Called once in onCreate; the receiver listens for login and logout and is unregistered in
	 * onDestroy.
	 */
	abstract VipLoginBroadcastReceiver newLoginReceiver();


	// For Service & Receivers
	
	P2pServiceUtils.ServiceToken serviceToken = null;
	/**
	 * These are created with the activity so registerReceivers can register them; ReleaseResource
	 * unregisters each and clears the field.
	 */
	BroadcastReceiver p2pStopReceiver = new WebP2pStartedReceiver(this);
	VipStatusChangedBroadcastReceiver vipStatusReceiver = new WebForceLogoutReceiver(this);
	ServiceConnection serviceConnection = new WebP2pServiceConnection(this);
}
