/*
 * Shows or hides the player's NPlus control from a peer state extra. A detach hides it, and an
 * attach shows it unless the activity is audio-only. Any other value, including a missing extra,
 * leaves the control unchanged.
 */
package com.nordelor.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PeerStateReceiver extends BroadcastReceiver {
    final PadPlayerActivityNew activity;

    PeerStateReceiver(PadPlayerActivityNew ppan) {
        super();
        activity = ppan;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getStringExtra("COOL_NSCREEN_EXTRA_PEER_STATE");

        if ("PEER_DETACH".equals(s)) {
            activity.playerView.setIsShowNPlus(false);
        }
        if ("PEER_ATTACH".equals(s)) {
            if (activity.audioOnly) {
                activity.playerView.setIsShowNPlus(false);
            } else {
                activity.playerView.setIsShowNPlus(true);
            }
        }
    }

}
