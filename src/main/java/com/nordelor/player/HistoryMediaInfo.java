/*
 * Media info record that also keeps an integer position, zero until set.
 */
package com.nordelor.player;

import com.nordelor.player.util.db.MediaInfo;

public class HistoryMediaInfo extends MediaInfo{
	private int __position = 0;
	
	public int getPosition(){
		return __position;
	}
	public void setPosition(int pos){
		__position = pos;
		
	}
}
