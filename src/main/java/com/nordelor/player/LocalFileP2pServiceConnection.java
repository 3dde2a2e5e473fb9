/*
 * Links the bound P2P service to the local-file activity. On connect it stores the service
 * interface in the activity and resubmits any pending URL and hash through AddToNetTask. On
 * disconnect it clears that reference and forces a VIP logout.
 */
package com.nordelor.player;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nordelor.player.util.IP2pService;
import com.nordelor.player.util.Log;
import com.nordelor.player.vip.VipLoginMgr;

class LocalFileP2pServiceConnection implements ServiceConnection {
    /**
     * Activity whose p2pService and pending fields this connection reads and writes.
     */
    final PadLocalFileActivityNew outerActivity;

    LocalFileP2pServiceConnection(PadLocalFileActivityNew padlocalfileactivitynew) {
        super();
        outerActivity = padlocalfileactivitynew;
    }

    @Override
    public void onServiceConnected(ComponentName componentname,
                                   IBinder ibinder) {
        outerActivity.p2pService = IP2pService.Stub
                .asInterface(ibinder);
        // Resubmits only when both pending values are non-null, passing the URL first and the hash
        // second.
        if (outerActivity.mPendingHash != null && outerActivity.mPendingUrl != null) {
            Log.d("COOL_VIP", "p2p service connected again, and have unsucess add to nettask task,so add it");
            outerActivity.new AddToNetTask()
                    .execute(new String[]{outerActivity.mPendingUrl, outerActivity.mPendingHash});
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname) {
        // Cleared before logout, so later calls see no service.
        outerActivity.p2pService = null;
        VipLoginMgr.forceLogout(outerActivity);
    }

}
