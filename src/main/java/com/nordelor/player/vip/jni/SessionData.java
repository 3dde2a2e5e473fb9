/*
 * Holds a timestamp, text, code, flags and count, returned by Session's native getData.
 */
package com.nordelor.player.vip.jni;

/**
 * Access native session data
 */
public class SessionData {

	public SessionData() {
	}

	public long timestamp;
	public String text;
	public short code;
	public int flags;
	public int count;
}
