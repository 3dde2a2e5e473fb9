/*
 * Turns offline and forced-logout broadcasts into two abstract callbacks.
 */
package com.nordelor.player.vip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class VipStatusChangedBroadcastReceiver extends
		BroadcastReceiver {

	public abstract void onForceLogout();

	public abstract void onOffline();

	@Override
	public void onReceive(Context context, Intent intent) {
		// The two checks are separate ifs, but one action can match only one of them, so each
		// broadcast triggers at most one callback.
		if (intent.getAction().equals("com.nordelor.player.vip.offline")) {
			onOffline();
		}
		if (intent.getAction().equals("com.nordelor.player.vip.force_logout")){
			onForceLogout();
		}
		
	}

}
