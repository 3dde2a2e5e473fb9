/*
 * Bottom tab bar with web, media, download, member and menu tabs. The first four start their
 * activity unless the host activity is already that screen, and the menu tab calls an
 * OnMenuClickListener if one is set. The host activity's class decides which tab is highlighted,
 * both at construction and after each click. When the "isTab" setting is on, the bar is resized to
 * two thirds of a screen side, chosen by orientation, on attach and on configuration change.
 */
package com.nordelor.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.nordelor.player.PadDownloadActivityNew;
import com.nordelor.player.PadLocalFileActivityNew;
import com.nordelor.player.PadMemberActivity;
import com.nordelor.player.PadWebActivityForPad;
import com.nordelor.player.PadWebActivityForPhone;
import com.nordelor.player.R;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.PlayerApplication;

public class BottomBar extends QTabBar implements QTabBar.OnTabClickedListener 
{
	public static String TAG = "BottomBar"; 
	
	/**
	 * Set only in tab mode; setBottomBarWidth, which reads them, is also called only in tab mode.
	 */
	private int landscapeWidth;
	private int portraitWidth;
	/**
	 * Read again in the constructor, so the stored setting is current when the bar is built.
	 */
	private boolean isTabMode = PlayerApplication.mSettings.getBoolean("isTab", false);

	private Tab webTab;
	private Tab localTab;
	private Tab downloadTab;
	private Tab memberTab;
	private Tab menuTab;
	private Activity activity;
	
	private OnMenuClickListener menuClickListener;
	
	public BottomBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		isTabMode = PlayerApplication.mSettings.getBoolean("isTab", false);
		// The bar needs an Activity context; any other Context fails this cast with a
		// ClassCastException.
		activity = (Activity)context;
		if(isTabMode)
		{
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			int larger = dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;
			int smaller = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
			
			// Multiplication comes before the integer division: for 1280x800, landscape is 2560 /
			// 3 = 853 and portrait is 1600 / 3 = 533.
			landscapeWidth = larger * 2/3;
			portraitWidth = smaller * 2/3;
		}
		
		webTab = createTab();
		webTab.setDisplayMode(0).setSelectedBackground(R.drawable.bg_bottom_item_pressed).setNormalBackground(10);
		webTab.setImages(R.drawable.btn_web_normal, R.drawable.btn_web_pressed, R.drawable.btn_web_pressed);
		webTab.setText(getResources().getString(R.string.tab_web_text)).setTextSize(12).setTextColors(Color.WHITE, Color.WHITE);
		this.addTab(webTab);
		
		localTab = createTab();
		localTab.setDisplayMode(0).setSelectedBackground(R.drawable.bg_bottom_item_pressed).setNormalBackground(10);
		localTab.setImages(R.drawable.btn_local_normal, R.drawable.btn_local_pressed, R.drawable.btn_local_pressed);
		localTab.setText(getResources().getString(R.string.text_media_center)).setTextSize(12).setTextColors(Color.WHITE, Color.WHITE);
		this.addTab(localTab);
		
		downloadTab = createTab();
		downloadTab.setDisplayMode(0).setSelectedBackground(R.drawable.bg_bottom_item_pressed).setNormalBackground(10);
		downloadTab.setImages(R.drawable.btn_task_normal, R.drawable.btn_task_pressed, R.drawable.btn_task_pressed);
		downloadTab.setText(getResources().getString(R.string.tab_network_text)).setTextSize(12).setTextColors(Color.WHITE, Color.WHITE);
		this.addTab(downloadTab);
		
		memberTab = createTab();
		memberTab.setDisplayMode(0).setSelectedBackground(R.drawable.bg_bottom_item_pressed).setNormalBackground(10);
		memberTab.setImages(R.drawable.btn_tab_member_normal, R.drawable.btn_tab_member_pressed, R.drawable.btn_tab_member_pressed);
		memberTab.setText(getResources().getString(R.string.tab_member_text)).setTextSize(12).setTextColors(Color.WHITE, Color.WHITE);
		this.addTab(memberTab);
		
		menuTab =  createTab();
		menuTab.setDisplayMode(0).setSelectedBackground(R.drawable.bg_bottom_item_pressed).setNormalBackground(10);
		// The menu tab is marked not selectable.
		menuTab.setImages(R.drawable.btn_menu_normal, R.drawable.btn_menu_pressed, R.drawable.btn_menu_pressed).setSelectable(false);
		menuTab.setText(getResources().getString(R.string.tab_menu_text)).setTextSize(12).setTextColors(Color.WHITE, Color.WHITE);
		this.addTab(menuTab);
		
		setIndicatorHeight(0);
		setPadding(0, 0, 0, 0);
		setOnTabClickedListener(this);
		
		
		// Highlights the tab for the host activity from the start.
		layoutIndicator();
	}
	
	private void setBottomBarWidth(int orientation)
	{
		// The new params are centred in the parent, fill its height and replace any earlier ones.
		int realWidth = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? landscapeWidth : portraitWidth;
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(realWidth, RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		setLayoutParams(params);
	}
	
	private void layoutIndicator()
	{
		// Tab indices follow the addTab order; an activity that matches none leaves the selection
		// unchanged.
		if (activity instanceof PadWebActivityForPhone || activity instanceof PadWebActivityForPad)
		{
			setSelectedTab(0);
		} 
		else if (activity instanceof PadLocalFileActivityNew) 
		{
			setSelectedTab(1);
		} 
		else if (activity instanceof PadDownloadActivityNew) 
		{
			setSelectedTab(2);
		}
		else if(activity instanceof PadMemberActivity)
		{
			setSelectedTab(3);
		}
		
	}
	
	private void startTargetActivity(Class cls)
	{
		Intent intent = new Intent();
		intent.setClass(activity, cls);
		// Reorder-to-front brings an existing instance of the target activity forward instead of
		// stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
		// The transition and the window animations are both turned off, so the switch is instant.
		activity.overridePendingTransition(0, 0);
		activity.getWindow().setWindowAnimations(0);
	}
	
	@Override
	protected void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		
		if(isTabMode)
		{
			int orientation = getResources().getConfiguration().orientation;
			setBottomBarWidth(orientation);
		}
		
	}

	@Override
	public void onTabClicked(Tab tab) 
	{
		Log.i(TAG, "onClick() : " + tab.getText());
		
		// Clicking the tab of the current screen starts nothing.
		if (tab.equals(webTab) && !(activity instanceof PadWebActivityForPhone || activity instanceof PadWebActivityForPad)) 
		{
			// The setting is read at click time, so the pad or phone web screen follows its
			// current value.
			Class cls = PlayerApplication.mSettings.getBoolean("isTab", false) ? PadWebActivityForPad.class : PadWebActivityForPhone.class;
			startTargetActivity(cls);
		}
		else if (tab.equals(localTab) && !(activity instanceof PadLocalFileActivityNew)) 
		{
			startTargetActivity(PadLocalFileActivityNew.class);
		}
		else if (tab.equals(downloadTab) && !(activity instanceof PadDownloadActivityNew)) 
		{
			startTargetActivity(PadDownloadActivityNew.class);
		}
		else if(tab.equals(memberTab) && !(activity instanceof PadMemberActivity))
		{
			startTargetActivity(PadMemberActivity.class);
		} 
		else if(tab.equals(menuTab) && (menuClickListener != null))
		{
			menuClickListener.onMenuClick();
		}
		
		// Restores the highlight to the host activity's tab, since a click may have started
		// nothing or hit the menu tab.
		layoutIndicator();
		
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		if(isTabMode)
		{
			setBottomBarWidth(newConfig.orientation);
		}
	}
	
	/**
	 * Passing null stops menu clicks from reaching any listener.
	 */
	public void setOnMenuClickListener(OnMenuClickListener listener)
	{
		menuClickListener = listener;
	}
	
	public interface OnMenuClickListener
	{
		public abstract void onMenuClick();
	}
}
