/*
 * Click handler that only dismisses the dialog. It never touches the PadDownloadActivityNew it
 * holds, so the activity's state stays unchanged.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class PadDownloadDismissListener implements android.content.DialogInterface.OnClickListener {
    final PadDownloadActivityNew activity;

    PadDownloadDismissListener(PadDownloadActivityNew padDownloadActivityNew) {
        this.activity = padDownloadActivityNew;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
