/*
 * Applies list changes posted by other threads, such as RemoveTaskThread, on the looper this
 * Handler was created on. This keeps list and view updates on that one thread.
 */
package com.nordelor.player;

import android.os.Handler;
import android.os.Message;

import com.nordelor.player.util.db.MediaInfo;

class PadDownloadHandler extends Handler {
    final PadDownloadActivityNew activity;

    PadDownloadHandler(PadDownloadActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        MediaInfo item = null;

        // Code 5 adds msg.obj to downloadedList, 6 removes it from downloadingList and 7 removes
        // it from downloadedList. Any other code is ignored.
        switch (msg.what) {
            case 3:
                // task lists changed, refresh the list view
                activity.listView.refreshList();
                break;
            case 5:
                item = (MediaInfo) msg.obj;
                synchronized (activity.downloadedList) {
                    activity.downloadedList.add(item);
                }
                break;
            case 6:
                item = (MediaInfo) msg.obj;
                synchronized (activity.downloadedList) {
                    activity.downloadingList.remove(item);
                }
                break;
            case 7:
                item = (MediaInfo) msg.obj;
                synchronized (activity.downloadedList) {
                    // List.remove matches by equals, so an item that is no longer in the list is
                    // skipped without error.
                    activity.downloadedList.remove(item);
                }
                break;
            default:
                break;
        }
    }
}
