/*
 * Callback contract for an object that can be asked to release its resources.
 */
package com.nordelor.player.util;

public interface OnReleaseResource {
	void ReleaseResource();
}
