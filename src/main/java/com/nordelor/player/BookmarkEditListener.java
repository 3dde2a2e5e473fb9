/*
 * Applies the edit dialog's name and site fields to the selected bookmark and saves it through
 * updateBookMark. If saving fails, the object is rolled back to its old values.
 */
package com.nordelor.player;

import android.content.DialogInterface;
import android.widget.Toast;

class BookmarkEditListener implements android.content.DialogInterface.OnClickListener {
    final PadWebActivityForPad padActivity;
    final PadWebActivityForPad activity;

    BookmarkEditListener(PadWebActivityForPad padActivity) {
        this.padActivity = padActivity;
        this.activity = padActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean ret;
        // The old values are kept before the object is changed in place, so a failed save can
        // restore them.
        String name = this.padActivity.selectedBookmark.getName();
        String site = this.padActivity.selectedBookmark.getSite();

        this.padActivity.selectedBookmark.setName(this.padActivity.editNameInput.getText().toString());
        this.padActivity.selectedBookmark.setSite(this.padActivity.editSiteInput.getText().toString());
        ret = this.padActivity.updateBookMark(this.padActivity.selectedBookmark);

        int textId = (ret ? R.string.edit_bookmark_ok : R.string.edit_bookmark_failed);

        // On success the adapter is told to redraw. On failure the bookmark gets back its name and
        // site from before the edit.
        if (ret) {
            this.padActivity.getBookMarkAdapter().notifyDataSetChanged();
        } else {
            this.padActivity.selectedBookmark.setName(name);
            this.padActivity.selectedBookmark.setSite(site);
        }

        Toast.makeText(this.padActivity, textId, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
