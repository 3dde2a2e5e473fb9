/*
 * Dialog button handler that cancels the dialog whose button was pressed, leaving every file
 * untouched.
 */
package com.nordelor.player;

import android.content.DialogInterface;

/**
 * 取消（不）删除文件监听器
 */
class DeleteMediaCancelListener implements DialogInterface.OnClickListener {

	final PadLocalFileActivityNew activity;

	DeleteMediaCancelListener(PadLocalFileActivityNew activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
