/*
 * Only dismisses the dialog on click; the PadWebActivityForPad reference is stored and not used
 * here.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class DismissPadWebClickListener implements DialogInterface.OnClickListener {

	final PadWebActivityForPad activity;

	DismissPadWebClickListener(PadWebActivityForPad pPadWebActivityForPad) {
		activity = pPadWebActivityForPad;
	}

	@Override
	public void onClick(DialogInterface dialog, int posotion) {
		dialog.dismiss();
	}
}
