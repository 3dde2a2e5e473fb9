/*
 * Dialog button handler that cancels the dialog whose button was pressed, whatever button index it
 * is given.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

	final PadLocalFileActivityNew activity;

	CancelDialogListener(PadLocalFileActivityNew activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
