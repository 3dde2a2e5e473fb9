/*
 * Forwards every broadcast it receives to the activity's handleP2pBroadcastIntent. Any filtering
 * by action is left to how the receiver is registered and to that method.
 */
package com.nordelor.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class P2pBroadcastReceiver extends BroadcastReceiver {
	final PadDownloadTaskActivity activity;

	P2pBroadcastReceiver( final PadDownloadTaskActivity activity) {
		this.activity = activity;
	}
	public void onReceive(Context context, Intent intent) {
		activity.handleP2pBroadcastIntent(intent);
	}
}
