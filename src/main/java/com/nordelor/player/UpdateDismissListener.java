/*
 * Whenever the dialog is dismissed, the activity first re-checks the network, then a new
 * CoolUpdateManager for that activity runs updateAPK.
 */
package com.nordelor.player;

import android.content.DialogInterface;

import com.nordelor.player.util.CoolUpdateManager;

class UpdateDismissListener implements DialogInterface.OnDismissListener {

	final PadWebAbstractActivity activity;

	UpdateDismissListener(PadWebAbstractActivity pPadWebAbstractActivity) {
		activity = pPadWebAbstractActivity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.checkNetwork();
		CoolUpdateManager coolUpdateManager = new CoolUpdateManager(
				activity);
		coolUpdateManager.updateAPK();
	}
}
