/*
 * Closes the dialog it is attached to; the PadWebActivity reference is stored but never read.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class DismissPadClickListener implements DialogInterface.OnClickListener {

	final PadWebActivity activity;

	DismissPadClickListener(PadWebActivity pPadWebActivity) {
		activity = pPadWebActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int posotion) {
		dialog.dismiss();
	}
}
