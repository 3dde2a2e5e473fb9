/*
 * Runnable that waits 200 ms, starts the P2P service and then replaces the activity's binding with
 * a fresh one through serviceUtils.
 */
package com.nordelor.player;

import android.content.Intent;

import com.nordelor.player.util.CoolService;
import com.nordelor.player.util.Log;

class ServiceRebinder implements Runnable {
	final PadDownloadTaskActivity owner;
	final PadDownloadTaskActivity activity;
	final long rebindDelay;

	ServiceRebinder( final PadDownloadTaskActivity activity) {
		owner = activity;
		this.activity = activity;
		rebindDelay = 200;
	}

	public void run() {
		try {
			Thread.sleep(rebindDelay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		owner.startService(new Intent(owner, CoolService.class));
		// The old token is released before binding again. A null new token means the bind failed,
		// and this is only logged.
		owner.serviceUtils.unbindFromService(owner.serviceToken);
		owner.serviceToken = owner.serviceUtils.bindToService(owner,owner.p2pConnection);
		if (owner.serviceToken == null) {
			Log.i("PadDownloadTaskActivity", "bindToService failed!");
		}
	}
}
