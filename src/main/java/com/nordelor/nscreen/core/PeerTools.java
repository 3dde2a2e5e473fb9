package com.nordelor.nscreen.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.File;

public class PeerTools
{
	private static final String TAG = "PeerTools";

	/**
	 * Dotted IPv4 address of the Wi-Fi connection, "127.0.0.1" when not connected.
	 */
	public static String getLocalIpAddress(Context context)
	{
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
		if (ipAddress == 0)
			return "127.0.0.1";
		return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
				+ ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
	}

	/**
	 * Hands the APK file to the system installer; false when nothing can install it.
	 */
	public static boolean installApk(Context context, String filePath)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			context.startActivity(intent);
			return true;
		}
		catch (Exception e)
		{
			Log.e(TAG, "installApk failed: " + filePath, e);
			return false;
		}
	}
}
