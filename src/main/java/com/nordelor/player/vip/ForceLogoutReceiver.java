/*
 * Reacts to a forced logout while the VIP info screen is open. It stops any running cloud refresh,
 * then shows a dialog whose OK button, through LogoutDialogListener, closes the screen. Offline
 * notifications are ignored.
 */
package com.nordelor.player.vip;

import com.nordelor.player.R;
import com.nordelor.player.util.Log;
import com.nordelor.player.view.AlertDialogBuilder;

class ForceLogoutReceiver extends
        VipStatusChangedBroadcastReceiver {
    @Override
    public void onForceLogout() {
    	Log.d("COOL_VIP","VipBaseActivity received forlogout,then show dialog");
		// Set first so NetworkChangeReceiver will not start a new refresh task when the network
		// returns.
		activity.refreshRequested = true;
		if (activity.refreshTask != null) {
			activity.running = false;
			activity.refreshTask.cancel(true);
			activity.refreshTask = null;
		}
		
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.title_notifaction);
        builder.setMessage(activity.getString(R.string.player_vip_force_logout));
        builder.setPositiveButton(activity.getString(R.string.btn_ok), new LogoutDialogListener(this));
        builder.create().show();
    }

    @Override
    public void onOffline() {

    }

    ForceLogoutReceiver(VipInfoActivity activity1) {
        activity = activity1;
    }

    final VipInfoActivity activity;
}
