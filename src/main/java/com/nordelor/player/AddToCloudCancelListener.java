/*
 * Cancels the activity's pending cloud task when a dialog is cancelled, then clears the field so a
 * later cancel finds null and does nothing.
 */
package com.nordelor.player;

import android.content.DialogInterface;

import com.nordelor.player.util.Log;

class AddToCloudCancelListener implements android.content.DialogInterface.OnCancelListener {
	final PadDownloadActivityNew activity;

	AddToCloudCancelListener(PadDownloadActivityNew activityNew) {
		this.activity = activityNew;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d("COOL_VIP", "cancel add to cloud");
		if (this.activity.cloudTask != null) {
			this.activity.cloudTask.cancel(true);
			this.activity.cloudTask = null;
		}
	}
}
