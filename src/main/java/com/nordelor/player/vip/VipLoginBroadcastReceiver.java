/*
 * Sends login-state and logout broadcasts to two abstract callbacks that subclasses implement.
 */
package com.nordelor.player.vip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordelor.player.util.Log;

public abstract class VipLoginBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("com.nordelor.player.vip.login")) {
			// A missing state extra counts as false, so the callback reports logged out.
			boolean login = intent.getBooleanExtra("state", false);
			Log.d("COOL_VIP","received login broadcast : "+login+" tid:"+Thread.currentThread().getId());
			if (login) {
				onLoginStateChanged(true);
			} else {
				onLoginStateChanged(false);
			}
		} else if (intent.getAction().equals("com.nordelor.player.vip.logout")) {
			// Broadcasts with any other action are ignored.
			onLogout();
		}
	}

	public abstract void onLoginStateChanged(boolean login);

	public abstract void onLogout();

}
