/*
 * Receiver that passes only broadcasts with the COOLPLAYER.STOP_P2P_TASK_STARTED_ACTION action to
 * the activity's handleStopP2pTaskIntent and ignores every other action.
 */
package com.nordelor.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StopP2pStartedReceiver extends BroadcastReceiver {
	final PadDownloadTaskActivity activity;

	StopP2pStartedReceiver( final PadDownloadTaskActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("COOLPLAYER.STOP_P2P_TASK_STARTED_ACTION")) {
			
			activity.handleStopP2pTaskIntent(intent);
		}
	}
}
