/*
 * Keeps PadLocalFileActivityNew in step with VIP login broadcasts. A login passes true to
 * updateLoginState. A logout passes false and, when the cloud screen at index 4 is showing, moves
 * both the scroll layout and the title bar back to index 1.
 */
package com.nordelor.player;

import com.nordelor.player.view.LocalFileView;
import com.nordelor.player.vip.VipLoginBroadcastReceiver;

/**
 * 登陆广播接收器
 */
class LocalFileLoginReceiver extends VipLoginBroadcastReceiver {

    final PadLocalFileActivityNew activity;

    LocalFileLoginReceiver(PadLocalFileActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginStateChanged(boolean logined) {
        // A false login state is not forwarded here, so only onLogout clears the state.
        if (logined) {
            activity.updateLoginState(logined);
        }
    }

    @Override
    public void onLogout() {
        activity.updateLoginState(false);
        LocalFileView localListView = (LocalFileView)activity.listView;
        if (localListView.getScrollLayout().getCurScreen() == 4) {
            // leave the cloud tab after logout
            localListView.getScrollLayout().snapToScreen(1, false);
            localListView.getTitleBar().setSelectedTab(1);
        }
    }
   
}
