package com.nordelor.player.view;

import android.os.SystemClock;

import java.util.TimerTask;

class BothHandsHideTask extends TimerTask {
	final BothHandsPlayerView owner;

	BothHandsHideTask(BothHandsPlayerView owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Same rule as ControlHideTask: once per showing, after 5000 ms without a touch and while no
	 * bar is being dragged, the hide goes through the handler.
	 */
	public void run() {
		if (this.owner.controlsVisible && !this.owner.bufferTracking
				&& !this.owner.seekTracking && !this.owner.touching
				&& SystemClock.uptimeMillis() - this.owner.lastTouchTime > 5000) {
			this.owner.handler.sendEmptyMessage(513);
			this.owner.controlsVisible = false;
		}
	}
}
