/*
 * Polls the P2P service for the status of each listed download and writes the results into the
 * activity's mediaInfos map. It keeps looping while the service is bound and the activity is
 * resumed. It stops after the first pass whose active count differs from the map size, posting
 * message 4 so the handler redraws.
 */
package com.nordelor.player;

import android.os.RemoteException;

import com.nordelor.player.util.Log;
import com.nordelor.player.util.db.MediaInfo;

import java.util.ArrayList;
import java.util.TimerTask;

class TaskStatusRefreshTask extends TimerTask {
	final PadDownloadTaskActivity activity;

	private int activeCount = 0;
	private int count = 0;

	private ArrayList taskList = new ArrayList();

	TaskStatusRefreshTask( final PadDownloadTaskActivity activity) {
		this.activity = activity;
	}

	public void run() {

		while (activity.p2pService != null && activity.resumed) {
			activeCount = 0;
			taskList.clear();
			// Each pass iterates over a copy of the task list, so changes the handler makes to the
			// activity's list do not alter the pass in progress.
			taskList.addAll(activity.taskList);
			for (MediaInfo item : (ArrayList<MediaInfo>)taskList) {
				MediaInfo mediaInfo = (MediaInfo) activity.mediaInfos.get(item.getHash());
				if(mediaInfo == null) {
					continue;
				}
				int status = mediaInfo.getDownloadStatus();
				// tasks in status 1 or 5 are not polled
				if ((1 == status)
						|| (5 == status)) {
					continue;
				}

				activeCount++;
				boolean isSelected = mediaInfo.isSelectDel();
				if (activity.p2pService != null) {

					try {
						mediaInfo = activity.p2pService.queryTask(mediaInfo.getHash());
					} catch (RemoteException e) {
						e.printStackTrace();
						Log.d("PadDownloadTaskActivity", "RemoteException queryTask failed!");
					}
					if(mediaInfo != null) {
						// The queried object replaces the stored one, so in edit mode the delete
						// selection is copied across to keep it.
						if(activity.editMode) {
							mediaInfo.setSelectDel(isSelected);
						}
					}

					if (mediaInfo != null) {
						activity.mediaInfos.put(mediaInfo.getHash(), mediaInfo);
						// Example: 50 of 200 bytes gives 25. A size of 0 (total not yet known)
						// gives 0.
						int progress = mediaInfo.getSize() > 0 ? (int) (((float) mediaInfo
								.getDownloadSize() / mediaInfo.getSize()) * 100) : 0;
						if (progress >= 100) {
							mediaInfo.setDownloadStatus(3);
							Log.i("PadDownloadTaskActivity",
									mediaInfo.getName()+"="+
										mediaInfo.getDownloadSize()+
											", "+
								"  [" + progress + "%]" + " speed = "
										+ mediaInfo.getDownloadRate());
						}
					}
				} else {
					return;
				}
			}
			// Example: three map entries with one in status 5 give an active count of 2, so the
			// list is redrawn and polling stops. Three active tasks keep it polling.
			if (activeCount != activity.mediaInfos.size()) {
				activity.handler
						.sendEmptyMessage(4);
				return;
			}
		}
	}
}
