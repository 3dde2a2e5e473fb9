package com.nordelor.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelor.player.util.db.BookMark;
import com.nordelor.player.view.BottomBar;
import com.nordelor.player.view.MenuPopup;
import com.nordelor.player.vip.VipInfoActivity;
import com.nordelor.player.vip.VipLoginActivity;
import com.nordelor.player.vip.VipLoginBroadcastReceiver;
import com.nordelor.player.vip.VipLoginMgr;

/**
 * Main browser screen for phones: address and search boxes, back/forward/home buttons, the
 * bookmark list next to the address box and the add-bookmark and home page window from the menu.
 */
public class PadWebActivityForPhone extends PadWebAbstractActivity implements
		View.OnClickListener, TextView.OnEditorActionListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		DialogInterface.OnClickListener, BottomBar.OnMenuClickListener,
		MenuPopup.OnMenuItemClickListener {

	private EditText urlText;
	private EditText searchText;
	private ProgressBar urlProgressBar;
	private ProgressBar urlProgressSyn;
	private ImageView urlIcon;
	private View noticeLayout;
	private ImageView noticeIcon;
	private TextView noticeText;
	private View backButton;
	private View forwardButton;
	private View homeButton;
	private View bookmarkButton;
	private BottomBar bottomBar;

	private PopupWindow bookmarkPopup;
	private ListView bookmarkListView;
	private PopupWindow addBookmarkPopup;
	private EditText addNameInput;
	private EditText addSiteInput;

	private MenuPopup menuBar;
	private MenuPopup.MenuItem2 loginMenuItem;

	// bookmark chosen by a long click
	private BookMark selectedBookmark;

	private VipLoginBroadcastReceiver loginReceiver;

	private void findViews() {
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
		if (bottomBar != null) {
			bottomBar.setOnMenuClickListener(this);
		}
	}

	private void initMenu() {
		menuBar = new MenuPopup(this);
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

	private PopupWindow createPopup(View content) {
		PopupWindow popup = new PopupWindow(content,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// a background lets a touch outside close the popup
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		return popup;
	}

	// bookmark list, opened from the address box
	private void showBookmarkPopup() {
		if (bookmarkPopup == null) {
			View view = getLayoutInflater().inflate(
					R.layout.bookmark_window_phone, null);
			bookmarkListView = (ListView) view.findViewById(R.id.bookmark_list_view);
			bookmarkListView.setAdapter(getBookMarkAdapter());
			bookmarkListView.setOnItemClickListener(this);
			bookmarkListView.setOnItemLongClickListener(this);
			bookmarkPopup = createPopup(view);
		}
		onBookMarkChanged();
		bookmarkPopup.showAsDropDown(bookmarkButton);
	}

	// name and address of the current page, to be saved as a bookmark or as the home page
	private void showAddBookmarkPopup() {
		if (addBookmarkPopup == null) {
			View view = getLayoutInflater().inflate(
					R.layout.add_bookmark_window_phone, null);
			addNameInput = (EditText) view.findViewById(R.id.add_bookmark_name);
			addSiteInput = (EditText) view.findViewById(R.id.add_bookmark_site);
			view.findViewById(R.id.btn_add_bookmark).setOnClickListener(this);
			view.findViewById(R.id.btn_set_homepage).setOnClickListener(this);
			view.findViewById(R.id.btn_set_default_homepage).setOnClickListener(this);
			addBookmarkPopup = createPopup(view);
		}
		addNameInput.setText(webView.getTitle());
		addSiteInput.setText(webView.getUrl());
		addBookmarkPopup.showAsDropDown(bookmarkButton);
	}

	private void addCurrentBookmark() {
		BookMark bookMark = new BookMark();
		bookMark.setName(addNameInput.getText().toString().trim());
		bookMark.setSite(addSiteInput.getText().toString().trim());
		if (addBookMark(bookMark, webView.getFavicon())) {
			addBookmarkPopup.dismiss();
		}
	}

	private void showBookmarkOptions(BookMark bookMark) {
		selectedBookmark = bookMark;
		String[] items = { getString(R.string.ctx_menu_open_bkmk),
				getString(R.string.ctx_menu_delete_bkmk) };
		new AlertDialog.Builder(this).setTitle(bookMark.getName())
				.setItems(items, this)
				.setNegativeButton(R.string.btn_cancel, null).create().show();
	}

	void updateLoginState(boolean loggedIn) {
		loginMenuItem.setTitle(loggedIn ? R.string.menu_item_accout_info
				: R.string.btn_login);
		menuBar.refresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the web view must exist before the base class registers its network receiver
		setContentView(R.layout.player_web);
		findViews();
		initWebView((WebView) findViewById(R.id.webView));
		super.onCreate(savedInstanceState);
		initMenu();

		loginReceiver = new PadWebLoginReceiver(this);
		IntentFilter loginFilter = new IntentFilter("com.nordelor.player.vip.login");
		loginFilter.addAction("com.nordelor.player.vip.logout");
		registerReceiver(loginReceiver, loginFilter);
		updateLoginState(VipLoginMgr.isLoggedIn());

		handleIntent(getIntent());
		checkNetworkAndUpdate();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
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
		menuBar.dismiss();
		super.onDestroy();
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
		case R.id.btn_add_bookmark:
			addCurrentBookmark();
			break;
		case R.id.btn_set_homepage:
			addBookmarkPopup.dismiss();
			setHomePage(addSiteInput.getText().toString().trim());
			break;
		case R.id.btn_set_default_homepage:
			addBookmarkPopup.dismiss();
			Toast.makeText(this, setDefaultHomePage() ? R.string.set_default_homepage_success
					: R.string.set_default_homepage_failure, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// a hardware enter key reports both key down and key up
		if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
			return true;
		}
		String text = v.getText().toString().trim();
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
		playBookMark(getBookMarkAdapter().getBookMark(position));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		showBookmarkOptions(getBookMarkAdapter().getBookMark(position));
		return true;
	}

	// items of the bookmark options dialog: open, delete
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		switch (which) {
		case 0:
			bookmarkPopup.dismiss();
			playBookMark(selectedBookmark);
			break;
		case 1:
			removeBookMark(selectedBookmark);
			break;
		}
	}

	@Override
	public void onMenuClick() {
		if (menuBar.isShowing()) {
			menuBar.dismiss();
		} else {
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

	@Override
	public void showNotice(int iconRes, int labelRes) {
		noticeIcon.setImageResource(iconRes);
		noticeText.setText(labelRes);
		noticeLayout.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		urlProgressBar.setVisibility(View.GONE);
		urlProgressSyn.setVisibility(View.GONE);
	}

	@Override
	public void onUrlLoading(String url) {
		if (!urlText.hasFocus()) {
			urlText.setText(url);
		}
		urlIcon.setVisibility(View.GONE);
		urlProgressSyn.setVisibility(View.VISIBLE);
		updateNavigationButtons();
	}

	@Override
	public void onPageStart() {
		noticeLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		urlProgressBar.setProgress(0);
		urlProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onNavigationMode(int mode) {
		urlProgressBar.setProgress(mode);
		urlProgressBar.setVisibility(mode < 100 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPageReady() {
		noticeLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBookMarkChanged() {
		if (bookmarkListView != null) {
			bookmarkListView.setVisibility(isBookMarkEmpty() ? View.GONE
					: View.VISIBLE);
		}
	}

	@Override
	public void onLoadStarted() {
		updateNavigationButtons();
	}

	@Override
	public void onPageFinished() {
		urlProgressBar.setVisibility(View.GONE);
		urlProgressSyn.setVisibility(View.GONE);
		urlIcon.setVisibility(View.VISIBLE);
		if (!urlText.hasFocus() && webView.getUrl() != null) {
			urlText.setText(webView.getUrl());
		}
		updateNavigationButtons();
	}
}
