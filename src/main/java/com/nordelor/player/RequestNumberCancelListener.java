/*
 * Cancel handler that only dismisses the dialog; the activity reference is stored but not read.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class RequestNumberCancelListener implements DialogInterface.OnClickListener {

	final PadWebAbstractActivity activity;

	RequestNumberCancelListener(PadWebAbstractActivity pPadWebAbstractActivity) {
		activity = pPadWebAbstractActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
