/*
 * Reads and writes the VIP login settings in the private vip_config shared preferences: the
 * account name, a DES-encrypted password, and the remember-password and auto-login options.
 * saveCredentials and getPassword must use the same key name and cipher key, because the password
 * is encrypted on write and decrypted on read.
 */
package com.nordelor.player.vip;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordelor.player.util.Log;
import com.nordelor.player.vip.crypto.DesCipher;

public class VipPrefs {
    public static String getAccount(Context context) {
    	String name = "";
        SharedPreferences settings;

        settings = context.getSharedPreferences("vip_config", Context.MODE_PRIVATE);

        if (null != settings) {
            name = settings.getString("account", "");
        }
        return name;
    }

    public static boolean isAutoLogin(Context context) {
        boolean autoLogin = false;
        SharedPreferences settings;

        settings = context.getSharedPreferences("vip_config", Context.MODE_PRIVATE);

        if (null != settings) {
            // Defaults to true, so auto login is on before anything is saved.
            autoLogin = settings.getBoolean("autologin", true);
        }
        return autoLogin;
    }

    public static boolean isRememberPassword(Context context) {
    	boolean rempwd = false;
        SharedPreferences settings;

        settings = context.getSharedPreferences("vip_config", Context.MODE_PRIVATE);

        if (null != settings) {
        	// Also defaults to true when never saved.
        	rempwd = settings.getBoolean("rmbpwd", true);
        }
        return rempwd;
    }

    public static String getPassword(Context context) {
    	String password = "";
        SharedPreferences settings;

        settings = context.getSharedPreferences("vip_config", Context.MODE_PRIVATE);

        if (null != settings) {
        	// The key is spelled pasword here and in saveCredentials; renaming one side loses
        	// stored passwords.
        	String pwd = settings.getString("pasword", "");
        	// If decryption throws, the empty default is returned rather than the stored text.
        	try {
        		Log.d("TEST", "read before");
        		pwd = DesCipher.decrypt(pwd, "CHANGEME");
        		Log.d("TEST", "read after");
        		password = pwd;
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return password;
    }

    public static void saveCredentials(Context context, String account,
            String password) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences("vip_config", Context.MODE_PRIVATE);
        if (null != settings) {
            editor = settings.edit();

            editor.putString("account", account);
            // A null password leaves the stored one unchanged, so the account can be updated on
            // its own.
            if (null != password) {
            	String encrypted;
            	try {
            		Log.d("TEST", "save before");
					encrypted = DesCipher.encrypt(password, "CHANGEME");
					Log.d("TEST", "save after");
				} catch (Exception e) {
					// falls back to storing the value as given
					encrypted = password;
					e.printStackTrace();
				}
				editor.putString("pasword", encrypted);
            }
            // commit writes synchronously before returning.
            editor.commit();
        }
    }

    public static void saveLoginOptions(Context context, Boolean rempwd, Boolean autoLogin) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences("vip_config", Context.MODE_PRIVATE);

        if (null != settings) {
            editor = settings.edit();
            // A null option is left as stored; LogoutClickListener passes null and false to turn
            // off only auto login.
            if(null != rempwd){
            	editor.putBoolean("rmbpwd", rempwd);
            }
            if(null != autoLogin){
            	editor.putBoolean("autologin", autoLogin);
            }
            editor.commit();
        }
    }
}
