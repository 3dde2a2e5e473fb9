/*
 * Closes the dialog, then passes the array given at construction to addCacheServers; the clicked
 * position is ignored, so every option adds the same items.
 */
package com.nordelor.player;

import android.content.DialogInterface;

class OptionsClickListener implements DialogInterface.OnClickListener {

	private final String[] items;

	final PadWebAbstractActivity activity;

	OptionsClickListener(PadWebAbstractActivity pPadWebAbstractActivity,
			String[] pItems) {
		activity = pPadWebAbstractActivity;
		items = pItems;
	}

	@Override
	public void onClick(DialogInterface dialog, int posotion) {
		dialog.dismiss();
		activity.addCacheServers(items);
	}
}
