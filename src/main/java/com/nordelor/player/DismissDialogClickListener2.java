package com.nordelor.player;

import android.content.DialogInterface;

/**
 * Any button only closes the dialog.
 */
class DismissDialogClickListener2 implements DialogInterface.OnClickListener {

	final PadWebAbstractActivity activity;

	DismissDialogClickListener2(PadWebAbstractActivity pPadWebAbstractActivity) {
		activity = pPadWebAbstractActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
