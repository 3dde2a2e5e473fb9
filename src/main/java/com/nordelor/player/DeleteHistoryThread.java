/*
 * Worker started by DeleteHistoryDialogListener. For each history record it posts message 7 with
 * that record to the activity's handler, then deletes all the records from T_HISTORY through
 * dbUtil in one statement. Afterwards it empties the passed list, dismisses the progress dialog
 * and sends message 20.
 */
package com.nordelor.player;

import android.app.ProgressDialog;
import android.os.Message;

import com.nordelor.player.util.db.IMedia;

import java.util.List;

class DeleteHistoryThread extends Thread 
{
	final DeleteHistoryDialogListener listener;
	private final List records;
	private final ProgressDialog progressDialog;
	
	DeleteHistoryThread(DeleteHistoryDialogListener listener, List records, ProgressDialog dialog)
	{
		this.listener = listener;
		this.records = records;
		this.progressDialog = dialog;
	}
	
	public void run()
	{
		StringBuilder historySQLBuilder = new StringBuilder("DELETE FROM ");
		historySQLBuilder.append("T_HISTORY").append(" WHERE ");
		for(IMedia item : (List<IMedia>) records)
		{
			HistoryMediaInfo hisItem = (HistoryMediaInfo) item;
			// Positions 3 and 8 build "DELETE FROM T_HISTORY WHERE _id=3 OR _id=8 OR ", and the
			// check below trims the final "OR ".
			historySQLBuilder.append("_id").append("=").append(hisItem.getPosition()).append(" OR ");
			Message msg = Message.obtain(listener.activity.handler);
	    	msg.what = 7;
	    	msg.obj = hisItem;
	    	listener.activity.handler.sendMessage(msg);
		}
		
		String historySQL = historySQLBuilder.toString();
		if(historySQL.endsWith("OR ")) {	
			//if it is the last one, eliminate the "OR"
			historySQL = historySQL.substring(0, historySQL.length() - "OR ".length());
		}
		
		listener.activity.dbUtil.execSQL(historySQL);
		// The caller's list is cleared in place, so any holder of the same list sees it empty
		// after the delete.
		records.clear();
		progressDialog.dismiss();
		
		listener.activity.handler.sendEmptyMessage(20);
	}
}
