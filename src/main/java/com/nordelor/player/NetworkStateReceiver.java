/*
 * Broadcast receiver that logs each received action and asks the owning activity to re-check the
 * network; the actions it gets depend on where it is registered.
 */
package com.nordelor.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordelor.player.util.Log;

class NetworkStateReceiver extends BroadcastReceiver {
	final PadWebAbstractActivity activity;

	NetworkStateReceiver(PadWebAbstractActivity pPadWebAbstractActivity) {
		activity = pPadWebAbstractActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("PadWebAbstractActivity",
				(new StringBuilder()).append("Net work state action: ")
						.append(intent.getAction()).toString());
		activity.checkNetwork();
	}
}
