/*
 * Removes the chosen tasks on a background thread and reports each removal to the activity's
 * handler, which updates the lists on its own thread. Without a P2P service, it removes nothing
 * and shows an error toast instead.
 */
package com.nordelor.player;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.nordelor.player.util.db.IMedia;
import com.nordelor.player.util.db.MediaInfo;

import java.util.Iterator;
import java.util.List;

class RemoveTaskThread extends Thread {
    final RemoveTaskConfirmListener parent;
    private final int mode;
    private final List taskList;
    private final ProgressDialog progressDialog;

    RemoveTaskThread(RemoveTaskConfirmListener parent, int mode, List taskList, ProgressDialog progressDialog) {
        this.parent = parent;
        this.mode = mode;
        this.taskList = taskList;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        if (this.parent.activity.p2pService != null) {

            // 7 removes from the downloaded list, 6 from the downloading list
            int what = this.mode == 770 ? 7 : 6;
            List removeList = this.parent.activity.downloadedList;

            // For example, two items with mode 770 produce two what-7 messages carrying the items,
            // then one empty message 3. Any mode other than 770 produces what 6.
            Iterator<IMedia> it = this.taskList.iterator();
            while (it.hasNext()) {
                MediaInfo item = (MediaInfo) it.next();
                this.parent.activity.removeTask(item);

                Message msg = this.parent.activity.handler.obtainMessage(what);
                msg.obj = item;
                this.parent.activity.handler.sendMessage(msg);
            }
            // This empties the caller's list once every item is handled, because taskList is the
            // same object the listener was given.
            this.taskList.clear();

            this.progressDialog.dismiss();

            // This message is sent last, so the handler runs the refresh after all the per-item
            // list changes queued above.
            this.parent.activity.handler.sendEmptyMessage(3);
        } else {
            this.progressDialog.dismiss();
            final Context cxt = this.parent.activity.getApplicationContext();
            // Toast needs a looper thread
            this.parent.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cxt, R.string.text_delet_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
