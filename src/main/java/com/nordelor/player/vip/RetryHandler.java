package com.nordelor.player.vip;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class RetryHandler extends Handler {
	// VipLoginMgr creates it when first touched, on whatever thread that is: retries run on the main thread
	RetryHandler() {
		super(Looper.getMainLooper());
	}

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
