/*
 * Watches media mount broadcasts for PadLocalFileActivity. On mount it refreshes
 * CoolTools.EXTERNAL_PATH and then starts an SD card scan. On unmount it sets the exit flag on the
 * activity's SD card listener, if one exists, and stops it watching. Other actions are only
 * logged.
 */
package com.nordelor.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.Log;

/**
 * SD卡广播接收器
 */
class MediaMountReceiver extends BroadcastReceiver{

	final PadLocalFileActivity activity;

	MediaMountReceiver(PadLocalFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("PadLocalFileActivity", "[BroadcastReceiver]->onReceive: " + intent.getAction());
		// getAction must return non-null, because equals is called on it.
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			Log.i("PadLocalFileActivity", "[BroadcastReceiver]->ACTION_MEDIA_MOUNTED");
			// The path is reread before the scan starts, so the scan sees the location as it is
			// after the mount.
			CoolTools.EXTERNAL_PATH = CoolTools.getExternalPath();
			activity.startSdCardScan(true);
		} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			Log.i("PadLocalFileActivity", "[BroadcastReceiver]->ACTION_MEDIA_UNMOUNTED");
			//SD card remove, exit sdcard listener
			if(activity.sdCardListener != null) {
				Log.i("PadLocalFileActivity", "[BroadcastReceiver]->Exit SD Listener");
				// The exit flag is set before stopWatching is called.
				activity.sdCardListener.setExitFlag(true);
				activity.sdCardListener.stopWatching();
			}
		}
	}
}
