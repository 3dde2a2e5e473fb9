/*
 * When the attached dialog is cancelled, it re-enables item deletion in the list. If the
 * activity's deleteTask is still unfinished, it cancels it with interruption allowed and clears
 * the reference so that a later delete creates a new task. A finished task keeps its reference.
 */
package com.nordelor.player;

import android.content.DialogInterface;
import android.os.AsyncTask;

class TaskCancelListener implements DialogInterface.OnCancelListener {
    final PadLocalFileActivityNew.DeleteCloudTask ownerCopy;
    final PadLocalFileActivityNew.DeleteCloudTask owner;

    TaskCancelListener(PadLocalFileActivityNew.DeleteCloudTask deletecloudtask) {
        super();
        owner = deletecloudtask;
        ownerCopy = deletecloudtask;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        owner.activity.listView.setItemDeleteEnable(true);
        if (owner.activity.deleteTask != null && owner.activity.deleteTask.getStatus() != AsyncTask.Status.FINISHED) {
            owner.activity.deleteTask.cancel(true);
            owner.activity.deleteTask = null;
        }
    }
}
