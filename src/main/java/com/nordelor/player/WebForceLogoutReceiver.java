/*
 * Handles VIP status broadcasts for the activity. A forced logout shows a toast only while the app
 * is in the foreground, then logs out with true. Going offline logs out with false and at once
 * logs in again from saved credentials through the same p2pService.
 */
package com.nordelor.player;

import android.widget.Toast;

import com.nordelor.player.util.Log;
import com.nordelor.player.vip.VipLoginMgr;
import com.nordelor.player.vip.VipStatusChangedBroadcastReceiver;
import com.nordelor.player.vip.crypto.NetworkUtils;

class WebForceLogoutReceiver extends VipStatusChangedBroadcastReceiver {

	final PadWebAbstractActivity activity;

	WebForceLogoutReceiver(PadWebAbstractActivity pPadWebAbstractActivity) {
		activity = pPadWebAbstractActivity;
	}

	@Override
	public void onForceLogout() {
		Log.d("COOL_VIP", "received force logout bd,logout");
		if (NetworkUtils.isForeground(activity)) {
			Toast.makeText(activity, R.string.player_vip_force_logout,
					Toast.LENGTH_SHORT).show();
		}

		VipLoginMgr.logout(activity,
				activity.p2pService, true);
	}

	@Override
	public void onOffline() {
		Log.d("COOL_VIP", "received offline bd,relogin");
		VipLoginMgr.logout(activity,
				activity.p2pService, false);
		VipLoginMgr.loginWithSaved(activity, activity.p2pService, true);
	}
}
