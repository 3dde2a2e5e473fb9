/*
 * Runnable that calls queryTaskUpdates(true) on whatever thread runs it. HideProgressTask passes
 * false instead.
 */
package com.nordelor.player;

class ShowProgressRunnable implements Runnable {

    final PadDownloadActivityNew activity;

    ShowProgressRunnable(PadDownloadActivityNew padDownloadActivityNew) {
        this.activity = padDownloadActivityNew;
    }

    @Override
    public void run() {
        activity.queryTaskUpdates(true);
    }
}
