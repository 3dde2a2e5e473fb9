/*
 * Button handler that only calls dialog.cancel(). That call also runs the dialog's
 * OnCancelListener, if one is set, before the dialog is dismissed.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class CancelClickListener implements android.content.DialogInterface.OnClickListener {
    final PadDownloadActivityNew activity;

    CancelClickListener(PadDownloadActivityNew padDownloadActivityNew) {
        this.activity = padDownloadActivityNew;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
