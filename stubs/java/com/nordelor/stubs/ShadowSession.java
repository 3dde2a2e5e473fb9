/*
 * Stand-in for the native libraries coolbase / coolbase_jni (com.nordelor.player.vip.jni.Session, the cloud
 * server's connection), as a Robolectric shadow. The cloud server is not rebuilt: no session opens and every
 * request is refused (commitData answers -1, nothing comes back).
 */
package com.nordelor.stubs;

import com.nordelor.player.vip.jni.Session;
import com.nordelor.player.vip.jni.SessionData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Session.class)
public class ShadowSession {
	static final int REFUSED = -1;

	@Implementation
	protected static void __staticInitializer__() {
		// no native libraries to load
	}

	@Implementation
	protected long initUserSession(String address, int port) {
		return 0;
	}

	@Implementation
	protected void clearUserSession(long sessionID) {
	}

	@Implementation
	protected void cleanData() {
	}

	@Implementation
	protected long getDataCount(int type) {
		return 0;
	}

	@Implementation
	protected SessionData getData(int type, int index, int remove) {
		return null;
	}

	@Implementation
	protected void pushData(int type, String str, int len) {
	}

	@Implementation
	protected void pushData(int type, short code) {
	}

	@Implementation
	protected void pushData(int type, int value) {
	}

	@Implementation
	protected void pushData(int type, long value) {
	}

	@Implementation
	protected int commitData(short msgId) {
		return REFUSED;
	}

	@Implementation
	protected void setDebugEnable(boolean isDebugEnable) {
	}
}
