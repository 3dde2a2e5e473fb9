/*
 * Only dismisses the dialog. Both fields hold the same PadWebActivityForPad, and neither is read
 * on click.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class PadWebCancelListener implements android.content.DialogInterface.OnClickListener {
	final PadWebActivityForPad padActivity;
	final PadWebActivityForPad activity;

	PadWebCancelListener(PadWebActivityForPad padActivity) {
		this.padActivity = padActivity;
		this.activity = padActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
