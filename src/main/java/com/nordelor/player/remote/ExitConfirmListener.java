/*
 * On confirm, marks the panel state 3 and closes the alert, then the panel, whose onStop then
 * stops the remote player.
 */
package com.nordelor.player.remote;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    final RemotePlayerDialog dialog;

    ExitConfirmListener(RemotePlayerDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialogIf, int which) {
        dialog.setState(3);
        dialogIf.dismiss();
        dialog.dismiss();
    }
}
