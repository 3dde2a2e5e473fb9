/*
 * Rebinds the local-file activity to the p2p service when a broadcast reports that the service has
 * started. It acts only if the P2P_STARTED extra is true and the activity holds no service proxy;
 * a null intent counts as false. It then creates a fresh P2pServiceUtils, binds through the
 * activity's existing connection object and keeps the returned token on the activity.
 */
package com.nordelor.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordelor.player.util.Log;
import com.nordelor.player.util.P2pServiceUtils;

class P2pStartedReceiver extends BroadcastReceiver {
    final PadLocalFileActivityNew outerActivity;

    P2pStartedReceiver(PadLocalFileActivityNew padlocalfileactivitynew) {
        super();
        outerActivity = padlocalfileactivitynew;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean flag;
        if (intent != null)
            flag = intent.getBooleanExtra("P2P_STARTED", false);
        else
            flag = false;

        if (flag && outerActivity.p2pService == null) {
            Log.d("COOL_VIP", "LocalFileActivity p2p started, p2pservice is null cause p2p has been crashed before, bind it again");
            outerActivity.p2pUtils = new P2pServiceUtils();
            outerActivity.p2pToken = (outerActivity.p2pUtils
                    .bindToService(outerActivity, outerActivity.p2pConnection));
        }
    }

}
