/*
 * Opens the app's SharedPreferences files once at process start. It publishes them as static
 * fields that other classes read directly, such as PlayerActivity.setOrientation and QpadDevice.
 * The release flag, debug logging switch, Wi-Fi state and SD card availability are published the
 * same way. Android runs Application.onCreate before any activity is created, so those readers see
 * the values set here.
 */
package com.nordelor.player.util;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;

import com.nordelor.player.R;

public class PlayerApplication extends Application{
	public static final String SETTING = "Settings";
	public static final String P2P_CLOUD_FILE_SIZE = "P2PCloudFileSize";
	public static final String USER_BEHAVIOR="UserBehavior";//记录用户的行为
	public static final String APP_USE_TIME = "app_use_time";
	public static final String APP_IS_FIRST_LAUNCH = "app_is_first_launch";
	public static final String MEDIA_STOP_POSITION = "MediaStopPosition";
	
	public static final String P2P_SERVICE_SHARED = "ServiceUsedSharedPreference";
	public static boolean IS_RELEASE = false;
	
	/**
	 * Every one of these is assigned in onCreate, in MODE_PRIVATE.
	 */
	public static SharedPreferences mSettings, mP2PCLoudFileSize, mP2PMovieName, mP2PMovieUrl, mUserBehavior,mP2PServiceShared;
	public static boolean isTab=false;
	public static boolean sdCardAvailable = true;
	public static int WIFI_STATE = 1;
	public static final String TAG = "PlayerApplication";
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();
		mSettings = getSharedPreferences(SETTING, MODE_PRIVATE);
		mP2PCLoudFileSize=getSharedPreferences(P2P_CLOUD_FILE_SIZE, MODE_PRIVATE);
		mP2PMovieName=getSharedPreferences("P2PMovieName", MODE_PRIVATE);
		mP2PMovieUrl=getSharedPreferences("P2PMovieUrl", MODE_PRIVATE);
		mUserBehavior=getSharedPreferences(USER_BEHAVIOR, MODE_PRIVATE);
		mP2PServiceShared=getSharedPreferences(P2P_SERVICE_SHARED, MODE_PRIVATE);
		// The comparison ignores case, so "TRUE" also counts; any other text leaves it false.
		IS_RELEASE = "true".equalsIgnoreCase(getString(R.string.is_release));
		Log.DEBUG = CoolTools.isDebugMode(this.getApplicationContext());
		WifiManager wm = (WifiManager)getSystemService(WIFI_SERVICE);
		// A snapshot taken at start; this class does not update it later. Without a WifiManager
		// the disabled state is stored.
		WIFI_STATE = wm!=null?wm.getWifiState():WifiManager.WIFI_STATE_DISABLED;
		sdCardAvailable = CoolTools.checkSDPath();
	}
	
	@Override
	public void onLowMemory() {
		Log.w(TAG, "-------onLowMemory--------");
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		Log.w(TAG, "--------onTerminate--------");
		super.onTerminate();
	}
}
