/*
 * Dialog button handler for the local-file activity that only dismisses the dialog; the click does
 * not use the stored activity reference.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final PadLocalFileActivityNew outerActivity;

    DismissDialogClickListener(PadLocalFileActivityNew padlocalfileactivitynew) {
        super();
        outerActivity = padlocalfileactivitynew;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
    }
}
