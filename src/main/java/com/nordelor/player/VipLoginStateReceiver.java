/*
 * Forwards login broadcasts to the activity. A change to logged-in passes true to
 * updateLoginState, a change to logged-out is ignored here, and onLogout passes false.
 */
package com.nordelor.player;

import com.nordelor.player.vip.VipLoginBroadcastReceiver;

class VipLoginStateReceiver extends VipLoginBroadcastReceiver {

	final PadWebActivityForPad activity;

	VipLoginStateReceiver(PadWebActivityForPad pPadWebActivityForPad) {
		activity = pPadWebActivityForPad;
	}

	@Override
	public void onLoginStateChanged(boolean isLoggedIn) {
		if (isLoggedIn) {
			activity.updateLoginState(isLoggedIn);
		}
	}

	@Override
	public void onLogout() {
		activity.updateLoginState(false);
	}
}
