package com.nordelor.player.vip;

import android.os.Handler;
import android.os.Message;

class RetryHandler extends Handler {
	public void handleMessage(Message msg) {
		if (VipLoginMgr.loginTask != null) {
			VipLoginMgr.loginTask.cancel(true);
			VipLoginMgr.loginTask = null;
		}
		VipLoginMgr.loginTask = new VipLoginMgr.LoginTask(VipLoginMgr.currentActivity,
				VipLoginMgr.p2pService, VipLoginMgr.defaultCallback);
		VipLoginMgr.loginTask.execute(new String[] { VipLoginMgr.account,
				VipLoginMgr.password });
	}
}
