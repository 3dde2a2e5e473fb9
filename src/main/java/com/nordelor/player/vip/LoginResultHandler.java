/*
 * Receives each LoginTask result from VipLoginMgr and decides whether the login is finished or
 * retried. Success toasts the user name. A failure with relogin set, except code -3, posts a retry
 * and returns early, so loginTask, currentActivity and loggingIn stay set for RetryHandler.
 * Otherwise the caller's callback is told and that state is cleared, which lets a new login start.
 */
package com.nordelor.player.vip;

import android.widget.Toast;

import com.nordelor.player.R;
import com.nordelor.player.util.Log;
import com.nordelor.player.vip.entity.CoolUserInfor;
import com.nordelor.player.vip.entity.VipAccInfor;

class LoginResultHandler implements VipLoginMgr.LoginCallback {

	@Override
	public void onLoginFinished(int ret, CoolUserInfor u, VipAccInfor a,
			String msg) {
		// when got result,will reset all paramters

		Log.d(VipLoginMgr.TAG, "VipLoginMgr login finished state:" + ret + " msg:" + msg);
		if (ret == 0 && VipLoginMgr.currentActivity != null){
			VipLoginMgr.handler.removeMessages(0);
			String tipMsg = VipLoginMgr.userInfo.userName
					+ " "
					+ VipLoginMgr.currentActivity.getResources().getString(
							R.string.player_vip_login_sucess);
			Toast.makeText(VipLoginMgr.currentActivity, tipMsg, Toast.LENGTH_SHORT).show();
			VipLoginMgr.p2pService = null;
		} else {
			if (VipLoginMgr.relogin && ret != -3) {
				Log.d(VipLoginMgr.TAG, "VipLoginMgr login failed,code:" + ret
						+ " and need relogin,wait :10000");
				// Example: code -7 posts message 0, which RetryHandler handles 10 s later.
				VipLoginMgr.handler.sendEmptyMessageDelayed(0, 10000L);
				return;
			}
		}
		if (VipLoginMgr.callback != null) {
			VipLoginMgr.callback.onLoginFinished(ret, u, a, msg);
		}
		VipLoginMgr.loginTask = null;
		VipLoginMgr.currentActivity = null;
		VipLoginMgr.loggingIn = false;
	}

}
