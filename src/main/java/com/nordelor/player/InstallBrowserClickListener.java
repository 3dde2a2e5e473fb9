/*
 * Opens the file at CoolBrowserLinker.BROWSER_INSTALL_PATH with an ACTION_VIEW intent typed as an
 * Android package archive, then dismisses the dialog.
 */
package com.nordelor.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.nordelor.player.util.CoolBrowserLinker;

import java.io.File;

class InstallBrowserClickListener implements DialogInterface.OnClickListener {

	final PadWebActivity activity;

	InstallBrowserClickListener(PadWebActivity pPadWebActivity) {
		activity = pPadWebActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		Intent intentA = new Intent(Intent.ACTION_VIEW);
		intentA.setDataAndType(Uri.fromFile(new File(
				CoolBrowserLinker.BROWSER_INSTALL_PATH)),
				"application/vnd.android.package-archive");
		// NEW_TASK starts the target in its own task; NO_USER_ACTION keeps the caller's
		// onUserLeaveHint from firing.
		intentA.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		activity.startActivity(intentA);
		dialog.dismiss();
	}
}
