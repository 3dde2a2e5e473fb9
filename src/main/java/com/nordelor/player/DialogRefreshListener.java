/*
 * Confirm handler that dismisses the dialog first and then asks the activity to delete its
 * selected files.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class DialogRefreshListener implements DialogInterface.OnClickListener {

	final PadLocalFileActivity activity;

	DialogRefreshListener(PadLocalFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.deleteSelectedFiles();
	}

}
