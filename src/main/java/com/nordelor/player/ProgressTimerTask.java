/*
 * TimerTask that calls handleLaunchIntent on the Timer's own thread, not the UI thread, each time
 * it fires.
 */
package com.nordelor.player;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
    final PlayerAdapterActivity activity;

    ProgressTimerTask(PlayerAdapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handleLaunchIntent();
    }
}
