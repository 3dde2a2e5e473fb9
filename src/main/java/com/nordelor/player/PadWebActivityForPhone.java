package com.nordelor.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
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

	// bookmark list, opened from the address box
	@Override
	void showBookmarkPopup() {
		if (bookmarkPopup == null) {
			View view = inflateBookmarkList(R.layout.bookmark_window_phone);
			bookmarkPopup = createPopup(view, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		onBookMarkChanged();
		bookmarkPopup.showAsDropDown(bookmarkButton);
	}

	// name and address of the current page, to be saved as a bookmark or as the home page
	@Override
	void showAddBookmarkPopup() {
		if (addBookmarkPopup == null) {
			View view = inflateAddBookmark(R.layout.add_bookmark_window_phone);
			view.findViewById(R.id.btn_set_homepage).setOnClickListener(this);
			view.findViewById(R.id.btn_set_default_homepage).setOnClickListener(this);
			addBookmarkPopup = createPopup(view, ViewGroup.LayoutParams.MATCH_PARENT);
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
