/*
 * When the remote player dialog is dismissed, reads its state. In states 3 and 2, it stops the
 * NanoHTTPD server on a background thread, calls onSeekTo(0x101), sets play status 257 and calls
 * controlRemoteTask(true). State 2 first applies the dialog's position through onRatioChanged; any
 * other state does nothing. The dialog must be a RemotePlayerDialog, or the cast throws.
 */
package com.nordelor.player;

import android.content.DialogInterface;

import com.nordelor.player.remote.RemotePlayerDialog;

class PlayerDialogDismissListener implements DialogInterface.OnDismissListener {
    final PadPlayerActivityNew activity;

    PlayerDialogDismissListener(PadPlayerActivityNew ppan) {
        super();
        activity = ppan;
    }

    @Override
    public void onDismiss(DialogInterface dialoginterface) {
        RemotePlayerDialog playerdialog = (RemotePlayerDialog) dialoginterface;
        int i = playerdialog.getState();
        if (i == 3) {
            (new StopServerOnDismissThread(this)).start();
            activity.onSeekTo(0x101);
            activity.playerView.setPlayStatus(257);
            activity.controlRemoteTask(true);
        } else if (i == 2) {
            (new StopServerOnSwitchThread(this)).start();
            activity.onRatioChanged(playerdialog.getPosition());
            activity.onSeekTo(0x101);
            activity.playerView.setPlayStatus(257);
            activity.controlRemoteTask(true);
        }
    }
}
