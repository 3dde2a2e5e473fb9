/*
 * Device identity helpers. They read the telephony device ID, the Wi-Fi MAC and the system serial
 * through reflection, and store a uid string in the shared settings. getId joins the device ID and
 * the serial and reduces the result to an int hash.
 */
package com.nordelor.player.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class QpadDevice {

	/**
	 * String.hashCode of the joined text; different devices can share a value.
	 */
	public static int getId(Context context) {
		String serial= getSerialNumber(context);
		String serial1 = getSerialNo();
		serial += serial1;
		return serial.hashCode();
	}

	public static String getType() {
		return "QPAD";
	}

	public static String getVendor() {
		return "";
	}

	public static String getHWVer() {
		return "";
	}

	public static String getCPUID(Context context) {
		return getSerialNumber(context);
	}

	/**
	 * A null device ID becomes an empty string, so the concatenation in getId never contains the
	 * text "null".
	 */
	public static String getSerialNumber(Context context) {
		String serial = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if (null == serial) {
			serial = "";
		}
		return serial;

	}

	public static String getMAC(Context context) {
		WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		if (null == info.getMacAddress()) {
			return "";
		}
		return info.getMacAddress();
	}

	/**
	 * commit writes synchronously before returning. PlayerApplication.mSettings must already be
	 * assigned.
	 */
	public static void setUID(final String uid) {
		SharedPreferences.Editor edit = PlayerApplication.mSettings.edit();
		edit.putString("qpad_uid", uid);
		edit.commit();

	}

	public static String getUID() {
		return PlayerApplication.mSettings.getString("qpad_uid", "");
	}

	/**
	 * Reaches the hidden SystemProperties class by reflection. The result is "unknown" when the
	 * property is unset, and stays empty when any reflective step throws. The class is passed as
	 * the receiver because get is static.
	 */
	public static String getSerialNo() {
		String serialno = "";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class,
					String.class);
			serialno = (String) (get.invoke(c, "ro.serialno", "unknown"));
		} catch (Exception ignored) {}
		return serialno;
	}

}
