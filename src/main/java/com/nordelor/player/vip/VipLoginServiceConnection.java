/*
 * Holds the login screen's IP2pService proxy. The field is set from the binder when the service
 * connects and cleared to null when the connection drops.
 */
package com.nordelor.player.vip;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nordelor.player.util.IP2pService;

class VipLoginServiceConnection implements ServiceConnection {
    VipLoginServiceConnection(VipLoginActivity activity1) {
        activity = activity1;
    }

    public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
    	activity.p2pService = IP2pService.Stub
                .asInterface(ibinder);
    }

    public void onServiceDisconnected(ComponentName componentname) {
    	activity.p2pService = null;
    }

    final VipLoginActivity activity;
}
