/*
 * Restarts the P2P service after it dies. It waits six seconds, starts CoolService if checkSDPath
 * passes, waits three more seconds and then broadcasts PLAYER_STARTED_ACTION.
 */
package com.nordelor.player;

import android.content.Intent;

import com.nordelor.player.util.CoolService;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.Log;

class ServiceRestartRunnable implements Runnable {
    final DownloadServiceConnection service;

    ServiceRestartRunnable(DownloadServiceConnection conn) {
        this.service = conn;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(6000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupt ends the run at once, skipping the restart, the broadcast and the final
            // log line.
            return;
        }
        if (CoolTools.checkSDPath()) {
            // 当p2p服务停止后，再次尝试自动启动p2p服务，当sd卡可用时才去启动服务
            this.service.activity.startService(new Intent(this.service.activity, CoolService.class));

            // 延时3秒后，再发广播给各个Activity
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }

            Intent p2pStartedIntent = new Intent("COOLPLAYER.PLAYER_STARTED_ACTION");
            this.service.activity.sendBroadcast(p2pStartedIntent);
        }

        // This line is reached whether or not the SD check passed. When the check passes, the
        // broadcast goes out about nine seconds after the run starts.
        Log.i("PadDownloadActivityNew", "onServiceDisconnected ! p2p was crashed ! wait 6 second to start p2p service if sd card is available!");
    }
}
