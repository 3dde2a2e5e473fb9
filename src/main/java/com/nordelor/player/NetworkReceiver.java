package com.nordelor.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordelor.player.util.Log;

/**
 * Registered for CONNECTIVITY_CHANGE; any broadcast it receives makes the task screen read the
 * Wi-Fi state again.
 */
class NetworkReceiver extends BroadcastReceiver {
	final PadDownloadTaskActivity activity;

	NetworkReceiver(PadDownloadTaskActivity pPadDownloadTaskActivity) {
		activity = pPadDownloadTaskActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("PadDownloadTaskActivity", "Network changed: " + intent.getAction());
		activity.updateWifiState();
	}
}
