/*
 * Keeps PadLocalFileActivity's header in step with its scroll layout. Both side header texts hide
 * when a move starts. When the screen changes, the activity leaves edit mode, records the new tab
 * and updates its list headers, and only tab 2 shows the right icon instead of the left one.
 */
package com.nordelor.player;

import android.view.View;

import com.nordelor.player.util.Log;
import com.nordelor.player.view.ScrollLayout;

class ScrollLayoutListener implements ScrollLayout.OnMoveListener {

	final PadLocalFileActivity activity;

	ScrollLayoutListener(PadLocalFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMoveStart() {		
		activity.headLeftText.setVisibility(View.GONE);
		activity.headRightText.setVisibility(View.GONE);
	}

	@Override
	public void onScreenChanged(int newScreen) {
		activity.editMode = false;
		activity.exitEditMode();
		
		// The tab is read back from the scroll layout rather than taken from newScreen.
		activity.currentTab = activity.scrollLayout.getCurScreen();
		Log.i("PadLocalFileActivity", "moveTo curListView:" + activity.currentTab);
        activity.updateListHeaders();
        
		if(activity.currentTab == 2)
		{
			activity.iconLeft.setVisibility(View.GONE);
			activity.iconRight.setVisibility(View.VISIBLE);
		}
		else{
			activity.iconLeft.setVisibility(View.VISIBLE);
			activity.iconRight.setVisibility(View.GONE);
		}
	}

}
