/*
 * Handles the refusing button of a mobile-data prompt. It saves "Can_use_3G" as false and stores
 * the reminder choice from the checkbox. It then closes the dialog and calls
 * CoolTools.downloadWith3G with false.
 */
package com.nordelor.player;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.PlayerApplication;

class Deny3gClickListener implements DialogInterface.OnClickListener {

	private final CheckBox checkBox;

	final PadWebAbstractActivity activity;

	Deny3gClickListener(PadWebAbstractActivity padWebAbstractActivity,
			CheckBox pCheckBox) {
		activity = padWebAbstractActivity;
		checkBox = pCheckBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int posotion) {
		PlayerApplication.mSettings.edit()
				.putBoolean("Can_use_3G", false).commit();

		// A ticked box gives false, so "NetWork_Remind" always holds the inverse of the checkbox.
		boolean isNotRemind = !checkBox.isChecked();

		PlayerApplication.mSettings.edit()
				.putBoolean("NetWork_Remind", isNotRemind)
				.commit();

		dialog.dismiss();
		CoolTools.downloadWith3G(activity, false);
	}
}
