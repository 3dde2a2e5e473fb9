package com.nordelor.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordelor.player.util.db.BookMark;
import com.nordelor.player.view.AlertDialogHelper;
import com.nordelor.player.vip.VipLoginBroadcastReceiver;

/**
 * Main browser screen for tablets: address and search boxes, back/forward/home buttons, the
 * bookmark and home page popup next to the address box and the add-bookmark popup from the menu.
 */
public class PadWebActivityForPad extends PadWebAbstractActivity implements
		DialogInterface.OnClickListener {

	// bookmark chosen by a long click, edited by BookmarkEditListener
	BookMark selectedBookmark;
	EditText editNameInput;
	EditText editSiteInput;

	@Override
	void findViews() {
		super.findViews();
		noticeLayout.setOnClickListener(this);
	}

	// bookmark list with the home page buttons, opened from the address box
	@Override
	void showBookmarkPopup() {
		if (bookmarkPopup == null) {
			View view = inflateBookmarkList(R.layout.bookmark_homepage_popupwindow_tab);
			view.findViewById(R.id.btn_set_homepage).setOnClickListener(this);
			view.findViewById(R.id.btn_set_default_homepage).setOnClickListener(this);
			bookmarkPopup = createPopup(view, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		onBookMarkChanged();
		bookmarkPopup.showAsDropDown(bookmarkButton);
	}

	// name and address of the current page, ready to be saved as a bookmark
	@Override
	void showAddBookmarkPopup() {
		if (addBookmarkPopup == null) {
			View view = inflateAddBookmark(R.layout.add_bookmark_popupwindow_tab);
			addBookmarkPopup = createPopup(view, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		addNameInput.setText(webView.getTitle());
		addSiteInput.setText(webView.getUrl());
		addBookmarkPopup.showAsDropDown(bookmarkButton);
	}

	@Override
	void showBookmarkOptions(BookMark bookMark) {
		selectedBookmark = bookMark;
		String[] items = { getString(R.string.ctx_menu_open_bkmk),
				getString(R.string.web_bookmark_edit),
				getString(R.string.ctx_menu_delete_bkmk) };
		new AlertDialog.Builder(this).setTitle(bookMark.getName())
				.setItems(items, this)
				.setNegativeButton(R.string.btn_cancel,
						new DismissPadWebClickListener(this)).create().show();
	}

	private void showEditBookmarkDialog() {
		int height = (int) getResources().getDimension(
				R.dimen.web_dialog_edit_text_height);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		editNameInput = new EditText(this);
		editNameInput.setSingleLine(true);
		editNameInput.setHint(R.string.web_bookmark_name);
		editNameInput.setText(selectedBookmark.getName());
		layout.addView(editNameInput, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height));
		editSiteInput = new EditText(this);
		editSiteInput.setSingleLine(true);
		editSiteInput.setHint(R.string.web_bookmark_site);
		editSiteInput.setText(selectedBookmark.getSite());
		layout.addView(editSiteInput, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height));

		new AlertDialogHelper.AlertDialogBuilder(this)
				.setTitle(R.string.dlg_title_edit_bkmk).setView(layout)
				.setPositiveButton(R.string.save_bookmark,
						new BookmarkEditListener(this))
				.setNegativeButton(R.string.btn_cancel,
						new PadWebCancelListener(this)).create().show();
	}

	private void showNoNetworkDialog() {
		new AlertDialogHelper.AlertDialogBuilder(this)
				.setTitle(R.string.dialog_network_not_available)
				.setMessage(R.string.dialog_no_network_info)
				.setPositiveButton(R.string.btn_refresh,
						new PadWebConfirmListener(this))
				.setNegativeButton(R.string.btn_cancel,
						new PadWebDismissListener(this)).create().show();
	}

	@Override
	VipLoginBroadcastReceiver newLoginReceiver() {
		return new VipLoginStateReceiver(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.web_background_scrollView:
			showNoNetworkDialog();
			break;
		case R.id.btn_set_homepage:
			bookmarkPopup.dismiss();
			setHomePage(webView.getUrl());
			break;
		case R.id.btn_set_default_homepage:
			bookmarkPopup.dismiss();
			Toast.makeText(this, setDefaultHomePage() ? R.string.set_default_homepage_success
					: R.string.set_default_homepage_failure, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	// items of the bookmark options dialog: open, edit, delete
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		switch (which) {
		case 0:
			bookmarkPopup.dismiss();
			playBookMark(selectedBookmark);
			break;
		case 1:
			showEditBookmarkDialog();
			break;
		case 2:
			removeBookMark(selectedBookmark);
			break;
		}
	}
}
