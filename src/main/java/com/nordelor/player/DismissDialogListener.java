/*
 * Dialog button handler that dismisses the dialog whose button was pressed and does nothing else.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener{

	final PadLocalFileActivity activity;

	DismissDialogListener(PadLocalFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
