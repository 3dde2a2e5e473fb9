/*
 * Dismisses the dialog and does nothing else, matching PadWebCancelListener. Its two fields point
 * to the same activity.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class PadWebDismissListener implements android.content.DialogInterface.OnClickListener {
	final PadWebActivityForPad padActivity;
	final PadWebActivityForPad activity;

	PadWebDismissListener(PadWebActivityForPad padActivity) {
		this.padActivity = padActivity;
		this.activity = padActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
