/*
 * Shows the bottom action bar for edit mode. It builds four non-selectable tabs (delete, select
 * all, unselect all, back) and passes each tap to one registered listener as the tab's position.
 * When the saved "isTab" setting is true, the bar's width is two thirds of the screen's long side
 * in landscape or of its short side otherwise, centred in its parent. That width is reapplied on
 * configuration changes and whenever the bar becomes visible.
 */
package com.nordelor.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordelor.player.R;
import com.nordelor.player.util.PlayerApplication;

public class BottomEditBar extends QTabBar implements QTabBar.OnTabClickedListener{
	public static String TAG = "BottomEditBar";

	private Tab selectAllTab;
	private Tab unselectAllTab;
	private Tab deleteTab;
	private Tab backTab;
	private OnEditItemClickListener editItemClickListener;
	
	private Context context;
	/**
	 * The constructor reads this setting again, so the value used is the one current at
	 * construction.
	 */
	private boolean isTab = PlayerApplication.mSettings.getBoolean("isTab", false);
	private int landscapeWidth;
	private int portraitWidth;

    public BottomEditBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        isTab = PlayerApplication.mSettings.getBoolean("isTab", false);
        this.context = context;
        // The Activity cast below needs the context to be an Activity whenever isTab is true;
        // otherwise it throws ClassCastException.
        if (isTab) {
        	DisplayMetrics dm = new DisplayMetrics();
        	((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        	// Long and short sides are taken regardless of the current orientation, so both widths
        	// are fixed once. For example, 800x1280 gives landscapeWidth 1280*2/3 = 853 and
        	// portraitWidth 800*2/3 = 533.
        	int widthPixels = dm.widthPixels>dm.heightPixels?dm.widthPixels:dm.heightPixels;
        	int heightPixels = dm.widthPixels<dm.heightPixels?dm.widthPixels:dm.heightPixels;
        	landscapeWidth = widthPixels*2/3;
        	portraitWidth = heightPixels*2/3;
		}

        //delete tab
        deleteTab = createTab();
        // The listener receives tab.getPosition(), so changing the order of these addTab blocks
        // changes the value callers see.
        deleteTab.setDisplayMode(0);
        deleteTab.setImages(R.drawable.btn_bottom_delete, R.drawable.btn_delete_pressed, R.drawable.btn_delete_pressed)
                .setSelectable(false).setPressedBackground(R.drawable.bg_menu_item_delete);
        deleteTab.setText(getResources().getString(R.string.btn_del)).setTextSize(12);
        addTab(deleteTab);
        
        //select all tab
        selectAllTab = createTab();
        selectAllTab.setDisplayMode(0);
        selectAllTab.setImages(R.drawable.btn_select_all_normal, R.drawable.btn_select_all_pressed,
        		R.drawable.btn_select_all_pressed).setSelectable(false);
        selectAllTab.setText(getResources().getString(R.string.btn_select_all)).setTextSize(12);
        addTab(selectAllTab);

        //unselect all tab
        unselectAllTab = createTab();
        unselectAllTab.setDisplayMode(0);
        unselectAllTab.setImages(R.drawable.btn_unselect_all_normal, R.drawable.btn_unselect_all_pressed,
        		R.drawable.btn_unselect_all_pressed).setSelectable(false);
        unselectAllTab.setText(getResources().getString(R.string.btn_unselect_all)).setTextSize(12);
        addTab(unselectAllTab);

        //back tab
        backTab = createTab();
        backTab.setDisplayMode(0);
        backTab.setImages(R.drawable.btn_back_normal, R.drawable.btn_back_pressed, R.drawable.btn_back_pressed)
                .setSelectable(false);
        backTab.setText(getResources().getString(R.string.btn_back)).setTextSize(12);
        addTab(backTab);

        setIndicatorHeight(0);
        setBackgroundResource(R.drawable.bg_bottom);
        setOnTabClickedListener(this);
        setFocusable(true);
    }
    
    /**
     * Any orientation other than landscape, including undefined, uses the portrait width. The new
     * params replace any existing ones, and the centring rule only applies inside a RelativeLayout
     * parent.
     */
    private void setBottomBarWidth(int screenMode) {
		int width;
		if(screenMode == Configuration.ORIENTATION_LANDSCAPE) {
			width = landscapeWidth;
		} else {
			width = portraitWidth;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		setLayoutParams(params);
    }

    @Override
    public void onTabClicked(Tab tab) {
        // With no listener set, taps are ignored.
        if (editItemClickListener != null) {
            editItemClickListener.onEditItemClick(tab.getPosition());
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	if (isTab) {
    		setBottomBarWidth(newConfig.orientation);
		}
    }
    
	@Override
    protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE) {
			if (isTab) {
				// No new configuration is passed here, so the current one from resources is used.
				setBottomBarWidth(getResources().getConfiguration().orientation);
			}
			// Focus can only be taken because the constructor made the bar focusable.
			requestFocus();
		}
	}

    /**
     * Besides disabling the delete tab, this greys its text so that its look matches its state.
     */
    public void setDeleteEnable(boolean delEnable) {
        setTabEnabled(deleteTab, delEnable);

        setNormalTextColor(deleteTab, getResources().getColor(
                delEnable ? R.color.text_color : R.color.text_color_gray));
    }

    /**
     * The interface is package-private, so only classes in this package can implement it.
     */
    interface OnEditItemClickListener {
        void onEditItemClick(int position);
    }

    public void setOnEditItemClickListener(OnEditItemClickListener listener) {
        editItemClickListener = listener;
    }

}
