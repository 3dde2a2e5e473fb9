package com.nordelor.player;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.List;

/**
 * Confirm handler for deleting the given media items. It cancels the dialog, turns off item
 * deletion in the list view and shows a non-cancelable progress dialog. It then starts a
 * DeleteMediaThread, which uses type as the message code for each deleted item.
 */
class DeleteMediaDialogListener implements DialogInterface.OnClickListener {

	final PadLocalFileActivityNew activity;
	private final List items;
	private final int type;
	
	DeleteMediaDialogListener(PadLocalFileActivityNew activity, List items, int type)
	{
		this.activity = activity;
		this.items = items;
		this.type = type;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.listView.setItemDeleteEnable(false);
		final ProgressDialog dialog1 = ProgressDialog.show(activity,
				activity.getString(R.string.text_delete_title),  
				activity.getString(R.string.text_delete_msg), true, false);  
		new DeleteMediaThread(this, items, type, dialog1).start();
	}

}
