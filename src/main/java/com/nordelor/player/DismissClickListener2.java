package com.nordelor.player;

import android.content.DialogInterface;

/**
 * Any button only closes the dialog.
 */
class DismissClickListener2 implements DialogInterface.OnClickListener {

	final PadWebAbstractActivity activity;

	DismissClickListener2(PadWebAbstractActivity pPadWebAbstractActivity) {
		activity = pPadWebAbstractActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int posotion) {
		dialog.dismiss();
	}
}
