/*
 * Each instance is fixed to one index at construction; a click closes the dialog and passes that
 * index, not the clicked position, to setOnceRequestNum.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class SelectIndexClickListener implements DialogInterface.OnClickListener {

	private final int index;

	final PadWebAbstractActivity activity;

	SelectIndexClickListener(PadWebAbstractActivity pPadWebAbstractActivity,
			int pIndex) {
		activity = pPadWebAbstractActivity;
		index = pIndex;
	}

	@Override
	public void onClick(DialogInterface dialog, int posotion) {
		dialog.dismiss();
		activity.setOnceRequestNum(index);
	}
}
