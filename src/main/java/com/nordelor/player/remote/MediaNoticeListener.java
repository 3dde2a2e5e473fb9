/*
 * Receives the remote player's media notices over Binder. Each received info string is wrapped in
 * a Bundle under peerInfo and posted as message 1 to the panel's poll handler, and info requests
 * return null.
 */
package com.nordelor.player.remote;

import android.os.Bundle;

import com.nordelor.nscreen.core.IRemoteMediaNotice;

class MediaNoticeListener extends IRemoteMediaNotice.Stub {
    final RemotePlayerDialog dialog;

    MediaNoticeListener(RemotePlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public String onInfoRequest(int n) {
        return null;
    }

    @Override
    public void onInfoReceive(int n, String info) {
        Bundle bundle = new Bundle();
        bundle.putString("peerInfo", info);
        MessageUtil.sendMessage(dialog.pollHandler, 1, bundle);
    }

}
