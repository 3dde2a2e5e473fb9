/*
 * Sends player message 8 with an empty argument array, then marks the activity as not playing and
 * sets the player view's status to 258, in that order.
 */
package com.nordelor.player;

class PlaybackStopRunnable implements Runnable {
    final PadPlayerActivityNew activity;
    final PadPlayerActivityNew activityCopy;

    PlaybackStopRunnable(PadPlayerActivityNew ppan) {
        super();
        activity = ppan;
        activityCopy = ppan;
    }

    @Override
    public void run() {
        activity.sendPlayerMessage(8, new Object[0]);
        activity.isPlaying = false;
        activity.playerView.setPlayStatus(258);
    }
}
