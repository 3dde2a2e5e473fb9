/*
 * Forwards login broadcasts to PadWebActivityForPhone. Only manual login changes call
 * updateLoginState(true), other changes are ignored, and every logout calls
 * updateLoginState(false).
 */
package com.nordelor.player;

import com.nordelor.player.vip.VipLoginBroadcastReceiver;

class PadWebLoginReceiver extends VipLoginBroadcastReceiver {
	final PadWebActivityForPhone activity;

	PadWebLoginReceiver(PadWebActivityForPhone webActivityForPhone) {
		this.activity = webActivityForPhone;
	}

	@Override
	public void onLoginStateChanged(boolean isManual) {
		if (isManual) {
			this.activity.updateLoginState(isManual);
		}
	}

	@Override
	public void onLogout() {
		this.activity.updateLoginState(false);
	}
}
