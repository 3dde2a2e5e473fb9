/*
 * Stand-in for the native library crypt_tool (com.nordelor.player.vip.jni.CryptTool), as a Robolectric shadow:
 * the password hash that a sign-in hands to the engine is the SHA-256 of the password, in lower-case hex.
 */
package com.nordelor.stubs;

import com.nordelor.player.vip.jni.CryptTool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Implements(CryptTool.class)
public class ShadowCryptTool {

	@Implementation
	protected static void __staticInitializer__() {
		// no native libraries to load
	}

	@Implementation
	public static String getPswHash(String psw) {
		if (psw == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(psw.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
