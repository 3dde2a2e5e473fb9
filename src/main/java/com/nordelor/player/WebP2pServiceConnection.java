/*
 * Keeps activity.p2pService in step with the P2P service binding. On connect it stores the
 * interface. If a login had been verified and no forced logout is pending, it logs in again with
 * the saved account and password.
 */
package com.nordelor.player;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nordelor.player.util.IP2pService;
import com.nordelor.player.util.Log;
import com.nordelor.player.vip.VipLoginMgr;
import com.nordelor.player.vip.VipPrefs;

class WebP2pServiceConnection implements ServiceConnection {

	final PadWebAbstractActivity activity;

	WebP2pServiceConnection(PadWebAbstractActivity pPadWebAbstractActivity) {
		activity = pPadWebAbstractActivity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.p2pService = IP2pService.Stub.asInterface(service);
		// Without an earlier verified login, the connection only stores the interface and logs.
		if (VipLoginMgr.isLoginVerified()) {
			Log.d("COOL_VIP",
					"p2p started again,and already logined before p2p creashed , so login.");
			if (VipLoginMgr.isForceLogout()) {
				Log.d("COOL_VIP",
						"p2p started ,need auto login but canceled!");
				return;
			}

			String account = VipPrefs.getAccount(activity
					.getApplicationContext());
			String pwd = VipPrefs
					.getPassword(activity.getApplicationContext());

			// Saved credentials need a non-blank account and a password of at least 6 characters;
			// a 5-character password, for example, is only logged and no login starts.
			if ((account == null) || (pwd == null)
					|| account.trim().equals("")
					|| (pwd.length() < 6)) {
				Log.d("COOL_VIP",
						"wrong uid or pwd uid:" + account);
				return;
			}

			VipLoginMgr.login(activity,
					activity.p2pService, account, pwd, null, true);
		} else {
			Log.d("COOL_VIP", "p2p started ,not logined before creashed");
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing p2pService makes WebP2pStartedReceiver rebind on the next start broadcast. The
		// user is also forced out.
		activity.p2pService = null;
		VipLoginMgr.forceLogout(activity);
	}
}
