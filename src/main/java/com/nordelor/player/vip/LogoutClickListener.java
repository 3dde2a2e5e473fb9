/*
 * Logout button handler for the VIP info screen. It asks VipLoginMgr to log out through the bound
 * service. On success it turns auto login off and closes the screen; on failure it shows an error
 * and stays open.
 */
package com.nordelor.player.vip;

import android.view.View;
import android.widget.Toast;

import com.nordelor.player.R;
import com.nordelor.player.util.Log;

class LogoutClickListener implements android.view.View.OnClickListener {
    LogoutClickListener(VipInfoActivity activity1) {
        activity = activity1;
    }

    public void onClick(View view) {
        // Without a bound service there is nothing to call, so the screen just closes.
        if (activity.serviceToken == null || activity.p2pService == null) {
            Toast.makeText(activity.getApplicationContext(),
                    "can't logout cause no service crashed", Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }
        boolean ret = VipLoginMgr.logout(activity, activity.p2pService, false);
        Log.d("COOL_VIP", "vipUserLogout ret:" + ret);

        if (ret) {
            // Null leaves the remember-password option as stored; only auto login is set to false.
            VipPrefs.saveLoginOptions(activity, null, false);
            activity.finish();
        } else {
            String tipMsg = activity.getResources().getString(
                    R.string.player_vip_logout_error);
            Toast.makeText(activity, tipMsg, Toast.LENGTH_SHORT).show();
        }
    }

    final VipInfoActivity activity;
}
