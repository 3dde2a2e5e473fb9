/*
 * Waits two seconds, starts CoolService, then drops the old binding and binds again, storing the
 * new token on the activity.
 */
package com.nordelor.player;

import android.content.Intent;

import com.nordelor.player.util.CoolService;
import com.nordelor.player.util.Log;

class DelayedBindRunnable implements Runnable {
    final PadDownloadActivityNew activity;
    final long delayMillis;

    DelayedBindRunnable(PadDownloadActivityNew padDownloadActivityNew) {
        this.activity = padDownloadActivityNew;
        this.delayMillis = 2000L;
    }

    @Override
    public void run() {
        // The sleep blocks its thread, so this must run off the UI thread. An interrupt only
        // prints the trace, and the work then goes on at once.
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.activity.startService(new Intent(this.activity, CoolService.class));
        this.activity.p2pServiceUtils.unbindFromService(this.activity.serviceToken);
        this.activity.serviceToken = this.activity.p2pServiceUtils.bindToService(this.activity, this.activity.p2pConnection);
        // A null token means bindToService failed. It is only logged, and there is no retry.
        if (this.activity.serviceToken == null) {
            Log.i("PadDownloadActivityNew", "bindToService failed!");
        }
    }
}
