/*
 * Confirm handler for deleting the given history records. It cancels the dialog, turns off item
 * deletion in the list view and shows an indeterminate, non-cancelable progress dialog. It then
 * starts a DeleteHistoryThread with this listener, the records and that progress dialog.
 */
package com.nordelor.player;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.List;

class DeleteHistoryDialogListener implements DialogInterface.OnClickListener {

	final PadLocalFileActivityNew activity;
	private final List songs;
	
	DeleteHistoryDialogListener(PadLocalFileActivityNew activity, List songs) {
		this.activity = activity;
		this.songs = songs;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.listView.setItemDeleteEnable(false);
		final ProgressDialog dialog1 = ProgressDialog.show(activity,
				activity.getString(R.string.text_delete_history),  
				activity.getString(R.string.text_delete_msg), true, false);  
		new DeleteHistoryThread(this, songs, dialog1).start();
	}

}
