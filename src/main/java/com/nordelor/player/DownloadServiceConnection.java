/*
 * Tracks the P2P service binding for PadDownloadActivityNew. On connect it stores the AIDL proxy.
 * On disconnect it tears the service down, clears the activity's state and schedules a restart on
 * a new thread.
 */
package com.nordelor.player;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nordelor.player.util.CoolService;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.IP2pService;
import com.nordelor.player.util.Log;

class DownloadServiceConnection implements ServiceConnection {
    final PadDownloadActivityNew activity;

    DownloadServiceConnection(PadDownloadActivityNew padDownloadActivityNew) {
        this.activity = padDownloadActivityNew;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Connecting clears pendingRefresh, which the disconnect path sets back to true.
        activity.p2pService = IP2pService.Stub.asInterface(service);
        activity.pendingRefresh = false;

        Log.i("PadDownloadActivityNew", "PadDownloadTaskActivity ServiceConnection -> onServiceConnected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.e("PadDownloadActivityNew", "PadDownloadTaskActivity ServiceConnection -> onServiceDisconnected, the P2P service is crashed or has been killed!!!!!!!"
                + " CoolTools.checkSDPath() = " + CoolTools.checkSDPath() + "  stop p2p service ...");
        activity.p2pServiceUtils.unbindFromService(activity.serviceToken);
        activity.stopService(new Intent(activity, CoolService.class));
        // While p2pService is null, RemoveTaskThread takes its error branch and removes nothing,
        // until the service connects again.
        activity.p2pService = null;
        activity.p2pConnected = false;
        activity.pendingRefresh = true;
        Log.e("PadDownloadActivityNew", "PadDownloadTaskActivity ServiceConnection -> onServiceDisconnected, stop p2p service over !!!!");

        // The restart sleeps for several seconds, so it runs on its own thread instead of blocking
        // this callback.
        Thread t = new Thread(new ServiceRestartRunnable(this));
        t.start();

        activity.clearTaskLists();
    }
}
