/*
 * Reacts to VIP status broadcasts for the download screen. A forced logout logs the user out, and
 * an offline event logs out and then calls loginWithSaved.
 */
package com.nordelor.player;

import android.widget.Toast;

import com.nordelor.player.util.Log;
import com.nordelor.player.vip.VipLoginMgr;
import com.nordelor.player.vip.VipStatusChangedBroadcastReceiver;
import com.nordelor.player.vip.crypto.NetworkUtils;

class PadDownloadVipReceiver extends VipStatusChangedBroadcastReceiver {
    final PadDownloadActivityNew activity;

    PadDownloadVipReceiver(PadDownloadActivityNew padDownloadActivityNew) {
        this.activity = padDownloadActivityNew;
    }

    @Override
    public void onForceLogout() {
        Log.d("COOL_VIP", "PadDownloadActivity received forlogout,then show dialog");
        // The toast is shown only when a network is available. The logout below runs either way.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.player_vip_force_logout, Toast.LENGTH_SHORT).show();
        }
        VipLoginMgr.logout(activity, activity.p2pService, true);
    }

    @Override
    public void onOffline() {
        // Logout runs first, then loginWithSaved. Both receive p2pService as it is at that moment,
        // which is null after the service disconnects.
        VipLoginMgr.logout(activity, activity.p2pService, false);

        VipLoginMgr.loginWithSaved(activity, activity.p2pService, true);
    }
}
