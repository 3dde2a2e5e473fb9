/*
 * Turns download messages into changes on the PadWebActivity's action button and status text. One
 * code shows a percentage and locks the button. Another finishes the download and offers
 * installation. The remaining known codes show a toast and call resetState, and unknown codes are
 * ignored.
 */
package com.nordelor.player;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class DownloadHandler extends Handler {

	final PadWebActivity activity;

	DownloadHandler(PadWebActivity acticity) {
		activity = acticity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// obj must be an Integer or the cast throws; for example, 37 is shown as "37%" while the
		// button stays disabled.
		case 774:
			String text = ((Integer) msg.obj).toString() + "%";
			activity.actionButton.setText(R.string.btn_downloading);
			activity.actionButton.setEnabled(false);
			activity.statusText.setVisibility(View.VISIBLE);
			activity.statusText.setText(text);
			break;
		// downloadState is set to 776 before updateButtonText runs, so the button text reflects
		// the new state before the install dialog opens.
		case 772:
			activity.statusText.setVisibility(View.GONE);
			activity.actionButton.setEnabled(true);
			activity.downloadState = 776;
			activity.updateButtonText();
			activity.showInstallDialog();
			break;
		case 773:
			Toast.makeText(activity, R.string.update_fail, Toast.LENGTH_SHORT)
					.show();
			activity.resetState();
			break;
		// Both codes share one network-unavailable toast and reset.
		case 770:
		case 771:
			Toast.makeText(activity, R.string.dialog_network_not_available,
					Toast.LENGTH_SHORT).show();
			activity.resetState();
			break;
		case 768:
			Toast.makeText(activity, R.string.text_no_sdcard, Toast.LENGTH_SHORT)
					.show();
			activity.resetState();
			break;
		case 769:
			Toast.makeText(activity,
					R.string.error_msg_p2p_insufficient_disk_space,
					Toast.LENGTH_SHORT).show();
			activity.resetState();
			break;
		default:
			break;
		}
	}
}
