/*
 * Reacts to phone calls for the player. An outgoing call, or a ringing or off-hook state (call
 * states 1 and 2), calls onSeekTo(0x102) while the visible activity is playing. The return to idle
 * (state 0) calls onSeekTo(0x101) only if the activity is not playing and wasPlayingBeforeCall is
 * set, carrying that memory between broadcasts.
 */
package com.nordelor.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

class PhoneStateReceiver extends BroadcastReceiver {
    final PadPlayerActivityNew activity;
    private boolean wasPlayingBeforeCall;

    PhoneStateReceiver(PadPlayerActivityNew ppan) {
        super();
        wasPlayingBeforeCall = false;
        activity = ppan;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Sampled before any onSeekTo call, so the stored flag reflects playback at the moment the
        // broadcast arrived.
        boolean flag = activity.isPlaying;
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            if (activity.isVisible() && activity.isPlaying)
                activity.onSeekTo(0x102);
            wasPlayingBeforeCall = flag;
            return;
        } else if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            switch (((TelephonyManager) context
                    .getSystemService("phone")).getCallState()) {
                case 0:
                    if (activity.isVisible() && !activity.isPlaying &&
                            wasPlayingBeforeCall) {
                        activity.onSeekTo(0x101);
                    }
                    wasPlayingBeforeCall = flag;
                    break;

                case 1:
                case 2:
                    if (activity.isVisible() && activity.isPlaying) {
                        activity.onSeekTo(0x102);
                    }
                    // OR-ing keeps true across ringing followed by off-hook, even if isPlaying is
                    // already false when the second broadcast arrives.
                    wasPlayingBeforeCall = wasPlayingBeforeCall || flag;
                    break;
            }
        }
    }

}
