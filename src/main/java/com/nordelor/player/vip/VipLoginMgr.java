/*
 * Runs the VIP account login and keeps the login state in static fields shared across the app.
 * login stores the account, password, service, activity and caller callback, then starts a
 * LoginTask whose background step checks the network, posts the credentials to a check URL, logs
 * in through IP2pService and fetches user info. onPostExecute sets the flags, broadcasts
 * com.nordelor.player.vip.login with a state extra and hands the code to LoginResultHandler, which
 * either schedules a retry or forwards to the caller's callback. logout and forceLogout clear
 * loggedIn and broadcast com.nordelor.player.vip.logout.
 */
package com.nordelor.player.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.RemoteException;

import com.nordelor.player.R;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.IP2pService;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.vip.cloud.CloudManager;
import com.nordelor.player.vip.crypto.NetworkUtils;
import com.nordelor.player.vip.entity.CoolUserInfor;
import com.nordelor.player.vip.entity.VipAccInfor;
import com.nordelor.player.vip.jni.CryptTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class VipLoginMgr {
	public static interface LoginCallback {
		void onLoginFinished(int ret, CoolUserInfor u ,VipAccInfor a,String msg);
	}

	/**
	 * Runs one login attempt: doInBackground takes the account and the plain password, and its
	 * Integer code reaches onLoginResult on the main thread.
	 */
	static class LoginTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... paramsArgs) {
			return loginInBackground(paramsArgs);
		}

		@Override
		protected void onPostExecute(Integer resultCode) {
			onLoginResult(resultCode);
		}

		public LoginTask(Activity ctx, IP2pService s, LoginCallback c) {
			callback = c;
			p2pService = s;
			resources = ctx.getResources();
			activity = ctx;
		}

		/**
		 * Returns 0 on success or a negative code, and leaves a text for the user in message. The
		 * codes are -7 when no network is available, -100 when the HTTP check fails, or else the
		 * service's vipUserLogin and getVipUserInfor results, with -1 from vipUserLogin turned
		 * into -1000.
		 */
		protected Integer loginInBackground(String[] paramsArgs) {
			if (!CoolTools.isNetworkAvailable(activity)) {
				Log.d(TAG, "login doinbackground no network!");
				message = resources
						.getString(R.string.player_vip_login_err_network);
				return -7;
			}

			// get info from caller
			String accountParam = paramsArgs[0];
			String passwordParam = paramsArgs[1];
			// Only the service call gets the hashed password; checkCredentials below receives the
			// plain value from paramsArgs[1].
			passwordParam = CryptTool.getPswHash(passwordParam);
			boolean isEmail = NetworkUtils.isEmail(accountParam);
			// the account is passed either as user name or as mail address
			String username = isEmail ? null : accountParam;
			String emailParam = isEmail ? accountParam : null;
			
			// The check URL comes from the nordelor.vip.check_url system property, with a built-in
			// default. Example: a body containing password error gives 2, so the task returns -100
			// with the user id message before the service is called.
			int ret = checkCredentials(accountParam, paramsArgs[1], System.getProperty("nordelor.vip.check_url", "http://192.168.0.108/user/mobileLogin.php?action=check"));
			switch(ret){
			case 0:
				message = "";
				break;
			case 1:
				message = resources .getString(R.string.player_vip_login_err_network);
				return -100;
			case 2:
				message = resources.getString(R.string.player_vip_login_err_uid);
				return -100;
			default:
				break;
			}

			// keeps the check result if the service call fails
			int loginRet = ret;
			try {
				loginRet = p2pService.vipUserLogin(username, emailParam,
						passwordParam);
				Log.d(TAG, "call mP2pService.vipUserLogin name:"
						+ accountParam + "ret:"
						+ loginRet);
			} catch (RemoteException e) {
				message = "remote exception,can't call vipUserLogin";
			}// if login failed .return a fail result

			// -1: the service has no engine yet (the screen waits for it); a refused login keeps its code
			if (loginRet == -1) {
				loginRet = -1000;
				message = "";
			} else {
				CoolUserInfor ui = null;
				// getVipUserInfor runs only when vipUserLogin returned 0; any other code goes
				// straight to the message switch.
				try {
					// and get the more info
					ui = new CoolUserInfor();
					if (loginRet == 0)
						loginRet = p2pService.getVipUserInfor(ui);
					Log.d(TAG, "getVipUserInfor ret:" + loginRet);
				} catch (Exception e) {
					// Any exception while fetching user info ends the task at once with -1.
					loginRet = -1;
					message = resources
							.getString(R.string.player_vip_login_err_failed);
					if (true)
						return loginRet;
				}

				// Maps each failure code to a user message. Codes -5, -6, -7 and -10 share the
				// network text, and -3 and -11 share the user id text. Codes not listed keep
				// whatever message was set earlier.
				switch (loginRet) {
				case -11:
					message = resources
							.getString(R.string.player_vip_login_err_uid);
					break;

				case -10:
					message = resources
							.getString(R.string.player_vip_login_err_network);
					break;

				case -9:
					message = resources
							.getString(R.string.player_vip_login_err_invalid_session);
					break;

				case -8:
					message = resources
							.getString(R.string.player_vip_login_err_invalid_mail);
					break;

				case -7:

				case -6:

				case -5:
					message = resources
							.getString(R.string.player_vip_login_err_network);
					break;

				case -4:
					message = resources
							.getString(R.string.player_vip_login_err_failed);
					break;

				case -3:
					message = resources
							.getString(R.string.player_vip_login_err_uid);
					break;

				case -2:

				case -1:
					message = resources
							.getString(R.string.player_vip_login_err_failed);
					break;

				// Only a full success stores the fetched user and accelerate info in the statics
				// read by getUserInfo and the callback. If getVipGlobalAccelerateInfo throws, the
				// code stays 0 and accInfo keeps its previous value.
				case 0: {
					try {
						// save user.
						userInfo = ui;
						// update accelerate status
						accInfo = p2pService.getVipGlobalAccelerateInfo();
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
					break;
				}

				default:
					break;
				}// switch

			}// else ie login ret ok
			return loginRet;
		}

		/**
		 * Runs on the main thread. loggedIn, loginVerified and forceLogoutFlag are updated before
		 * the broadcast, so receivers already see the new state through isLoggedIn.
		 */
		protected void onLoginResult(Integer result) {
			Log.d(TAG, "login return send broadcast ret: " + result + " tid:"
					+ Thread.currentThread().getId());
			if (result.intValue() == 0) {
				loggedIn = true;
				forceLogoutFlag = false;
				loginVerified = true;
				Intent broadcast = new Intent(
						"com.nordelor.player.vip.login");
				broadcast.putExtra("state", true);
				activity.sendBroadcast(broadcast);
				Log.d(TAG, "VipLoginTask login ok,begin cloud refresh first time!");
				// The refresh_after_login setting, true when unset, is passed on to refreshAsync;
				// the refresh is skipped when CloudManager.getInstance returns null.
				boolean refreshFromServer = PlayerApplication.mSettings.getBoolean("refresh_after_login", true);
				Log.d(TAG, "refresh from server ?"+refreshFromServer);
				CloudManager cm = CloudManager.getInstance();
				if(cm != null){
					cm.refreshAsync(activity, refreshFromServer);
				}
			} else {
				loggedIn = false;
				loginVerified = false;
				Intent broadcast = new Intent(
						"com.nordelor.player.vip.login");
				broadcast.putExtra("state", false);
				Log.d(TAG, "send broadcast : false tid:"
						+ Thread.currentThread().getId());
				activity.sendBroadcast(broadcast);
			}
			if (callback != null) {
				callback.onLoginFinished(result, VipLoginMgr.userInfo,
						VipLoginMgr.accInfo, message);
			}
		}
		private String message;
		private Resources resources;
		private LoginCallback callback;
		private Activity activity;
		private IP2pService p2pService;
	}

	/**
	 * Cancels any pending retry (message 0) and running task, and clears the flags and references,
	 * so the next login call can start. userInfo, account and password are kept.
	 */
	public static void reset(){
		currentActivity = null;
		callback = null;
		handler.removeMessages(0);
		loggedIn = false;
		loginVerified = false;
		if(loginTask != null){
			loginTask.cancel(true);
			loginTask = null;
		}
		loggingIn = false;
		p2pService = null;
	}

	/**
	 * Acts only when logged in: it clears loggedIn, sets the flag read by isForceLogout and
	 * broadcasts the logout action. loginVerified is left unchanged.
	 */
	public static void forceLogout(Context ctx) {
		Log.d(TAG, "forceLogout");
		
		if (!loggedIn) {
			Log.d(TAG,
					"forceLogout and already logout.not need to send broadcast");
			return;
		}

		loggedIn = false;
		forceLogoutFlag = true;

		Intent intent = new Intent("com.nordelor.player.vip.logout");
		ctx.sendBroadcast(intent);
	}

	public static CoolUserInfor getUserInfo() {
		return userInfo;
	}

	public static boolean isForceLogout() {
		return forceLogoutFlag;
	}

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	public static boolean isLoginVerified() {
		return loginVerified;
	}

	// return true if login is pending,false if the param error.
	public static boolean login(Activity ctx, IP2pService p2pService,
			String name, String password, LoginCallback cb, boolean reLogin) {
		boolean ret;
		Log.d(TAG, "VipLoginMgr loginAsync uid:" + name);
		if (ctx == null) {
			Log.d(TAG, "VipLoginMgr loginAsync but ctx is null ,return false");

			ret = false;
		} else if ((loginTask == null) && (p2pService != null) && !loggingIn) {
			if (loggedIn) {
				return false;
			}
			keepAccount = false;
			VipLoginMgr.loggingIn = true;
			relogin = reLogin;
			// RetryHandler and loginWithSaved reuse these statics; the password is kept as given,
			// and hashing happens inside the task.
			VipLoginMgr.p2pService = p2pService;
			currentActivity = ctx;
			callback = cb;
			account = name;
			VipLoginMgr.password = password;
			loginTask = new LoginTask(ctx, p2pService, defaultCallback);
			loginTask.execute(new String[] { name, password });
			Log.d(TAG, "VipLoginMgr excute login task");
			ret = true;
		} else {
			Log.d(TAG, "sLoginTask is not null ,cancel this login");
			ret = false;
		}
		return ret;
	}

	public static boolean isLoggingIn() {
		return loggingIn;
	}

	// return false if like no uid or pwd
	public static boolean loginWithSaved(Activity ctx, IP2pService p2pService,
			boolean reLogin) {
		boolean ret = false;
		// Uses the statics from the last login call, not VipPrefs. An account under 3 characters
		// or a password under 6 returns false, and the started login has no caller callback.
		if ((account != null)
				&& (account.length() >= 3) && (password != null)
				&& (password.length() >= 6) && !loggingIn) {
			ret = login(ctx, p2pService, account, password, null, reLogin);
		} else {
			Log.d(TAG, "loginAsync but no saved uid or pwd");
		}
		return ret;
	}

	// logout and reset all data
	// return true if p2p return ok
	public static boolean logout(Context ctx, IP2pService p2pService,
			boolean keepAccounts) {
		boolean ret = false;
		Log.d(TAG, "logout");
		// When not logged in, it returns true without calling the service. Otherwise p2pService
		// must be non-null, since only RemoteException is caught. Local state is cleared and the
		// broadcast is sent even if the service reports failure, so ret only tells whether the
		// service agreed.
		if (!loggedIn) {
			Log.d(TAG, "logout,but alrady logout so return.");
			ret = true;
		} else {
			try {
				if (p2pService.vipUserLogout()) {
					ret = true;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			Log.d(TAG, "VipManager logout return " + ret);
			if (!ret) {
				ret = false;
			}
			
			loggedIn = false;
			loginVerified = false;

			keepAccount = keepAccounts;
			Intent intent = new Intent(
					"com.nordelor.player.vip.logout");
			ctx.sendBroadcast(intent);
		}
		return ret;
	}

	public static void setForceLogout(boolean forceLogoutFlag) {
		VipLoginMgr.forceLogoutFlag = forceLogoutFlag;
	}

	public static void updateVipStatus(Activity activity, IP2pService p2pService) {
		Log.d(TAG, "updateVipStatus called");
		// Only refreshes an existing VIP user (isVip equal to 1). The fetched info replaces
		// userInfo only when its userName matches, and errors are printed and otherwise ignored.
		if ((userInfo == null) || (userInfo.isVip != 1)) {
			return;
		}

		try {
			CoolUserInfor buf = new CoolUserInfor();
			// update user infor
			p2pService.getVipUserInfor(buf);
			if ((buf.userName != null)
					&& buf.userName.equals(userInfo.userName)) {
				userInfo = buf;
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Posts u_name and u_password as a UTF-8 form and maps the reply: 0 when the body is exactly
	 * the redirect script, 2 when it contains password error, 1 otherwise. A non-200 status or any
	 * exception leaves the body empty, which also gives 1.
	 */
	private static int checkCredentials(String name, String password, String serverUrl) {
		String url = serverUrl;
		String response = "";
		System.out.println("u_name:"+name);
		HttpPost httpRequest = new HttpPost(url);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("u_name", name));
		params.add(new BasicNameValuePair("u_password", password));
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = client
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				response = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG, response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		if(response.equals("<script>window.location.href='index.php';</script>"))
			return 0;	//check ok
		else if(response.indexOf("password error", 0) >= 0)	//error password
			return 2;
		else	//other error
			return 1;
	}

	static final String TAG = "COOL_VIP";

	public static Activity currentActivity;
	/**
	 * Non-null from login until the final result is handled, including while a retry is waiting;
	 * login refuses to start while it is set.
	 */
	public static LoginTask loginTask;
	static LoginCallback callback;
	static String account;
	static String password;
	static IP2pService p2pService;
	static boolean loggingIn = false;
	private static boolean loggedIn = false;
	public static boolean loginVerified = false;
	private static boolean forceLogoutFlag = false;
	private static boolean keepAccount = false;
	/**
	 * When true, LoginResultHandler retries failures other than -3 every 10 s.
	 */
	static boolean relogin = false;
	static CoolUserInfor userInfo;
	private static VipAccInfor accInfo;
	
	/**
	 * Retry timer: message 0 makes RetryHandler start a new LoginTask from the stored statics, and
	 * removeMessages(0) cancels a pending retry.
	 */
	static Handler handler = new RetryHandler();
	static LoginCallback defaultCallback = new LoginResultHandler();

}
