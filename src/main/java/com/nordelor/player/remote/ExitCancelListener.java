/*
 * Cancels only the alert that was clicked, because the onClick parameter shadows the field, so the
 * stored panel stays open.
 */
package com.nordelor.player.remote;

import android.content.DialogInterface;

class ExitCancelListener implements DialogInterface.OnClickListener {
    final RemotePlayerDialog dialog;
    
    ExitCancelListener(RemotePlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
