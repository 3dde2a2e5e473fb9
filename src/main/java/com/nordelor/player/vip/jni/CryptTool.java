/*
 * Loads two native libraries when the class initializes and exposes a native method returning a
 * hash string for a password.
 */
package com.nordelor.player.vip.jni;

public class CryptTool {

	static {
		System.loadLibrary("stlport_shared");
		System.loadLibrary("crypt_tool");
	}

	public static native String getPswHash(String psw);
}
