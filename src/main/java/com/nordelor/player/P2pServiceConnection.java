/*
 * Tracks the binding to the P2P service for the download task activity and shares state with it
 * through p2pService, p2pStarted and needRebind. A disconnect unbinds, stops the service, clears
 * that state, forces a VIP logout and starts a delayed restart thread. The next connection then
 * stores the new interface and refreshes the screen.
 */
package com.nordelor.player;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nordelor.player.util.CoolService;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.IP2pService;
import com.nordelor.player.util.Log;
import com.nordelor.player.vip.VipLoginMgr;

class P2pServiceConnection implements ServiceConnection {
	final PadDownloadTaskActivity activity;

	P2pServiceConnection(final PadDownloadTaskActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.p2pService = IP2pService.Stub.asInterface(service);

		// needRebind is set only by a disconnect, so a first connection skips this step. Message 7
		// shows the querying tip and message 6 runs updateWhenServiceAvailable.
		if (activity.needRebind) {
			activity.handler.sendEmptyMessage(7);
			activity.handler.sendEmptyMessage(6);
		}

		activity.needRebind = false;
		Log.i("PadDownloadTaskActivity",
				"PadDownloadTaskActivity ServiceConnection -> onServiceConnected");

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.e("PadDownloadTaskActivity",
				"PadDownloadTaskActivity ServiceConnection -> onServiceDisconnected, the "
						+ "P2P service is crashed or has been killed!!!!!!! CoolTools.checkSDPath() = "
						+ CoolTools.checkSDPath() + "  stop p2p service ...");
		activity.serviceUtils.unbindFromService(activity.serviceToken);
		activity.stopService(new Intent(activity, CoolService.class));

		activity.handler.sendEmptyMessage(8);
		activity.p2pService = null;
		activity.p2pStarted = false;
		activity.needRebind = true;

		Log.e("PadDownloadTaskActivity",
				"PadDownloadTaskActivity ServiceConnection -> onServiceDisconnected, stop p2p service over !!!!");
		VipLoginMgr.forceLogout(activity);

		new Thread(new P2pRestartRunnable(this)).start();
	}
}
