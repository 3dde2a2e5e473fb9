/*
 * Dismisses the dialog and finishes the PlayerAdapterActivity, just like ExitConfirmListener. The
 * dialog is closed before finish, so no window outlives the activity.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class ExitDismissListener implements android.content.DialogInterface.OnClickListener {
    final PlayerAdapterActivity activity;

    ExitDismissListener(PlayerAdapterActivity playerAdapterActivity) {
        this.activity = playerAdapterActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.finish();
    }
}
