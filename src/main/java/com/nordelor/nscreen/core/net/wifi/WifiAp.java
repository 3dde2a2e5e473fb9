package com.nordelor.nscreen.core.net.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class WifiAp {

    /**
     * The state values must use the same numbering as getWifiApState, because IsWifiApEnabled
     * compares ENABLED against it directly.
     */
    public static final String EXTRA_WIFI_AP_STATE   = "wifi_state";
    public static final int WIFI_AP_STATE_ENABLED = 3;
    public static final int WIFI_AP_STATE_FAILED = 4;
    public static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";

    private MyWifiApManager mWifiManager;

    public WifiAp(Context context) {
        mWifiManager = new MyWifiApManager(context);
    }

    /**
     * Configures the AP with the given SSID only.
     *
     * @param ssid -The AP's SSID
     */
    public void ConfigAp(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        mWifiManager.setWifiApConfiguration(config);
    }

    /**
     * This sets up a WPA-PSK access point and stores key as the pre-shared key exactly as given.
     */
    public void ConfigAp(String ssid, String key) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);//有密码
        config.preSharedKey = key;
        mWifiManager.setWifiApConfiguration(config);
    }

    public boolean IsWifiApEnabled() {
        return mWifiManager.getWifiApState() == WIFI_AP_STATE_ENABLED;
    }

    /**
     * State 2 counts as already started, so no second enable call is made. A failed state read
     * yields 4, which falls through to enabling.
     */
    public boolean startWifiAp() {
        int stat = mWifiManager.getWifiApState();
        if ((stat == WIFI_AP_STATE_ENABLED) || (stat == 2)) {
            return true;
        } else {
            return mWifiManager.setWifiApEnabled(null, true);
        }
    }

    /**
     * This blocks the calling thread. States 0 and 1 return true without a disable call. Otherwise
     * it polls once a second and returns false after seven sleeps, about seven seconds.
     */
    public boolean stopWifiAp() {
        boolean result = false;
        int stat = mWifiManager.getWifiApState();
        if ((stat == 1) || (stat == 0))
            return true;

        mWifiManager.setWifiApEnabled(null, false);
        int i = 0;
        // wait up to a few seconds for the AP to report the disabled state
        while (mWifiManager.getWifiApState() != 1) {
            try {
                // Interruptions are swallowed, so the wait keeps counting.
                Thread.sleep(1000);
            } catch (Exception localException1) {
            }

            if (i++ >= 6) {
                return result;
            }
        }

        return true;
    }

    /**
     * Wraps hidden WifiManager methods reached by reflection. Every call catches all exceptions
     * and returns a default value instead of throwing.
     */
    public static class MyWifiApManager {
          /**
           * This is returned when the state cannot be read, and has the same value as the outer
           * FAILED constant.
           */
          public static final int WIFI_AP_STATE_FAILED = 4;

        private final WifiManager mWifiManager;

        public MyWifiApManager(Context context) {
            mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }

        /**
         * Enables or disables the access point through the hidden WifiManager method.
         *
         * @param wifiConfig SSID, security and channel details as part of WifiConfiguration
         * @return {@code true} if the operation succeeded, {@code false} otherwise
         */
          public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
              boolean result = false;

              try {
                  if (enabled) {
                      // Wi-Fi station mode is turned off before enabling the AP
                      mWifiManager.setWifiEnabled(false);
                 }
                  // Station mode stays off even if this lookup or call fails. getMethod needs the
                  // exact parameter types; a missing method lands in the catch and yields false.
                  Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                  result = (Boolean) method.invoke(mWifiManager, wifiConfig, enabled);
              } catch (Exception e) {
                  e.printStackTrace();
              }
              return result;
          }

        /**
         * Gets the Wi-Fi AP state.
         *
         * @return the AP state, or {@link #WIFI_AP_STATE_FAILED} if it cannot be read
         */
          public int getWifiApState() {
              int state = WIFI_AP_STATE_FAILED;
              try {
                  Method method = mWifiManager.getClass().getMethod("getWifiApState");
                  // A null result also ends in the catch and leaves the default of 4.
                  state = (Integer) method.invoke(mWifiManager);
              } catch (Exception e) {
                  e.printStackTrace();
              }
              return state;
          }

          /**
           * Gets the Wi-Fi AP Configuration.
           * @return AP details in {@link WifiConfiguration}
           *
           */
           public WifiConfiguration getWifiApConfiguration() {
               // This stays null when the hidden method is missing or throws.
               WifiConfiguration wifiApConfig = null;
               try {
                   Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
                   wifiApConfig = (WifiConfiguration) method.invoke(mWifiManager);
               } catch (Exception e) {
                   e.printStackTrace();
               }
               return wifiApConfig;
           }

           /**
            * Sets the Wi-Fi AP Configuration.
            * @return {@code true} if the operation succeeded, {@code false} otherwise
            */
           public boolean setWifiApConfiguration(WifiConfiguration wifiConfig) {
               boolean result = false;
               try {
                   Method method = mWifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
                   result = (Boolean) method.invoke(mWifiManager, wifiConfig);
               } catch (Exception e) {
                   e.printStackTrace();
               }
               return result;
           }

        public int setWifiApConfig(WifiConfiguration wifiApConfig) {
              // Returns 4 when the call cannot be made, matching getWifiApState.
              int state = WIFI_AP_STATE_FAILED;
              try {
                  Method method = mWifiManager.getClass().getMethod("setWifiApConfig", WifiConfiguration.class);
                  state = (Integer) method.invoke(mWifiManager, wifiApConfig);
              } catch (Exception e) {
                  e.printStackTrace();
              }
              return state;
          }
    }
}
