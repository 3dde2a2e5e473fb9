/*
 * Applies worker messages to the lists of PadLocalFileActivityNew. Codes 1-3 add one item to the
 * video, audio or seed list, and 4-7 remove one from the video, audio, seed or history list. Codes
 * 17-19 replace a list with a batch and sort it by its ascending flag. Code 20 does the same for
 * history without sorting, and 25 queues preview scans.
 */
package com.nordelor.player;

import android.os.Handler;
import android.os.Message;

import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.db.MediaInfo;

import java.util.List;

class NewLocalFileMessageHandler extends Handler {

	final PadLocalFileActivityNew activity;

	NewLocalFileMessageHandler(PadLocalFileActivityNew activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 1:
			MediaInfo video = (MediaInfo) msg.obj;
			activity.videoList.add(video);
			// The number passed to listView.deleteItem follows the list just touched: 1 after
			// video, 2 after audio, 3 after seed, 513 after history and 1025 for code 22.
			activity.listView.deleteItem(1);
			break;
		case 2:
			MediaInfo audio = (MediaInfo) msg.obj;
			activity.audioList.add(audio);
			activity.listView.deleteItem(2);
			break;
			
		case 3:
			MediaInfo seed = (MediaInfo) msg.obj;
			activity.seedList.add(seed);
			activity.listView.deleteItem(3);
			break;
			
		// Codes 4-7 only edit the list and make no listView call. The view is updated by a later
		// code, such as the 22 that DeleteMediaThread sends after its per-item messages.
		case 4:
			MediaInfo video1 = (MediaInfo) msg.obj;
			activity.videoList.remove(video1);
			break;
			
		case 5:
			MediaInfo audio1 = (MediaInfo) msg.obj;
			activity.audioList.remove(audio1);
			break;			
		case 6:
			MediaInfo seed1 = (MediaInfo) msg.obj;
			activity.seedList.remove(seed1);
			break;
			
		case 7:
			MediaInfo item = (MediaInfo) msg.obj;
			activity.historyList.remove(item);
			break;
		case 17:
			// A null obj keeps the current content, but the list is still re-sorted and passed to
			// the view.
			if(msg.obj != null) {
				activity.videoList.clear();
				activity.videoList.addAll((List) msg.obj);
			}
			activity.sortList(activity.videoList, activity.videoSortAsc);
			activity.listView.deleteItem(1);
			break;
		case 18:
			if(msg.obj != null) {
				activity.audioList.clear();
				activity.audioList.addAll((List) msg.obj);
			}
			activity.sortList(activity.audioList, activity.audioSortAsc);
			activity.listView.deleteItem(2);
			break;
		case 19:
			if(msg.obj != null) {
				activity.seedList.clear();
				activity.seedList.addAll((List) msg.obj);
			}
			activity.sortList(activity.seedList, activity.seedSortAsc);
			activity.listView.deleteItem(3);
			break;
		case 20:
			if(msg.obj != null) {
				activity.historyList.clear();
				activity.historyList.addAll((List) msg.obj);
			}
			activity.listView.deleteItem(513);
			break;
		case 22:
			activity.listView.deleteItem(1025);
			break;
		case 25:
			// obj must be a non-null Boolean. When it is true and the SD path check passes, the
			// video list and then the audio list are queued on the preview thread.
			if ((Boolean)msg.obj
					&& CoolTools.checkSDPath()) {
				activity.getPreviewThread().enqueueScan(activity.videoList);
				activity.getPreviewThread().enqueueScan(activity.audioList);
			}
			break;
		}
	}
	
}
