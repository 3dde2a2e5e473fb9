package com.nordelor.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.nordelor.player.util.db.BookMark;
import com.nordelor.player.vip.VipLoginBroadcastReceiver;

/**
 * Main browser screen for phones: address and search boxes, back/forward/home buttons, the
 * bookmark list next to the address box and the add-bookmark and home page window from the menu.
 */
public class PadWebActivityForPhone extends PadWebAbstractActivity implements
		DialogInterface.OnClickListener {

	// bookmark chosen by a long click
	private BookMark selectedBookmark;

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
	@Override
	void showBookmarkPopup() {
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
	@Override
	void showAddBookmarkPopup() {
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

	@Override
	void showBookmarkOptions(BookMark bookMark) {
		selectedBookmark = bookMark;
		String[] items = { getString(R.string.ctx_menu_open_bkmk),
				getString(R.string.ctx_menu_delete_bkmk) };
		new AlertDialog.Builder(this).setTitle(bookMark.getName())
				.setItems(items, this)
				.setNegativeButton(R.string.btn_cancel, null).create().show();
	}

	@Override
	VipLoginBroadcastReceiver newLoginReceiver() {
		return new PadWebLoginReceiver(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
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
}
