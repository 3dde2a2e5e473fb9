/*
 * Timer check that sends message 513 to the owner's handler and clears menuShowing once the menu
 * is showing, nothing is seeking or touched, and over 5000 ms of uptime have passed since the last
 * touch.
 */
package com.nordelor.player.view;

import android.os.SystemClock;

import java.util.TimerTask;

class ControlHideTask extends TimerTask {
	final SingleHandPlayerView owner;

	ControlHideTask(SingleHandPlayerView owner) {
		super();
		this.owner = owner;
	}

	public void run() {
		if (this.owner.menuShowing && !this.owner.seeking
				&& !this.owner.playerMenu.touching && !this.owner.touching
				&& SystemClock.uptimeMillis() - this.owner.lastTouchTime > 5000) {
			this.owner.handler.sendEmptyMessage(513);
			this.owner.menuShowing = false;
		}
	}
}
