/*
 * Lets the login screen resume a login that was waiting for the P2P service to start: a broadcast
 * carrying P2P_STARTED true triggers attemptLogin. The broadcast is dropped if the user is already
 * logged in or the screen is not waiting. A missing extra reads as false and is ignored.
 */
package com.nordelor.player.vip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordelor.player.util.Log;

class P2pStartedReceiver extends BroadcastReceiver {

    public void onReceive(Context ctx, Intent intent) {
        boolean p2pStarted = intent.getBooleanExtra("P2P_STARTED", false);
        if (p2pStarted) {
            if (VipLoginMgr.isLoggedIn() || !activity.waitingP2p) {
                Log.d("COOL_VIP",
                        "p2p started again,but alrealdy loginned.so drop it.");
                return;
            }
            Log.d("COOL_VIP",
                    "LoginActivity showing dlg for waiting p2p start,now call real login");
            activity.attemptLogin();
        }
    }

    P2pStartedReceiver(VipLoginActivity activity1) {
        activity = activity1;
    }

    final VipLoginActivity activity;

}
