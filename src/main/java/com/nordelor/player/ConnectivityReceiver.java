package com.nordelor.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordelor.player.util.Log;

/**
 * Registered for CONNECTIVITY_CHANGE; any broadcast it receives makes the download screen read the
 * Wi-Fi state again.
 */
class ConnectivityReceiver extends BroadcastReceiver {
	final PadDownloadActivityNew activity;

	ConnectivityReceiver(PadDownloadActivityNew pPadDownloadActivityNew) {
		activity = pPadDownloadActivityNew;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("PadDownloadActivityNew", "Connectivity changed: " + intent.getAction());
		activity.updateWifiState();
	}
}
