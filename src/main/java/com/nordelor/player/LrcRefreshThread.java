/*
 * Thread that refreshes lyrics through the service's player every 250 ms. It stops when
 * CanRefreshTime turns false, when CurrIndex differs from its starting value, or when the thread
 * is interrupted.
 */
package com.nordelor.player;

import com.nordelor.player.util.Common;
import com.nordelor.player.util.Log;

class LrcRefreshThread extends Thread {

	final PadPlayerService service;

	LrcRefreshThread(PadPlayerService pPadPlayerService) {
		service = pPadPlayerService;
	}

	@Override
	public void run() {
		// 定时刷新LRC
		int contextIndex = service.CurrIndex;
		while (service.CanRefreshTime) {
			try {
				if (contextIndex != service.CurrIndex)
					break;
				service.mMusicPlayer.getLrcService().refreshLRC();
				// Sleeping inside the try means an interrupt here exits through the
				// InterruptedException catch.
				Thread.sleep(250);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
				break;
			} catch (Exception ex) {
				if (ex.getMessage() != null)
					Log.w(Common.LOGCAT_TAG, ex.getMessage());
				else
					ex.printStackTrace();
				// A failed refresh skips the sleep above, so the loop waits here to keep its 250
				// ms pace instead of spinning.
				try {
					Thread.sleep(250);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
	}
}
