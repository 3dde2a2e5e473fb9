/*
 * Runs on its own thread after the P2P service disconnects. It waits, restarts CoolService if the
 * SD path check passes, and then broadcasts the player-started action.
 */
package com.nordelor.player;

import android.content.Intent;

import com.nordelor.player.util.CoolService;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.Log;

class P2pRestartRunnable implements Runnable {

	final P2pServiceConnection connection;
	P2pRestartRunnable( final P2pServiceConnection connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		try {
			// Waits 6000 ms before restarting; an interrupt ends the run without a restart.
			Thread.sleep(3000 * 2);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}
		if (CoolTools.checkSDPath()) {
			connection.activity.startService(new Intent(connection.activity, CoolService.class));
			try {
				// A further 3000 ms pause separates starting the service from sending the started
				// broadcast.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
			Intent started = new Intent(
					"COOLPLAYER.PLAYER_STARTED_ACTION");
			connection.activity.sendBroadcast(started);
		}
		Log.i("PadDownloadTaskActivity",
						"onServiceDisconnected ! p2p was crashed ! wait 6 second to start p2p service if sd card is available!");
	}
}
