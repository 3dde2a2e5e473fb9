/*
 * Dialog button handler that closes the dialog and then calls clearCacheServers; the clicked
 * position is not used.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class ReloadClickListener implements DialogInterface.OnClickListener {

	final PadWebAbstractActivity activity;

	ReloadClickListener(PadWebAbstractActivity pPadWebAbstractActivity) {
		activity = pPadWebAbstractActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int posotion) {
		dialog.dismiss();
		activity.clearCacheServers();
	}
}
