/*
 * Timer task that broadcasts a request for the P2P state on each run, but only until the activity
 * marks P2P as started.
 */
package com.nordelor.player;

import android.content.Intent;

import com.nordelor.player.util.Log;

import java.util.TimerTask;

class P2pStateQueryTask extends TimerTask {
	final PadDownloadTaskActivity activity;
	P2pStateQueryTask( final PadDownloadTaskActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		if (!activity.p2pStarted) {
			Log.i("PadDownloadTaskActivity", "query P2pState ....");
			Intent intent = new Intent("COOLPLAYER.QUERY_P2P_STATE_ACTION");
			activity.sendBroadcast(intent);
		}

	}
}
