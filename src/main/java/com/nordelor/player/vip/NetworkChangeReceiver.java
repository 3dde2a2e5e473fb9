/*
 * Follows connectivity changes for the VIP info screen. When a network is active, it closes the
 * no-network dialog and starts a cloud refresh, but only if none is running, the screen is resumed
 * and no forced logout has set refreshRequested. When no network is active, it asks VipInfoHandler
 * to show that dialog and cancels the refresh.
 */
package com.nordelor.player.vip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

class NetworkChangeReceiver extends BroadcastReceiver {
    NetworkChangeReceiver(VipInfoActivity activity1) {
        activity = activity1;
    }

    public void onReceive(Context context, Intent intent) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) activity.getSystemService("connectivity");
        if (mConnectivityManager.getActiveNetworkInfo() != null) {
            try {
                // dismissDialog throws when dialog 0 was never shown, so the exception is ignored.
                activity.dismissDialog(0);
            } catch (Exception e) {
            }
            if (activity.refreshTask == null && activity.resumed && !activity.refreshRequested) {
                activity.running = true;
                activity.refreshTask = activity.new RefreshCloudDataTask();
                activity.refreshTask.execute(new Void[0]);
            }
        } else {
            activity.handler.sendEmptyMessageDelayed(0, 500L);
            if (activity.refreshTask != null) {
                activity.running = false;
                activity.refreshTask.cancel(true);
                activity.refreshTask = null;
            }
        }
    }

    final VipInfoActivity activity;
}
