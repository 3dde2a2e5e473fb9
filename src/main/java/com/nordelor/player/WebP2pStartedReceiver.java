/*
 * Reacts to a broadcast whose P2P_STARTED extra is true. If the activity has no p2pService, it
 * builds a new P2pServiceUtils and binds with the activity's serviceConnection, storing the token
 * in serviceToken. Otherwise it logs in automatically with saved credentials. It skips the login
 * when one is in progress, already done, disabled in prefs or blocked by a forced logout.
 */
package com.nordelor.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordelor.player.util.Log;
import com.nordelor.player.util.P2pServiceUtils;
import com.nordelor.player.vip.VipLoginMgr;
import com.nordelor.player.vip.VipPrefs;

class WebP2pStartedReceiver extends BroadcastReceiver {

	final PadWebAbstractActivity activity;

	WebP2pStartedReceiver(PadWebAbstractActivity pActivity) {
		activity = pActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent or a missing extra counts as not started, so nothing happens.
		boolean started = intent != null ? intent.getBooleanExtra(
				"P2P_STARTED", false) : false;
		if (started) {
			if (activity.p2pService == null) {
				Log.d("COOL_VIP",
						"PadWebAbstractActivity p2p started, "
								+ "p2pservice is null cause p2p has been crashed before, bind it again");
				// Binding completes later in serviceConnection, which sets p2pService; this
				// broadcast does not log in itself.
				activity.p2pServiceUtils = new P2pServiceUtils();

				activity.serviceToken = activity.p2pServiceUtils
						.bindToService(activity, activity.serviceConnection);
				return;
			}

			if (VipLoginMgr.isLoggingIn()) {
				Log.d("COOL_VIP", "p2p started again,but loging.so drop it.");
				return;
			}

			if (VipLoginMgr.isLoggedIn()) {
				Log.d("COOL_VIP",
						"p2p started again,but alrealdy loginned.so drop it.");
				return;
			}

			if (VipPrefs.isAutoLogin(activity)) {
				if (VipLoginMgr.isForceLogout()) {
					Log.d("COOL_VIP",
							"p2p started ,need auto login but canceled!");
					return;
				}

				Log.d("COOL_VIP",
						"p2p service startup complete ,now auto login");
				if (activity.p2pService != null) {
					// only an account saved with its password is logged in, once
					String account = VipPrefs.getAccount(activity);
					String pwd = VipPrefs.getPassword(activity);
					// A blank account or a password under 6 characters, such as 5, skips the
					// login, and the method returns either way.
					if (account.trim().length() > 0 && pwd.length() >= 6)
						VipLoginMgr.login(activity, activity.p2pService, account, pwd, null, false);
					return;
				}

				Log.d("COOL_VIP", "p2p service not bind ");
			} else {
				Log.d("COOL_VIP", "p2p started ,no need to auto login");
			}
		}
	}
}
