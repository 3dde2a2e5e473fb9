/*
 * Callback contract for an object that can be asked to release its service connection.
 */
package com.nordelor.player.util;

public interface OnReleaseServiceConnection{
	void releaseConnection();
}
