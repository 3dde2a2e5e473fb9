/*
 * Confirms task removal. It turns off item deletion on the list, closes the dialog, shows a
 * blocking progress dialog and hands the work to RemoveTaskThread.
 */
package com.nordelor.player;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.List;

class RemoveTaskConfirmListener implements android.content.DialogInterface.OnClickListener {
    private final int mode;
    private final List taskList;
    final PadDownloadActivityNew activity;

    RemoveTaskConfirmListener(PadDownloadActivityNew padDownloadActivityNew, int mode, List taskList) {
        this.activity = padDownloadActivityNew;
        this.mode = mode;
        this.taskList = taskList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.listView.setItemDeleteEnable(false);

        dialog.cancel();

        String title = activity.getString(R.string.title_remove_network_task);
        String msg = activity.getString(R.string.text_delete_msg);

        // The dialog is indeterminate and not cancelable, so the user cannot close it.
        // RemoveTaskThread dismisses it in both of its branches.
        ProgressDialog progressDialog = ProgressDialog.show(activity, title, msg, true, false);

        // taskList is the same object the thread receives, and the thread clears it.
        Thread thread = new RemoveTaskThread(this, mode, taskList, progressDialog);
        thread.start();
    }
}
