/*
 * Fallback check that starts the launch path if the activity has not started yet. When started is
 * true, it does nothing.
 */
package com.nordelor.player;

import com.nordelor.player.util.Log;

import java.util.TimerTask;

class StartErrorCheckTask extends TimerTask {

    final PlayerAdapterActivity activity;

    StartErrorCheckTask(PlayerAdapterActivity playerAdapterActivity) {
        this.activity = playerAdapterActivity;
    }

    @Override
    public void run() {
        if (!this.activity.started) {
            Log.i("QPlayerAdapter","mCheckStartErrorTimer run called !");
            // Timer.cancel discards any tasks still scheduled on splashTimer, so they cannot run
            // after this call.
            if (this.activity.splashTimer != null){
                this.activity.splashTimer.cancel();
            }
            this.activity.handleLaunchIntent();
        }
    }
}
