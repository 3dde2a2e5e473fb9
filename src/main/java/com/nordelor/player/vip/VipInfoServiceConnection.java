/*
 * Keeps VipInfoActivity.p2pService in step with the bound P2P service. The binder is wrapped as an
 * IP2pService proxy on connect, and the field is set to null on disconnect, which
 * LogoutClickListener checks before logging out.
 */
package com.nordelor.player.vip;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nordelor.player.util.IP2pService;
import com.nordelor.player.util.Log;

class VipInfoServiceConnection implements ServiceConnection {
    VipInfoServiceConnection(VipInfoActivity activity1) {
        activity = activity1;
    }

    public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        Log.d("VipInfoActivity", "onServiceConnected");
        activity.p2pService = IP2pService.Stub
                .asInterface(ibinder);
    }

    public void onServiceDisconnected(ComponentName componentname) {
        Log.d("VipInfoActivity", "onServiceConnected");
        activity.p2pService = null;
    }

    final VipInfoActivity activity;
}
