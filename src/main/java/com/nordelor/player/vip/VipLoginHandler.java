/*
 * On message 0 it calls attemptLogin once accountEdit has a window token; until then it re-posts
 * message 0 every 500 ms.
 */
package com.nordelor.player.vip;

import android.os.Handler;
import android.os.Message;

class VipLoginHandler extends Handler {
    VipLoginHandler(VipLoginActivity activity1) {
        activity = activity1;
    }

    public void handleMessage(Message msg) {
        if (msg.what != 0) {
            return;
        }
        if (activity.accountEdit.getWindowToken() == null) {
            activity.handler.sendEmptyMessageDelayed(0, 500L);
            return;
        } else {
        	activity.attemptLogin();
        }
    }

    final VipLoginActivity activity;

}
