/*
 * Shows the player's settings screen, with preferences stored in the shared preferences file named
 * "Settings". Each list setting shows its current value inside its title, built by updateSummary
 * from stored values at creation and from the new value on each change. onPreferenceChange applies
 * side effects: it sets the orientation, sends broadcasts for task count and auto-acceleration,
 * and sets a static hard-decoding flag. The step time is edited in a NumberSetPicker dialog, which
 * calls back onNumberSet to store the value. onResume enables the 3G and auto-acceleration options
 * from network and login state, and onPause records the time spent since the last resume.
 */
package com.nordelor.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.CoolUpdateManager;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.OnReleaseResource;
import com.nordelor.player.util.OnReleaseServiceConnection;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.view.NumberSetPicker;
import com.nordelor.player.vip.VipLoginMgr;

public class PadSettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, OnReleaseResource,
		OnReleaseServiceConnection, NumberSetPicker.OnNumberSetListener {
	private ListPreference autoUpdatePref;
	private ListPreference maxTasksPref;
	private ListPreference screenOrientationPref;
	private ListPreference displayStylePref;
	private CheckBoxPreference use3GPref;
	private CheckBoxPreference networkRemindPref;
	private CheckBoxPreference autoAccPref;
	private NumberSetPicker stepTimeDialog;
	private Preference stepTimePref;
	/**
	 * Fallback step time in seconds, used whenever no value is stored, both for the title and as
	 * the picker's starting number.
	 */
	public static String defaultStepTime = "15";
	/**
	 * Set again in each onResume; onPause subtracts it from the current time to get the
	 * milliseconds spent on screen.
	 */
	private long resumeTime = System.currentTimeMillis();

	// 刷新界面上的摘要
	private void refreshSummaries() {

		// Each default here must be a valid value for its key, because updateSummary parses most
		// of them as array indexes.
		updateSummary("Max_Count_Tasks", PlayerApplication.mSettings.getString(
				"Max_Count_Tasks", "1"));

		updateSummary("Screen_Orientation", PlayerApplication.mSettings
				.getString("Screen_Orientation", "0"));

		updateSummary("Auto_Update", PlayerApplication.mSettings.getString(
				"Auto_Update", "1"));

		updateSummary("Forward_Rewind_Step_Time",
				PlayerApplication.mSettings.getString(
						"Forward_Rewind_Step_Time", defaultStepTime));
		updateSummary("play_display_style",
				PlayerApplication.mSettings.getString("play_display_style",
						"0"));
	}

	/**
	 * Despite its name, sets the preference title to "label  :  value". For list keys the value is
	 * parsed as an int and used as an index into a string array, so "2" for Screen_Orientation
	 * shows the third entry of screen_orientation_item. A non-numeric value throws
	 * NumberFormatException. An unknown key changes nothing.
	 */
	private void updateSummary(String key, Object summary) {

		String msg;
		String sd;

		if (key.equals("Max_Count_Tasks")) {
			// 下载最大任务数
			sd = getString(R.string.download_most_tasks) + "  :  ";
			// The task count is shown as the raw stored string, for example "1".
			msg = sd + summary;
			maxTasksPref.setTitle(msg);

		} else if (key.equals("Screen_Orientation")) {
			// 屏幕横竖屏
			int index = 0;

			index = new Integer(summary.toString());

			msg = getResources().getStringArray(R.array.screen_orientation_item)[index];
			sd = getString(R.string.player_set_screen_orientation) + "  :  ";
			msg = sd + msg;
			screenOrientationPref.setTitle(msg);

		} else if (key.equals("play_display_style")) {
			// 播放器的显示模式
			int index = 0;

			index = new Integer(summary.toString());

			msg = getResources().getStringArray(R.array.play_display_item)[index];
			sd = getString(R.string.player_set_display_title) + "  :  ";
			msg = sd + msg;
			displayStylePref.setTitle(msg);

		} else if (key.equals("Auto_Update")) {
			// 自动检测升级
			int index = 0;

			index = new Integer(summary.toString());

			msg = getResources().getStringArray(R.array.auto_update_item)[index];
			sd = getString(R.string.auto_update) + "  :  ";
			msg = sd + msg;
			autoUpdatePref.setTitle(msg);
		} else if (key.equals("Forward_Rewind_Step_Time")) {
			// 快进快退时间设置
			sd = getString(R.string.time_set_forward_rewind) + "  :  ";
			String text_second = getResources().getString(R.string.text_second);
			// For example "15" gives the label, "15" and then the seconds text.
			msg = sd + summary + text_second;
			stepTimePref.setTitle(msg);
		}

	}

	@Override
	public void ReleaseResource() {
		Log.i("QPlayerSetting", "interface ReleaseResource");
	}

	/**
	 * Picker callback. A null value is ignored. Otherwise the title is updated and the value is
	 * committed to mSettings directly. This bypasses the Preference, so onPreferenceChange does
	 * not run for the step time.
	 */
	@Override
	public void onNumberSet(String newValue) {
		Log.i("QPlayerSetting", "newValue: " + newValue);
		if (newValue != null) {
			Log.i("QPlayerSetting", "newValue: " + newValue);
			updateSummary("Forward_Rewind_Step_Time", newValue);
			PlayerApplication.mSettings.edit()
					.putString("Forward_Rewind_Step_Time", newValue).commit();
		}

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("QPlayerSetting", "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.player_setting);

		// Must run before addPreferencesFromResource so the inflated preferences read and write
		// the "Settings" file.
		getPreferenceManager().setSharedPreferencesName("Settings");
		addPreferencesFromResource(R.xml.settings);

		// A plain Preference with no stored list; onPreferenceTreeClick opens the picker dialog
		// for it.
		stepTimePref = findPreference("Forward_Rewind_Step_Time");

		screenOrientationPref = (ListPreference) findPreference("Screen_Orientation");
		maxTasksPref = (ListPreference) findPreference("Max_Count_Tasks");
		autoUpdatePref = (ListPreference) findPreference("Auto_Update");
		displayStylePref = (ListPreference) findPreference("play_display_style");

		use3GPref = (CheckBoxPreference) findPreference("Can_use_3G");
		// Gets no change listener; onResume only toggles whether it is enabled.
		networkRemindPref = (CheckBoxPreference) findPreference("NetWork_Remind");
		autoAccPref = (CheckBoxPreference) findPreference("Is_Auto_Acc_When_Download");

		use3GPref.setOnPreferenceChangeListener(this);

		// Built once with this activity as context and listener, starting from the stored step
		// time parsed to an int.
		stepTimeDialog = new NumberSetPicker(
				this,
				this,
				new Integer(PlayerApplication.mSettings.getString(
						"Forward_Rewind_Step_Time", defaultStepTime))
						.intValue());

		applyScreenOrientation();

		// Needs the preference fields assigned above, because updateSummary writes to them.
		refreshSummaries();

		// 自动检测升级
		autoUpdatePref.setOnPreferenceChangeListener(this);
		// 屏幕方向
		screenOrientationPref.setOnPreferenceChangeListener(this);

		// 下载
		maxTasksPref.setOnPreferenceChangeListener(this);

		// 播放器的显示模式
		displayStylePref.setOnPreferenceChangeListener(this);

		// 下载时自动加速
		autoAccPref.setOnPreferenceChangeListener(this);

		findPreference("Hard_Decoding").setOnPreferenceChangeListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("QPlayerSetting", "onDestroy");

	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("QPlayerSetting", "onNewIntent");
		applyScreenOrientation();
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		Log.i("QPlayerSetting", "onPause");
		super.onPause();
		// Elapsed milliseconds since the matching onResume.
		CoolTools.saveUseTime(System.currentTimeMillis() - resumeTime);
	}

	/**
	 * 选项值被修改
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Every branch ends in returning true, so each change is accepted and persisted by its
		// preference.
		Log.i("QPlayerSetting", "onPreferenceChange" + newValue.toString());

		//屏幕方向被修改
		if (preference.getKey().equals("Screen_Orientation")) {
			int index = 0;

			// List values arrive as strings. 0 maps to sensor, 1 to landscape and 2 to portrait;
			// any other index leaves the orientation as it is.
			index = new Integer(newValue.toString());

			switch (index) {
			case 0:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			case 1:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case 2:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			default:
				break;
			}

			// Uses newValue because the new value is not yet persisted while this listener runs.
			updateSummary("Screen_Orientation", newValue);

		}
		
		//使用3G网络下载设置被修改
		else if (preference.getKey().equals("Can_use_3G")) {
			boolean isCanUse3G = ((Boolean) newValue).booleanValue();

			Log.i("QPlayerSetting", "isCanUse3G: " + isCanUse3G);
			CoolTools.downloadWith3G(this, isCanUse3G);

		}
		
		//硬解码设置开关被修改
		else if (preference.getKey().equals("Hard_Decoding")) {
			boolean isHardDecode = ((Boolean) newValue).booleanValue();

			Log.i("QPlayerSetting", "isHardDecode: " + isHardDecode);
			// Static flag read by PlayerAdapterActivity, so the switch takes effect without
			// reading preferences again.
			PlayerAdapterActivity.hardDecoding = isHardDecode;
		} 
		
		else if (preference.getKey().equals("Max_Count_Tasks")) {
			// 下载的最大任务数

			String select_task = (String) newValue;

			Log.i("QPlayerSetting", "select_task: " + select_task);

			// The chosen count is sent as a String extra, not an int.
			Intent i = new Intent(
					"COOLPLAYER.P2P_MAX_DOWLOAD_TASK_NUMBER_CHANGED_ACTION");
			i.putExtra("MAX_DOWNLOAD_NUMBER",
					select_task);

			sendBroadcast(i);

			updateSummary("Max_Count_Tasks", newValue);
		}
		
		//自动自动升级设置被修改
		else if (preference.getKey().equals("Auto_Update")) {
			updateSummary("Auto_Update", newValue);
		} 
		
		//播放器的显示模式被修改
		else if (preference.getKey().equals("play_display_style")) {
			updateSummary("play_display_style", newValue);
		} 
		
		//自动加速下载开关被修改
		else if (preference.getKey().equals("Is_Auto_Acc_When_Download")) {
			boolean accDownload = ((Boolean) newValue).booleanValue();

			Log.i("QPlayerSetting", "accDownload: " + accDownload);

			Intent intent = new Intent("COOLPLAYER.AUTO_ACC_WHEN_DOWNLOAD_ACTION");
			intent.putExtra("auto_acc", accDownload);
			sendBroadcast(intent);

		}

		return true;

	}

	/**
	 * 设置的选项被点击
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		// Stays true for the update check and step time clicks to mark them handled; all other
		// clicks go to the superclass.
		boolean ret = true;
		String key = preference.getKey();
		if ("update_check".equals(key)) {
			// Without an SD card path the check stops here, before the network is tested.
			if (CoolTools.getSDPath() == null) {
				Toast.makeText(this, R.string.text_no_sdcard, Toast.LENGTH_SHORT)
						.show();
			} else if (CoolTools.isNetworkAvailable(this)) {
				// Starts a new update manager only when the update service is not already running;
				// otherwise a toast reports it.
				if(!CoolUpdateManager.isUpdateServiceWorking(this)){
				   
					CoolUpdateManager  updateManager=new CoolUpdateManager(this,true);	
					updateManager.updateAPK();
				}else{
					Toast.makeText(this, R.string.update_service_running_check_error, Toast.LENGTH_SHORT).show();
		    	}

			} else {
				Toast.makeText(this, R.string.version_check_error,
						Toast.LENGTH_SHORT).show();
			}

		} else if ("Forward_Rewind_Step_Time".equals(key)) {
			// 快进快退步进设置
			stepTimeDialog.show();

		} 
		
		else {
			ret = super.onPreferenceTreeClick(preferenceScreen, preference);
		}
		return ret;

	}

	@Override
	protected void onResume() {
		Log.i("QPlayerSetting", "onResume");
		super.onResume();

		// Both 3G options are usable only while on a 3G network, and this is checked again on
		// every resume.
		if (CoolTools.isNetwork3G(this)) {
			use3GPref.setEnabled(true);
			networkRemindPref.setEnabled(true);
		} else {
			use3GPref.setEnabled(false);
			networkRemindPref.setEnabled(false);
		}
		
		//登录用户可自动加速
		if(VipLoginMgr.isLoggedIn()&&VipLoginMgr.getUserInfo()!=null){
			if(VipLoginMgr.getUserInfo().isVip==1&&VipLoginMgr.getUserInfo().surplusAccFlow>0){
				autoAccPref.setEnabled(true);
			}else{
				autoAccPref.setEnabled(false);
			}
		}else{
			autoAccPref.setEnabled(false);
		}
		
		
		resumeTime = System.currentTimeMillis();
	}

	@Override
	public void releaseConnection() {

	}
	
	/**
	 * Uses the same index-to-orientation mapping as onPreferenceChange, but reads the stored value
	 * with default "0" (sensor). It is called from onCreate and onNewIntent.
	 */
	public void applyScreenOrientation() {
		int index = 0;

		index = new Integer(PlayerApplication.mSettings.getString(
				"Screen_Orientation", "0"));

		switch (index) {
		case 0:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 2:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			break;
		}
	}
}
