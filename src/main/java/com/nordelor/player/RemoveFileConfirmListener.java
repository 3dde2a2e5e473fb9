/*
 * Confirm handler that logs the start, notifies the adapter of the activity's current list that
 * its data changed, and then dismisses the dialog.
 */
package com.nordelor.player;

import android.content.DialogInterface;

import com.nordelor.player.util.Log;

/**
 * 确认删除文件监听器
 */
class RemoveFileConfirmListener implements DialogInterface.OnClickListener{

	final PadLocalFileActivity activity;

	RemoveFileConfirmListener(PadLocalFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.i("PadLocalFileActivity", "Begin remove file");
		activity.getCurrentAdapter().notifyDataSetChanged();
		dialog.dismiss();
	}

}
