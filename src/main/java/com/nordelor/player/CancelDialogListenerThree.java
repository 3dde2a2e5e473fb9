package com.nordelor.player;

import android.content.DialogInterface;

/**
 * 取消（不）删除文件监听器
 */
class CancelDialogListenerThree implements DialogInterface.OnClickListener {

	final PadLocalFileActivityNew activity;

	CancelDialogListenerThree(PadLocalFileActivityNew activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// cancel() rather than dismiss(), so any cancel listener on the dialog also runs.
		dialog.cancel();
	}
}
