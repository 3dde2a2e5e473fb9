/*
 * When the current URL is a local P2P stream and waitp2p is set, clears the flag, sends 701 to the
 * player and sleeps 13 seconds. It then binds to the P2P service and stores the token in the
 * service's mTempToken. PlayUrlServiceConnection reads this task's URL and helper, and later
 * unbinds that token.
 */
package com.nordelor.player;

import com.nordelor.player.util.Log;
import com.nordelor.player.util.P2pServiceUtils;

class P2pBindTask implements Runnable {

	final P2pServiceUtils p2pUtils;
	final String playUrl;

	final PadPlayerService service;

	P2pBindTask(PadPlayerService pPadPlayerService) {
		service = pPadPlayerService;
		p2pUtils = new P2pServiceUtils();
		// Captured once, so the connection checks this URL even if currentPlayUrl changes later.
		playUrl = service.currentPlayUrl;
	}

	@Override
	public void run() {
		// Uses the live currentPlayUrl; waitp2p is static and is cleared before waiting, so later
		// runs skip the wait while it stays false.
		if (service.currentPlayUrl.toLowerCase().startsWith(
				"http://127.0.0.1:18688/")
				&& PadPlayerService.waitp2p) {
			PadPlayerService.waitp2p = false;
			try {
				service.sendMessageToPlayer(701, new Object[0]);
				Thread.sleep(13000);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}

		service.mTempToken = p2pUtils.bindToService(service.mContext,
				new PlayUrlServiceConnection(this));
		if (service.mTempToken == null)
			Log.i("PadPlayerService", "bindToService failed!");
	}
}
