/*
 * On message 0 it shows the activity's dialog 0, re-posting itself every 500 ms while emailText is
 * missing or has no window token. Other message codes are ignored.
 */
package com.nordelor.player.vip;

import android.os.Handler;
import android.os.Message;

class VipInfoHandler extends Handler {
    VipInfoHandler(VipInfoActivity activity1) {
        activity = activity1;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
        default:
            break;

        case 0:
            if (activity.emailText == null || activity.emailText.getWindowToken() == null)
                activity.handler.sendEmptyMessageDelayed(0, 500L);
            else
                activity.showDialog(0);
            break;
        }
    }

    final VipInfoActivity activity;
}
