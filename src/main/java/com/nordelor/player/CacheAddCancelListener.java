/*
 * Dialog button handler that only dismisses its dialog; the stored activity is never read here.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class CacheAddCancelListener implements DialogInterface.OnClickListener {

	final PadWebAbstractActivity activity;

	CacheAddCancelListener(PadWebAbstractActivity pPadWebAbstractActivity) {
		activity = pPadWebAbstractActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int posotion) {
		dialog.dismiss();
	}
}
