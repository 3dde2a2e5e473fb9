/*
 * TimerTask that asks the activity for P2P state through requestP2pState each time the Timer fires
 * it.
 */
package com.nordelor.player;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
    final PadDownloadActivityNew activity;

    RefreshTask(PadDownloadActivityNew padDownloadActivityNew) {
        this.activity = padDownloadActivityNew;
    }

    @Override
    public void run() {
        activity.requestP2pState();
    }
}
