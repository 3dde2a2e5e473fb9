package com.nordelor.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pauses video when the screen turns off; onResume starts it again. Audio keeps playing.
 */
class ScreenStateReceiver extends BroadcastReceiver {
    final PadPlayerActivityNew activity;

    ScreenStateReceiver(PadPlayerActivityNew ppan) {
        super();
        activity = ppan;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            if (!activity.audioOnly && activity.isPlaying) {
                activity.onSeekTo(258);
                activity.playerView.setPlayStatus(258);
            }
        }
    }
}
