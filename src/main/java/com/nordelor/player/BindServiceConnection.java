/*
 * Connects the player activity to the p2p service. When the connection is made, it stores a proxy
 * for the binder in the activity's p2pService field. It clears that field when the connection
 * drops, so every reader of p2pService has to handle null.
 */
package com.nordelor.player;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nordelor.player.util.IP2pService;

class BindServiceConnection implements ServiceConnection {
    final PadPlayerActivityNew activity;

    BindServiceConnection(PadPlayerActivityNew ppan) {
        super();
        activity = ppan;
    }

    @Override
    public void onServiceConnected(ComponentName componentname,
                                   IBinder ibinder) {
        activity.p2pService = IP2pService.Stub
                .asInterface(ibinder);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname) {
        activity.p2pService = null;
    }
}
