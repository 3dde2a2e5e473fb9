/*
 * Interface a player screen implements so other code can trigger refresh and read its title view,
 * path, status, mode, flag, current index and visibility, and can reach its HandlerService and
 * LrcService.
 */
package com.nordelor.player;

import android.widget.TextView;

import com.nordelor.player.util.HandlerService;
import com.nordelor.player.util.LrcService;

public interface PlayerHost {
	public void refresh();

	public TextView getTitleView();

	public String getPath();

	public int getStatus();

	public int getMode();

	public int getFlag();

	public int getCurrentIndex();

	public boolean isVisible();

	public HandlerService getHandlerService();

	public LrcService getLrcService();
}
