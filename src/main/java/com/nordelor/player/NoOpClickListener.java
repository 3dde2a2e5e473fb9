/*
 * Dialog button handler with an empty onClick, so closing is left to the dialog itself.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

	final PadWebAbstractActivity activity;

	NoOpClickListener(PadWebAbstractActivity pPadWebAbstractActivity) {
		activity = pPadWebAbstractActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int posotion) {
	}
}
