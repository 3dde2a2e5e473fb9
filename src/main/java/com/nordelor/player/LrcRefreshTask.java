/*
 * Background thread that calls refreshLRC on the service's player every 250 ms. It runs while
 * CanRefreshTime stays true and CurrIndex still equals the value read at start, so a track change
 * ends it.
 */
package com.nordelor.player;

import com.nordelor.player.util.Common;
import com.nordelor.player.util.Log;

class LrcRefreshTask extends Thread {

	final PadPlayerService service;

	LrcRefreshTask(PadPlayerService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// 定时刷新LRC
		int contextIndex = service.CurrIndex;
		while (service.CanRefreshTime) {
			try {
				// Checked on every pass because CurrIndex can change while this thread sleeps.
				if (contextIndex != service.CurrIndex) {
					break;
				}
				service.mMusicPlayer.getLrcService().refreshLRC();
			} catch (Exception ex) {
				// Any exception from the refresh is logged and the loop keeps
				// running.
				if (ex.getMessage() != null) {
					Log.w(Common.LOGCAT_TAG, ex.getMessage());
				} else {
					ex.printStackTrace();
				}
			}
			// The sleep sits outside the refresh try, so a failed refresh still waits 250 ms; an
			// interrupt restores the flag and exits.
			try {
				Thread.sleep(250);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				break;
			}
		}
	}
}
