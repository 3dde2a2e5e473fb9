/*
 * Applies messages from worker threads to the four lists of PadLocalFileActivity (audio, video,
 * seed and history) and refreshes the matching adapters and empty views. Codes 1-3 add one item, 5
 * removes one by its type, 7 refreshes history, and 17-20 put a batch into a list. The remaining
 * codes start a MediaLoadTask, show or hide the empty hint and the scan progress bar, and hand the
 * audio list to the reading thread.
 */
package com.nordelor.player;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.db.MediaInfo;

import java.util.List;

class LocalFileMessageHandler extends Handler {

	final PadLocalFileActivity activity;

	LocalFileMessageHandler(PadLocalFileActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		// Codes 1, 2 and 3 add one MediaInfo to the audio, video or seed list, the same numbers
		// that case 5 uses as item types.
		case 1:
			MediaInfo audio = (MediaInfo) msg.obj;
			activity.audioList.add(audio);
			activity.audioAdapter.notifyDataSetChanged();
			activity.toggleEmptyView(activity.audioList, activity.audioEmptyText);
			break;
		case 2:
			MediaInfo video = (MediaInfo) msg.obj;
			activity.videoList.add(video);
			activity.videoAdapter.notifyDataSetChanged();
			activity.toggleEmptyView(activity.videoList, activity.videoEmptyText);
			break;
		case 3:
			MediaInfo seed = (MediaInfo) msg.obj;
			activity.seedList.add(seed);
			activity.seedAdapter.notifyDataSetChanged();
			activity.toggleEmptyView(activity.seedList, activity.seedEmptyText);
			break;
		case 5:
			MediaInfo item = (MediaInfo) msg.obj;
			// The item type picks the list: 1 for audio, 2 for video, 3 for seed. Any other type
			// removes nothing, but the edit mode check and the empty views below still run.
			if(item.getType() == 1) {
				activity.audioList.remove(item);
				activity.audioAdapter.notifyDataSetChanged();
			} else if(item.getType() == 2) {
				activity.videoList.remove(item);
				activity.videoAdapter.notifyDataSetChanged();
			} else if(item.getType() == 3) {
				activity.seedList.remove(item);
				activity.seedAdapter.notifyDataSetChanged();
			}
			// Once the visible list has no items left, edit mode ends.
			if(activity.getCurrentList().size() == 0)
			{
				activity.exitEditMode();
			}
			activity.updateEmptyViews();
			break;
		// Message 7 carries no item, so the history list must already be edited;
		// DeleteHistoryRecordsThread removes the records before it sends this code.
		case 7:
			activity.historyAdapter.notifyDataSetChanged();
			if(activity.historyList.size() == 0) {
				activity.exitEditMode();
			}	
			activity.toggleEmptyView(activity.historyList, activity.historyEmptyText);
			break;
		case 17:
			// When arg1 is 1 the list is cleared first, so the batch replaces the old content; any
			// other value appends to it. The last appendToList argument is true for audio and
			// video and false for seed and history.
			if(msg.arg1 == 1) activity.audioList.clear();
			activity.appendToList(activity.audioList, (List) msg.obj, true);
			activity.audioAdapter.notifyDataSetChanged();
			break;
		case 18:
			if(msg.arg1 == 1) activity.videoList.clear();
			activity.appendToList(activity.videoList, (List) msg.obj, true);
			activity.videoAdapter.notifyDataSetChanged();
			break;
		case 19:
			if(msg.arg1 == 1) activity.seedList.clear();
			activity.appendToList(activity.seedList, (List) msg.obj, false);
			activity.seedAdapter.notifyDataSetChanged();		
			break;
		case 20:
			if(msg.arg1 == 1) activity.historyList.clear();
			activity.appendToList(activity.historyList, (List) msg.obj, false);
			activity.historyAdapter.notifyDataSetChanged();
			activity.toggleEmptyView(activity.historyList, activity.historyEmptyText);
			break;
		case 21:
			// Builds a new MediaLoadTask on the activity as an inner-class instance.
			activity.new MediaLoadTask();
			break;
			
		case 22:
			// Refreshes only the adapter of the tab that is currently shown.
			activity.getCurrentAdapter().notifyDataSetChanged();
			break;
			
		// Refreshes all four adapters and the empty views together.
		case 23:
			activity.audioAdapter.notifyDataSetChanged();
			activity.videoAdapter.notifyDataSetChanged();
			activity.seedAdapter.notifyDataSetChanged();
			activity.historyAdapter.notifyDataSetChanged();
			activity.updateEmptyViews();
			break;
			
		case 24:
			// Code 24 shows the String in obj as the empty hint, and code 25 hides it again.
			String text = (String) msg.obj;
			activity.emptyHintText.setVisibility(View.VISIBLE);
			activity.emptyHintText.setText(text);
			break;
			
		case 25:
			activity.emptyHintText.setVisibility(View.GONE);
			activity.showEmptyHint = true;
			activity.progressBar.setVisibility(View.GONE);
			activity.updateEmptyViews();
			Log.i("sd_test", "msg scan end " + msg.obj);
			// obj must be a non-null Boolean. When it is true and the SD path check passes, the
			// audio list goes to the reading thread through updateScanList.
			if ((Boolean)msg.obj
					&& CoolTools.checkSDPath()) {
				activity.getReadMediaThread().updateScanList(activity.audioList);
			}
			break;
			
		// Codes 260 and 261 bracket a load. 260 suppresses empty hints and shows progress; 261
		// re-enables the hints, hides progress and recomputes the empty views.
		case 260:
			activity.showEmptyHint = false;
			activity.progressBar.setVisibility(View.VISIBLE);
			break;
			
		case 261:
			activity.showEmptyHint = true;
			activity.progressBar.setVisibility(View.GONE);
			activity.updateEmptyViews();
			break;
		}
	}
	
}
