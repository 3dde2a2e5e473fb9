/*
 * Reacts to VIP login changes for the new download activity by updating its VIP menu and
 * refreshing the task list.
 */
package com.nordelor.player;

import com.nordelor.player.util.Log;
import com.nordelor.player.vip.VipLoginBroadcastReceiver;

class VipLoginReceiver extends VipLoginBroadcastReceiver {
	final PadDownloadActivityNew activity;
	VipLoginReceiver( final PadDownloadActivityNew activity) {
		this.activity = activity;
	}

		@Override
		public void onLoginStateChanged(boolean isVip) {
			// A login without VIP leaves the menu unchanged but still refreshes the tasks.
			if (isVip) {
				activity.updateVipMenu(isVip);
			}
			Log.i("PadDownloadActivityNew", "onLoginStateChanged query task");
			activity.refreshTaskList();
		}

		@Override
		public void onLogout() {

			activity.updateVipMenu(false);
			Log.i("PadDownloadActivityNew", "onLogout query task");
			activity.refreshTaskList();
		}

	}
