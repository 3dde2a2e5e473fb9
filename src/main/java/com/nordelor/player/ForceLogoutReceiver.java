/*
 * Handles VIP status broadcasts for the local-file activity. A forced logout first logs the user
 * out through VipLoginMgr with the activity's p2p service. Then, if the network is connected, it
 * informs the user with a toast, or with a dialog whose OK button only dismisses it when the title
 * bar's selected position is 4. Going offline logs out with the flag false and immediately tries
 * to log in again with the saved credentials.
 */
package com.nordelor.player;

import android.widget.Toast;

import com.nordelor.player.util.Log;
import com.nordelor.player.view.AlertDialogHelper;
import com.nordelor.player.view.LocalFileView;
import com.nordelor.player.vip.VipLoginMgr;
import com.nordelor.player.vip.VipStatusChangedBroadcastReceiver;
import com.nordelor.player.vip.crypto.NetworkUtils;

class ForceLogoutReceiver extends VipStatusChangedBroadcastReceiver {
    final PadLocalFileActivityNew outerActivity;

    ForceLogoutReceiver(PadLocalFileActivityNew padlocalfileactivitynew) {
        super();
        outerActivity = padlocalfileactivitynew;
    }

    @Override
    public void onForceLogout() {
        Log.d("COOL_VIP", "LocalFileActivity received forlogout,then show dialog");
        VipLoginMgr.logout(outerActivity, outerActivity.p2pService, true);
        // With no connection neither the toast nor the dialog appears, but the logout above has
        // still run.
        if (NetworkUtils.isConnected(outerActivity))
            if (((LocalFileView) outerActivity.listView).getTitleBar().getSelectedPosition() != 4) {
                Toast.makeText(outerActivity, R.string.player_vip_force_logout,
                        0).show();
            } else {
                AlertDialogHelper.AlertDialogBuilder buider = new AlertDialogHelper.AlertDialogBuilder(
                        outerActivity);
                buider.setTitle(R.string.title_notifaction)
                        .setMessage(outerActivity
                                .getString(R.string.player_vip_force_logout))
                        .setPositiveButton(outerActivity.getString(R.string.btn_ok),
                                new LogoutDialogClickListener(this));
                buider.create().show();
            }
    }

    @Override
    public void onOffline() {
        VipLoginMgr.logout(outerActivity, outerActivity.p2pService, false);
        VipLoginMgr.loginWithSaved(outerActivity,
                outerActivity.p2pService, true);
    }

}
