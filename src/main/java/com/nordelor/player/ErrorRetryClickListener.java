/*
 * Dialog button handler for the player activity: it dismisses the dialog first, then sends player
 * message 18 with an empty argument array through sendPlayerMessage.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class ErrorRetryClickListener implements DialogInterface.OnClickListener {
    final PadPlayerActivityNew activity;

    ErrorRetryClickListener(PadPlayerActivityNew padplayeractivitynew) {
        super();
        activity = padplayeractivitynew;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        activity.sendPlayerMessage(18, new Object[0]);
    }
}
