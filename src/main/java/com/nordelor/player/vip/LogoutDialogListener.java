/*
 * OK button of the forced-logout dialog shown by ForceLogoutReceiver: it dismisses the dialog and
 * then finishes that receiver's activity.
 */
package com.nordelor.player.vip;

import android.content.DialogInterface;

class LogoutDialogListener implements
        android.content.DialogInterface.OnClickListener {
    LogoutDialogListener(ForceLogoutReceiver forcelogoutreceiver) {
        owner = forcelogoutreceiver;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        owner.activity.finish();
    }

    final ForceLogoutReceiver owner;
}
