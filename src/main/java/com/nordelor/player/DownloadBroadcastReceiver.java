/*
 * Forwards every broadcast it receives to the owning PadDownloadActivityNew's handleBroadcast,
 * keeping a reference to that activity for its whole lifetime.
 */
package com.nordelor.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadBroadcastReceiver extends BroadcastReceiver{
	final PadDownloadActivityNew activity;
	DownloadBroadcastReceiver(PadDownloadActivityNew activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		activity.handleBroadcast(intent);
	}
}
