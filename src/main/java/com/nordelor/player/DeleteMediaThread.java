/*
 * Worker started by DeleteMediaDialogListener. It deletes each item's file if the file exists and
 * posts one message per item to the activity's handler, using the caller's type as the message
 * code whether or not the file was there. It then removes the items' rows in one mediaDao delete,
 * clears the shared list, dismisses the progress dialog and sends message 22.
 */
package com.nordelor.player;

import android.app.ProgressDialog;
import android.os.Message;

import com.nordelor.player.util.db.IMedia;

import java.io.File;
import java.util.List;

	class DeleteMediaThread extends Thread 
	{
    	final DeleteMediaDialogListener listener;
    	private final List items;
    	private final int type;
    	private final ProgressDialog progressDialog;
    	
    	DeleteMediaThread(DeleteMediaDialogListener listener, List items, int type, ProgressDialog dialog)
    	{
    		this.listener = listener;
    		this.items = items;
    		this.type = type;
    		progressDialog = dialog;
    	}
    	
    	public void run()
    	{
    		StringBuilder deleteIn = new StringBuilder(" IN (");
    		
    		for(IMedia item : (List<IMedia>) items)
    		{
    			deleteIn.append(item.getId()).append(",");
    			File file = new File(item.getPath());
    			if(file.exists())
    			{
    				file.delete();
    			}
    			Message msg = Message.obtain(listener.activity.handler);
		    	msg.what = type;
		    	msg.obj = item;
		    	listener.activity.handler.sendMessage(msg);
    		}
    		//在数据库中删除
    		String deleteStr = deleteIn.toString();
    		if(deleteStr.endsWith(",")) {
    			// Ids 4 and 9 give " IN (4,9)". An empty list leaves " IN (" and skips the
    			// database call.
    			deleteStr = deleteStr.substring(0, deleteStr.length()-1) + ")";
    			listener.activity.mediaDao.delete(deleteStr);
    		}
    		// Cleared in place, so the list owned by the dialog listener is empty afterwards.
    		items.clear();
    		progressDialog.dismiss();
    		listener.activity.handler.sendEmptyMessage(22);
    	}
	}
