/*
 * Runs the activity's checkNetwork and then dismisses the dialog, so the check starts while the
 * dialog is still on screen.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class PadWebConfirmListener implements android.content.DialogInterface.OnClickListener {
	final PadWebActivityForPad padActivity;
	final PadWebActivityForPad activity;

	PadWebConfirmListener(PadWebActivityForPad padActivity) {
		this.padActivity = padActivity;
		this.activity = padActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.padActivity.checkNetwork();

		dialog.dismiss();
	}
}
