/*
 * Reads the address typed into the dialog's edit field when the button is pressed. If the field
 * has text, it closes the dialog and passes the text to the activity's openOtherUrlTask.
 */
package com.nordelor.player;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class OpenUrlClickListener implements DialogInterface.OnClickListener {
	final PadDownloadTaskActivity owner;
	private final View dialogView;
	final PadDownloadTaskActivity activity;

	OpenUrlClickListener( final PadDownloadTaskActivity activity,
			final View dialogView) {
		this.owner = activity;
		this.dialogView = dialogView;
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {

		EditText et = (EditText) dialogView
				.findViewById(R.id.open_cool_url_edit_text);
		String url = et.getText().toString();
		// An empty entry only shows a toast, and the activity is not called.
		if (url == null || url.equals("")) {
			Toast.makeText(owner, R.string.toast_input_null,
					Toast.LENGTH_SHORT).show();
		} else {
			dialog.dismiss();
			owner.openOtherUrlTask(url);
		}
	}
}
