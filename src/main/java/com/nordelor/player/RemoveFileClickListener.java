/*
 * Confirm-button listener for a removal dialog. It logs the start, tells the activity's adapter
 * that its data changed so the list redraws, and closes the dialog.
 */
package com.nordelor.player;

import android.content.DialogInterface;

import com.nordelor.player.util.Log;

class RemoveFileClickListener implements DialogInterface.OnClickListener {
	final PadDownloadTaskActivity owner;
	final PadDownloadTaskActivity activity;

	RemoveFileClickListener( final PadDownloadTaskActivity activity) {
		owner = activity;
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		Log.i("PadDownloadTaskActivity", "Begin remove file");

		owner.adapter.notifyDataSetChanged();
		dialog.dismiss();
	}

}
