/*
 * Applies the download activity's UI changes by message code on the handler's thread. This lets
 * the service connection and timer tasks post the changes instead of touching views themselves.
 */
package com.nordelor.player;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nordelor.player.util.Log;
import com.nordelor.player.util.db.MediaInfo;

import java.util.List;

class TaskHandler extends Handler {
	final PadDownloadTaskActivity activity;

	TaskHandler( final PadDownloadTaskActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		MediaInfo mediaInfo = null;
		switch (msg.what) {
		// Code 2 removes the MediaInfo carried in msg.obj from the task list and redraws the list.
		case 2:
			Log.i("PadDownloadTaskActivity", "mMediaInfos size = " + activity.mediaInfos.size());
			Log.i("PadDownloadTaskActivity", "mMediaInfos = " + activity.mediaInfos);

			mediaInfo = (MediaInfo) msg.obj;
			/* remove from list */
			activity.taskList.remove(mediaInfo);

			activity.adapter.notifyDataSetChanged();// update.
			break;
		case 4:
			activity.adapter.notifyDataSetChanged();
			break;
		case 6:
			activity.updateWhenServiceAvailable();
			break;
		// Code 7 hides the edit panel and shows the querying tip; code 8 does the opposite,
		// showing the no-task tip together with the edit panel.
		case 7:
			activity.editPanel.setVisibility(View.GONE);
			activity.editPanelVisible = false;
			activity.showTipText(R.string.text_querying_net_task);
			break;
		case 8:
			activity.showTipText(R.string.text_no_task_open_url);
			activity.editPanel.setVisibility(View.VISIBLE);
			activity.editPanelVisible = true;
			break;

		// Code 9 hides both the edit panel and the tip and shows the list.
		case 9:
			activity.editPanel.setVisibility(View.GONE);
			activity.tipText.setVisibility(View.GONE);
			activity.editPanelVisible = false;
			activity.listView.setVisibility(View.VISIBLE);
			break;
		case 16:
			// Code 16 flips edit mode, then enters or leaves it to match the new value.
			activity.editMode = !activity.editMode;
			if (activity.editMode) {
				activity.showEditMode();
			} else {
				activity.exitEditMode();
			}
			break;
		case 17:
			activity.taskList.clear();
			activity.adapter.notifyDataSetChanged();
			break;
		case 18:
			List list = (List) msg.obj;
			Log.i("PadDownloadTaskActivity", "queryTaskList " + list.toString());
			activity.taskList.addAll(list);
			activity.adapter.notifyDataSetChanged();// update.
			break;
		case 19:
			Log.d("PadDownloadTaskActivity","hide notification text view mData.size() = " + activity.taskList.size());
			// Code 19 posts 8 for an empty task list and 9 otherwise, so the visible change
			// happens on a later message.
			if(activity.taskList.size() == 0) {
				activity.handler.sendEmptyMessage(8);
			} else {
				activity.handler.sendEmptyMessage(9);
			}
			break;
		case 20:
			activity.reloadMediaInfos();
			break;
		case 21:
			activity.refreshList();
			break;
		default:
			break;
		}
	}
}
