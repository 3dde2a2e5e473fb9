/*
 * Handles the SD_CARD_REFRESH_MEDIA broadcast for PadLocalFileActivity. When the activity's data
 * is already ready, it posts message 21 to the UI handler. Either way it then calls markReady.
 */
package com.nordelor.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordelor.player.util.Log;

/**
 * SD卡刷新通知广播接收器
 */
class SdCardRefreshReceiver extends BroadcastReceiver{

	final PadLocalFileActivity activity;

	SdCardRefreshReceiver(PadLocalFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("PadLocalFileActivity", "[BroadcastReceiver]->onReceive");
		String action = intent.getAction();
		if (action.equals("SD_CARD_REFRESH_MEDIA")) {
			Log.i("PadLocalFileActivity", "[BroadcastReceiver]->SD_CARD_LISTENER");
			// The readiness check comes before markReady, so a broadcast that arrives before the
			// data is ready only marks readiness and posts nothing.
			if (activity.dataReady) {
				activity.uiHandler.sendEmptyMessage(21);
			}
			activity.markReady();
		}
	}
	
}
