/*
 * Watches media mount broadcasts for PadLocalFileActivityNew. On mount it calls scanSdCard(true).
 * On unmount it sets the exit flag on the activity's SD card listener, if one exists, and stops it
 * watching. Other actions are only logged.
 */
package com.nordelor.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordelor.player.util.Log;

/**
 * SD卡广播接收器
 */
class NewMediaMountReceiver extends BroadcastReceiver{

	final PadLocalFileActivityNew activity;

	NewMediaMountReceiver(PadLocalFileActivityNew activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("PadLocalFileActivityNew", "[BroadcastReceiver]->onReceive: " + intent.getAction());
		// getAction must return non-null, because equals is called on it.
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			Log.i("PadLocalFileActivityNew", "[BroadcastReceiver]->ACTION_MEDIA_MOUNTED");
			activity.scanSdCard(true);
		} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			Log.i("PadLocalFileActivityNew", "[BroadcastReceiver]->ACTION_MEDIA_UNMOUNTED");
			//SD card remove, exit sdcard listener
			if(activity.sdCardListener != null) {
				Log.i("PadLocalFileActivityNew", "[BroadcastReceiver]->Exit SD Listener");
				// The exit flag is set before stopWatching is called.
				activity.sdCardListener.setExitFlag(true);
				activity.sdCardListener.stopWatching();
			}
		}
	}
}
