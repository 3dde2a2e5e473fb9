/*
 * Confirm button handler that closes the dialog first and then passes the activity's selected
 * history items to its deleteItems method.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class DeleteHistoryConfirmListener implements DialogInterface.OnClickListener {

	final PadLocalFileActivity activity;

	DeleteHistoryConfirmListener(PadLocalFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.deleteItems(activity.selectedHistoryItems);
	}

}
