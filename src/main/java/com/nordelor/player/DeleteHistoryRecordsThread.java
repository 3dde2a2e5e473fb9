/*
 * Background thread that removes the given history records from the activity's history list and
 * from the T_HISTORY table with one DELETE statement. It then clears the activity's selection and
 * posts message 7 to the activity's UI handler.
 */
package com.nordelor.player;

import com.nordelor.player.util.Log;

import java.util.List;

/**
 * 删除历史记录任务线程
 */
class DeleteHistoryRecordsThread extends Thread {

	final PadLocalFileActivity activity;
	private final List songs;
	
	DeleteHistoryRecordsThread(PadLocalFileActivity activity, List songs){
		this.activity = activity;
		this.songs = songs;
	}
	
	public void run() {
		String deleteSQL = "DELETE FROM " + "T_HISTORY" + " WHERE ";
		String condition = "";
		for(int i=0; i<songs.size(); i++) {
			boolean isRemove = activity.historyList.remove(songs.get(i));
			Log.i("PadLocalFileActivity", "remove : " + isRemove);
			// Each record adds "_id=<position> OR ". Records at positions 3 and 8 give "WHERE
			// _id=3 OR _id=8 " once the trailing OR is cut.
			condition = "_id"+"=" + ((HistoryMediaInfo)songs.get(i)).getPosition() + " OR ";
			deleteSQL += condition;
		}
		if(deleteSQL.endsWith("OR ")) {	
			//if it is the last one, eliminate the "OR"
			deleteSQL = deleteSQL.substring(0, deleteSQL.length() - "OR ".length());
		}
		Log.i("PadLocalFileActivity", "deleteSQL: " + deleteSQL);
		activity.database.execSQL(deleteSQL);
		activity.selectedHistoryItems.clear();
		// Sent only after the database write and the selection clear, so the UI sees the final
		// state.
		activity.uiHandler.sendEmptyMessage(7);
	}
	
}
