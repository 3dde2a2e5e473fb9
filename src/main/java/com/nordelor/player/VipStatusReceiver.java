/*
 * Handles VIP status broadcasts for the player activity. A forced logout shows a toast only when
 * the network is connected, then always logs out with flag true. Going offline logs out with flag
 * false and then tries to log in again with saved credentials, using the activity's p2p service
 * for both calls.
 */
package com.nordelor.player;

import android.widget.Toast;

import com.nordelor.player.vip.VipLoginMgr;
import com.nordelor.player.vip.VipStatusChangedBroadcastReceiver;
import com.nordelor.player.vip.crypto.NetworkUtils;

class VipStatusReceiver extends VipStatusChangedBroadcastReceiver {
    final PadPlayerActivityNew activity;

    VipStatusReceiver(PadPlayerActivityNew ppan) {
        super();
        activity = ppan;
    }

    @Override
    public void onForceLogout() {
        if (NetworkUtils.isConnected(activity)) {
            Toast.makeText(activity,
                    R.string.player_vip_force_logout, 0).show();
        }
        VipLoginMgr.logout(activity, activity.p2pService, true);
    }

    @Override
    public void onOffline() {
        VipLoginMgr.logout(activity, activity.p2pService, false);
        VipLoginMgr.loginWithSaved(activity, activity.p2pService, true);
    }

}
