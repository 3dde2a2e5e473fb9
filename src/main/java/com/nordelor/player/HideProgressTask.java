/*
 * TimerTask that runs queryTaskUpdates(false) on the Timer's background thread.
 * ShowProgressRunnable makes the same call with true.
 */
package com.nordelor.player;

import java.util.TimerTask;

class HideProgressTask extends TimerTask {
    final PadDownloadActivityNew activity;

    HideProgressTask(PadDownloadActivityNew padDownloadActivityNew) {
        this.activity = padDownloadActivityNew;
    }

    @Override
    public void run() {
        activity.queryTaskUpdates(false);
    }
}
