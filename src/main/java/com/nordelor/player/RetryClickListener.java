/*
 * Dialog button handler that dismisses the dialog and then sends player message 18 with an empty
 * argument array to the player activity.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final PadPlayerActivityNew activity;

    RetryClickListener(PadPlayerActivityNew padplayeractivitynew) {
        super();
        activity = padplayeractivitynew;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        activity.sendPlayerMessage(18, new Object[0]);
    }
}
