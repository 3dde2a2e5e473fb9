/*
 * Dialog button listener that only dismisses the dialog it belongs to; the two stored activity
 * references are not used by the click.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final PadDownloadTaskActivity owner;
	final PadDownloadTaskActivity activity;

	DismissClickListener( final PadDownloadTaskActivity activity) {
		this.owner = activity;
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
