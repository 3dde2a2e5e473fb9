/*
 * Background thread that deletes the files of the activity's selected media items and posts
 * message 5 for each item whose file existed. It then removes all selected rows through the static
 * mediaInfoDao with an " IN (...)" clause and clears the selection.
 */
package com.nordelor.player;

import android.os.Message;

import com.nordelor.player.util.db.MediaInfo;

import java.io.File;
import java.util.List;

/**
 * 删除媒体文件任务线程
 */
class DeleteMediaFilesThread extends Thread {

	final PadLocalFileActivity activity;

	DeleteMediaFilesThread(PadLocalFileActivity activity) {
		this.activity = activity;
	}

	public void run() {

		String deleteIn = " IN (";
		for(MediaInfo item : (List<MediaInfo>) activity.selectedItems)
		{
			deleteIn += item.getId() + ",";
			File file = new File(item.getPath());
			if(file.exists())
			{
				file.delete();
				Message msg = activity.uiHandler.obtainMessage(5, item);
				activity.uiHandler.sendMessage(msg);
			}
		}
		//删除数据库中的文件记录
		if(deleteIn.endsWith(",")) {
			// Ids 4 and 9 turn the clause into " IN (4,9)". With no selection it stays " IN (", so
			// no database delete runs.
			deleteIn = deleteIn.substring(0, deleteIn.length()-1) + ")";
			PadLocalFileActivity.mediaInfoDao.delete(deleteIn);
		}
		//清空所有选中项
		activity.selectedItems.clear();
	}
	
}
