/*
 * Joins a Wi-Fi network given its SSID, security type and password, and reports the SSID of the
 * current connection. enableNetwork runs enableNetworkHelper on a new thread and waits for it. The
 * helper stops the hotspot, turns Wi-Fi on and polls scan results through waitScanResult until the
 * SSID appears with the wanted security. It then builds a WifiConfiguration, replaces a saved
 * entry with the same SSID and security, adds the new one at top priority and reconnects. One
 * shared instance holds the WifiManager and WifiAp.
 */
package com.nordelor.nscreen.core;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.nordelor.nscreen.core.net.wifi.WifiAp;

import java.util.List;

public class PeerWifiAdmin {

	private static final String TAG = "PeerWiFiAdmin";

	// 定义WifiManager对象
	private WifiManager mWifiManager;
	// 扫描出的网络连接列表
	private List mWifiList;
	// 网络连接列表
	private List mWifiConfiguration;
	public static final String WEP = "WEP";

	public static final String PSK = "PSK";

	public static final String EAP = "EAP";

	public static final String OPEN = "Open";
	private Context mContext;
	private WifiAp wifiAp;

	private static PeerWifiAdmin wifiAdministrator = null;

	/**
	 * Creates the shared instance on the first call; later calls return it and ignore their
	 * context argument.
	 */
	public static PeerWifiAdmin getInstance(Context context) {
		if (wifiAdministrator == null) {
			wifiAdministrator = new PeerWifiAdmin(context);
		}
		return wifiAdministrator;
	}

	// 构造器
	private PeerWifiAdmin(Context context) {
		this.mContext = context;
		wifiAp = new WifiAp(mContext);
		// 取得WifiManager对象
		mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}

	// 打开连接
	final void enableNetworkHelper(String ssid, String security, String password) {
		if(wifiAp.IsWifiApEnabled()){
			wifiAp.stopWifiAp();
		}
		// 打开wifi
		if (!mWifiManager.isWifiEnabled()) {
			// Wi-Fi is switched on only when it is not already in the ENABLING state, so an enable
			// already under way is not requested twice.
			if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
				mWifiManager.setWifiEnabled(true);
			}
		}

		// 等待有热点可以连接
		boolean hasSsid = waitScanResult(ssid, security);
		if (hasSsid) {
			WifiConfiguration wifiConfig = new WifiConfiguration();
			// The framework takes a plain-text SSID wrapped in double quotes, so MyNet becomes
			// "MyNet" with the quotes; the match against saved entries below compares this quoted
			// form.
			wifiConfig.SSID = "\"" + ssid + "\"";
			wifiConfig.allowedAuthAlgorithms.clear();
			wifiConfig.allowedGroupCiphers.clear();
			wifiConfig.allowedKeyManagement.clear();
			wifiConfig.allowedPairwiseCiphers.clear();
			wifiConfig.allowedProtocols.clear();
			if (security.equals(WEP)) {
				if (!TextUtils.isEmpty(password)) {
					// A hex key of a valid WEP length is stored raw; any other text is quoted, so
					// 12345 is stored as "12345" and read as ASCII.
					if (isHexWepKey(password)) {
						wifiConfig.wepKeys[0] = password;
					} else {
						wifiConfig.wepKeys[0] = "\"" + password + "\"";
					}
				}
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

				wifiConfig.wepTxKeyIndex = 0;

			} else if (security.equals(PSK)) {
				wifiConfig.wepKeys[0] = null;
				if (!TextUtils.isEmpty(password)) {
					// A 64-digit hex string is taken as a raw key; anything else is quoted as a
					// passphrase.
					if (password.length() == 64 && isHex(password)) {
						wifiConfig.preSharedKey = password;
					} else {
						wifiConfig.preSharedKey = "\"" + password + "\"";
					}
				}
				
				wifiConfig.status = WifiConfiguration.Status.ENABLED;
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			} else if (security.equals(EAP)) {
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
			} else {
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			}

			mWifiConfiguration = mWifiManager.getConfiguredNetworks();
			int maxPriority = 0;
			// Finds the highest saved priority and removes at most one saved entry with the same
			// quoted SSID and inferred security. Saved EAP entries are never matched, because
			// getWifiConfigurationSecurity cannot return EAP.
			for (Object config : mWifiConfiguration) {
				WifiConfiguration wifi = (WifiConfiguration) config;
				if (maxPriority < wifi.priority) {
					maxPriority = wifi.priority;
				}
				if (wifi.SSID.equals(wifiConfig.SSID)) {
					String wifiSecurity = getWifiConfigurationSecurity(wifi);
					if (wifiSecurity.equals(security)) {
						mWifiManager.removeNetwork(wifi.networkId);
						break;
					}
				}
			}
			// Places the new network above all saved ones, e.g. saved priorities 3 and 7 give 8.
			wifiConfig.priority = maxPriority + 1;
			int networkId = mWifiManager.addNetwork(wifiConfig);
			Log.e(TAG, "add Network returned " + networkId);
			boolean enabled = mWifiManager.enableNetwork(networkId, true);
			Log.e(TAG, "enableNetwork returned " + enabled);
			mWifiManager.saveConfiguration();
			mWifiManager.reconnect();
		}
	}

	/**
	 * Checks the modes from the end of the array, so EAP wins over PSK and PSK over WEP:
	 * "[WPA2-EAP-CCMP]" gives EAP and "[WPA2-PSK-CCMP]" gives PSK. Capabilities with none of these
	 * give Open.
	 */
	private String getScanResultSecurity(ScanResult scanResult) {
		String cap = scanResult.capabilities;
		final String[] securityModes = { WEP, PSK, EAP };
		for (int i = securityModes.length - 1; i >= 0; i--) {
			if (cap.contains(securityModes[i])) {
				return securityModes[i];
			}
		}
		return OPEN;
	}

	/**
	 * Infers security from the stored keys only, with a pre-shared key taking precedence over a
	 * WEP key.
	 */
	private String getWifiConfigurationSecurity(WifiConfiguration wifiConfig) {

		if (!TextUtils.isEmpty(wifiConfig.preSharedKey)) {
			return PSK;
		}
		if (!TextUtils.isEmpty(wifiConfig.wepKeys[0])) {
			return WEP;
		}
		return OPEN;
	}

	/**
	 * Accepts only 0-9, A-F and a-f, and returns true for an empty string.
	 */
	private static boolean isHex(String key) {
		for (int i = key.length() - 1; i >= 0; i--) {
			final char c = key.charAt(i);
			if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'F' || c >= 'a' && c <= 'f')) {
				return false;
			}
		}

		return true;
	}

	private static boolean isHexWepKey(String wepKey) {
		final int len = wepKey.length();

		// WEP-40, WEP-104, and some vendors using 256-bit WEP (WEP-232?)
		if (len != 10 && len != 26 && len != 58) {
			return false;
		}

		return isHex(wepKey);
	}

	/**
	 * Reads the current scan results and does not start a scan. Returns false at once on a null
	 * list. Otherwise it checks once per second and gives up on the 21st failed pass, after about
	 * 20 seconds of sleeping.
	 */
	private boolean waitScanResult(String ssid, String security) {
		boolean found = false;
		int count = 0;
		while (true) {
			mWifiList = mWifiManager.getScanResults();
			if (mWifiList == null) {
				return false;
			}
			for (Object aScan_result : mWifiList) {
				ScanResult scanResult = (ScanResult) aScan_result;
				if (scanResult.SSID.equals(ssid)) {
					String scanResultSecurity = getScanResultSecurity(scanResult);
					if (scanResultSecurity.equals(security)) {
						found = true;
					}
				}
			}

			count += 1;
			if (count > 20 && !found) {
				return false;
			}
			if (found) {
				break;
			} else {

				// An interrupt is swallowed, so polling carries on.
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
		}
		return true;
	}

	/**
	 * Blocks the caller until the helper finishes or 60 seconds pass; after a timeout the helper
	 * thread keeps running.
	 */
	public void enableNetwork(final String ssid, final String security, final String password) {
		final Object lock = new Object();
		final boolean[] done = { false };
		Log.i(TAG, "enableNetwork start");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "enableNetwork enable Network......................");
				enableNetworkHelper(ssid, security, password);
				synchronized (lock) {
					Log.i(TAG, "enableNetwork notifyAll...");
					done[0] = true;
					lock.notifyAll();
				}
			}
		}).start();
		try {
			Log.i(TAG, "enableNetwork wait....");
			synchronized (lock) {
				// The done flag covers a helper that finishes before the caller takes the lock;
				// without it the notify would be missed and the caller would wait the full 60
				// seconds.
				if (!done[0]) {
					lock.wait(60000);
				}
			}
			Log.i(TAG, "enableNetwork wait stop");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty string when there is no manager, no connection info or no SSID.
	 */
	public String getSsid() {
		String ssid = "";
		if (mWifiManager != null&&mWifiManager.getConnectionInfo() != null) {

			ssid = mWifiManager.getConnectionInfo().getSSID();
			if (ssid == null) {
				ssid = "";
			}
		}
		return ssid;
	}

}
