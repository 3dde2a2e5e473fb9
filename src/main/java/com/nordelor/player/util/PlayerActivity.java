/*
 * Base activity for the player screens. It listens for a P2P error broadcast and passes the error
 * code through the handler to a toast. The Back key opens an exit dialog instead of finishing. It
 * applies the screen orientation chosen in the shared settings, and records how long the activity
 * stays in the foreground. onCreate registers the receiver and onDestroy unregisters it, so errors
 * reach the activity even while it is paused.
 */
package com.nordelor.player.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.nordelor.player.R;

public class PlayerActivity extends Activity implements OnReleaseResource, OnReleaseServiceConnection {
	public final static String TAG = "QPlayerActivity";
	/**
	 * Error codes of the network layer. Each is negative except E_NET_OK and
	 * E_NET_DISK_NOT_ENOUGH.
	 */
	public final static int E_NET_OK						= 0;
	/// 未初始化
	public  final static int E_NET_NO_INIT					= -10;
	/// 接收数据失败
	public  final static int E_NET_RECV_ERROR				= -3;
	/// 发送数据时失败
	public  final static int E_NET_SEND_ERROR				= -2;
	/// 参数错误
	public  final static int E_NET_ERROR_PARA				= -5;
	/// 没有数据
	public  final static int E_NET_NO_DATA					= -11;
	/// 函数调用失败
	public  final static int E_NET_FALSE					= -1;
	public  final static int E_NET_NO_SEED_FILE				= -23;
	//// 没有该文件
	public  final static int E_NET_NO_FILE				= -6;
	/// 超时
	public  final static int E_NET_TIME_OUT					= -7;
	///	连接无效
	public  final static int E_NET_CON_ERROR				= -4;
	/// 重复操作
	public  final static int E_NET_REPEAT_OPERATION			= -8;
	public  final static int E_NET_MEM_NOT_CLEAR			= -9;
	public  final static int E_NET_SEED_ERROR				= -12;
	public  final static int E_NET_BUFFER_NOT_ENOUGH		= -15;
	public  final static int E_NET_FILE_ALREADY_EXIST		= -16;
	/// 该hash的任务已经存在
	public  final static int E_NET_TASK_ALREADY_EXIST		= -17;
	public  final static int E_NET_TERMINAL_VERSION_ERROR	= -18;
	public  final static int E_NET_NO_CHANNEL				= -19;
	public  final static int E_NET_ASSERT_LINK				= -20;
	public  final static int E_NET_NO_BITFIELD				= -21;
	public  final static int E_NET_FAT_NOT_SUPPORT_FILE		= -22;
	/// 没有该hash的任务
	public  final static int E_NET_NO_TASK_BY_HASH			= -24;
	/// 创建下载任务失败
	public final static int E_NET_CREATE_TASK_FAILED        = -14;
	
	public final static int E_NET_DISK_NOT_ENOUGH        = 9999;
	
	private static final int DIALOG_P2P_ERROR = 2;
	
	/**
	 * Only E_NET_DISK_NOT_ENOUGH (9999) gets the insufficient-disk-space text. Every other value
	 * falls back to the generic P2P error string, including 0 from a broadcast without the extra.
	 */
	public static String getErrorDescription(int errorcode,Context context){
		int info_p2p=R.string.error_msg_p2p_error;
		switch (errorcode) {
		case E_NET_DISK_NOT_ENOUGH:
			info_p2p=R.string.error_msg_p2p_insufficient_disk_space;
			break;
		default:
			break;
		}
		return context.getString(info_p2p);
		
	}
	/**
	 * Case 2 equals DIALOG_P2P_ERROR and case 1 equals DIALOG_EXIT. The toast shows the text
	 * for the code that arrives in arg1.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Log.i(TAG, "playerActivity DIALOG_P2P_ERROR! ********");
				Toast.makeText(PlayerActivity.this, getErrorDescription(msg.arg1, PlayerActivity.this), Toast.LENGTH_LONG).show();		
				break;

			case 1:
				Log.i(TAG, "playerActivity exit");
				// arg1 and arg2 go to the exit dialog unchanged. With no break this case drops
				// into default, which does nothing.
				CoolTools.createExitDialog(PlayerActivity.this, msg.arg1, msg.arg2, PlayerActivity.this, PlayerActivity.this);
				
			default:
				break;
			}
		};
	};
	
	public static final int DIALOG_EXIT = 1;
	/**
	 * True only between onResume and onPause.
	 */
	private boolean isCanShowDialog=false;
	
	private BroadcastReceiver mP2pEnventBroadcastReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG,"mP2pEnventBroadcastReceiver -> onReceive");
			// A missing ERROR_CODE extra yields 0, which equals E_NET_OK.
			if(intent.getAction().equals("COOLPLAYER.P2P_ERROR_ACTION")){
				Log.i(TAG,"mP2pEnventBroadcastReceiver->COOL_PLAYER_ACTION_P2P_ERROR");
				int errorCode = intent.getIntExtra("ERROR_CODE",0);
				// When CoolTools.showningErrorDialog is true, the broadcast is dropped and no
				// toast is posted.
				if(CoolTools.showningErrorDialog) return;
				Log.i(TAG,"mP2pEnventBroadcastReceiver->*********");
				// The message targets handler, so the toast is shown when the handler processes
				// it, not inside onReceive.
				Message message = Message.obtain(handler);
				message.what = DIALOG_P2P_ERROR;
				message.arg1 = errorCode;
				handler.sendMessage(message);
			}
		}
	};
	
	/**
	 * For DIALOG_EXIT the handler goes to CoolTools so the dialog can post messages back to it.
	 * DIALOG_P2P_ERROR always passes E_NET_DISK_NOT_ENOUGH, whatever error occurred.
	 */
	protected void createDialog(int code){
		Log.i(TAG,"creatDialog code = "+code);
		switch (code) {
		case DIALOG_EXIT:
			CoolTools.creatExitDialog(DIALOG_EXIT,handler,this);
			break;

		case DIALOG_P2P_ERROR:
			CoolTools.createP2pErrorDialog(PlayerActivity.E_NET_DISK_NOT_ENOUGH,this);//创建一个dialog
			break;
			
		default:
			break;
		}
	}
	/**
	 * Reset on every onResume; onPause saves the elapsed milliseconds. Resuming at 10,000 ms and
	 * pausing at 70,000 ms saves 60,000.
	 */
	private long mStartTime=System.currentTimeMillis();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "PlayerActivity onCreate %%%%%%%%%%%%%%%%%%%%%%%%");
		setOrientation();		
		
		IntentFilter filter=new IntentFilter("COOLPLAYER.P2P_ERROR_ACTION");
		registerReceiver(mP2pEnventBroadcastReceiver,filter);		
	}
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		if(mP2pEnventBroadcastReceiver!=null)
		unregisterReceiver(mP2pEnventBroadcastReceiver);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// Back is consumed on both key down and key up, so the default finish never runs and
		// leaving goes through the exit dialog.
		case KeyEvent.KEYCODE_BACK:
			Log.i(PlayerActivity.TAG, "Act Exit");
			createDialog(DIALOG_EXIT);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent %%%%%%%%%%%%%%%%%%%%%%%%");
		super.onNewIntent(intent);
	}
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
		isCanShowDialog=false;
		CoolTools.saveUseTime(System.currentTimeMillis()-mStartTime);
	}
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		
		// Reapplied on each resume so a setting changed while the activity was hidden takes effect
		// on return.
		setOrientation();
		
		isCanShowDialog=true;
		mStartTime=System.currentTimeMillis();
	}

	@Override
	public void ReleaseResource() {
	}
	
	@Override
	public void releaseConnection() {
	}
	
	public void setOrientation(){
		// A non-numeric setting throws NumberFormatException. Values other than 0, 1 and 2 leave
		// the requested orientation unchanged; "1" selects landscape.
		int orientation = new Integer(PlayerApplication.mSettings.getString("Screen_Orientation", "0"));//屏幕选择模式
		switch(orientation){
		case 0://横竖
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		case 1://横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 2://竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}
	}	
}
