/*
 * Reacts to the P2P task started broadcast by copying its P2P_STARTED flag into the activity. When
 * connected, it refreshes the task list after a delay. If a refresh was pending, it first starts
 * CoolService and swaps the service binding, unbinding the old token before binding anew and
 * logging when the new bind returns null.
 */
package com.nordelor.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordelor.player.util.CoolService;
import com.nordelor.player.util.Log;

class P2pStateReceiver extends BroadcastReceiver{
	final PadDownloadActivityNew activity;
	P2pStateReceiver(PadDownloadActivityNew activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("COOLPLAYER.STOP_P2P_TASK_STARTED_ACTION")) {
			activity.p2pConnected = intent.getBooleanExtra("P2P_STARTED", false);
			if (activity.p2pConnected) {
				if (activity.pendingRefresh) {
					activity.startService(new Intent(activity, CoolService.class));
					activity.p2pServiceUtils.unbindFromService(activity.serviceToken);
					activity.serviceToken = activity.p2pServiceUtils.bindToService(activity,
							activity.p2pConnection);
					if (activity.serviceToken == null) {
						Log.i("PadDownloadActivityNew", "bindToService failed!");
					}
				}
				activity.refreshTasksDelayed();
			}
		}
	}
}
