/*
 * Handles the OK button of the forced-logout dialog built by ForceLogoutReceiver by dismissing it;
 * the stored receiver is not used in the click.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class LogoutDialogClickListener implements DialogInterface.OnClickListener {
    final ForceLogoutReceiver outerReceiver;

    LogoutDialogClickListener(ForceLogoutReceiver forcelogoutreceiver) {
        super();
        outerReceiver = forcelogoutreceiver;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int k) {
        dialoginterface.dismiss();
    }
}
