/*
 * Reports an item count and maps a long key to a position.
 */
package com.nordelor.player;

public interface ItemProvider {
	public int getCount();

	public int getPosition(long i);
}
