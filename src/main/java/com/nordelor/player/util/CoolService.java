/*
 * Runs a background Android service that prepares a download engine, reacts to network, storage,
 * task and account broadcasts, and lets bound clients drive downloads through a binder. onCreate
 * reads preferences, may clear cached files on first run, registers every receiver and then starts
 * P2PThread, which picks the config and storage directories, initialises the DownloadTaskManager
 * singleton, sets the network status and creates the static DownloadTaskScheduleManager.
 * Receivers, the binder stub and the worker threads share the static scheduler and directory
 * fields plus several flags. Until the scheduler exists, scheduler-backed binder calls return -1,
 * false or null. onDestroy unregisters the receivers, stops the scheduler, releases the engine and
 * then kills its own process.
 */
package com.nordelor.player.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Process;

import com.nordelor.player.PlayerAdapterActivity;
import com.nordelor.player.R;
import com.nordelor.player.util.db.MediaInfo;
import com.nordelor.player.vip.VipLoginBroadcastReceiver;
import com.nordelor.player.vip.entity.CoolUserInfor;
import com.nordelor.player.vip.entity.VipAccInfor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CoolService extends Service {

	/**
	 * Starting budget for StartP2pTaskRunable's retries. The loop runs while the counter is 0 or
	 * more, so a failing hash gets one first attempt plus up to 13 retries about 1 s apart, 14
	 * calls in all.
	 */
	private static final int tryStartTimesWhenFail = 12;
	private static final String TAG = "CoolService";
	/**
	 * Passed to registerReceiver for the task and 3G receivers, so a broadcast reaches them only
	 * if its sender holds this permission.
	 */
	private static final String TASK_PERMISSION = "com.nordelor.player.permission.TASK_ACTION";
	/**
	 * Cleared when P2PThread.start runs and set once run() finishes engine setup. notifiUiRefresh
	 * sends it as the P2P_STARTED extra.
	 */
	boolean isP2pStartOver = false;
	/**
	 * True from P2PThread.start until run() finishes setup.
	 */
	private boolean startingP2p = false;
	/**
	 * Set or cleared by mNetworkSelectionReceiver from the use_3G extra. isUserPermitUse3G uses it
	 * to skip the preference lookup.
	 */
	boolean mUse3G = false;
	/**
	 * Refreshed at the start of each P2PThread run.
	 */
	private boolean mNetworkAvailable = false;
	/**
	 * Latch that makes playerStarted act once. wifiConnected and wifiDisconnected check it to
	 * re-notify the scheduler after network changes.
	 */
	boolean mPlayerStarted = false;
	/**
	 * Set by getStoragePath when the saved download card is no longer among the available cards.
	 * p2pStarted reads and clears it.
	 */
	private boolean mReselectSdcard = false;
	/**
	 * Shared id, so showDownloadNotification replaces its own notification and
	 * hideDownloadNotification removes it.
	 */
	public static final int NOTIFICATION_ID_RECEIVED = 0x1229;
	/**
	 * Opened in onCreate. Every method that reads it, such as checkP2pCache, getStoragePath and
	 * saveHistory, must run after that.
	 */
	private SharedPreferences preferences = null;
	/**
	 * Text of the last notification posted. showDownloadNotification skips rebuilding when the new
	 * text is identical.
	 */
	private CharSequence lastSpeed = null;

	/**
	 * Both the stop action's timer and onDestroy end the task receiver; whichever comes second finds it gone.
	 */
	private void unregisterTaskManagerReceiver() {
		BroadcastReceiver taskReceiver = mTaskManagerReceiver;
		mTaskManagerReceiver = null;
		if (taskReceiver != null) {
			try {
				unregisterReceiver(taskReceiver);
			} catch (IllegalArgumentException e) {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered; it is logged and ignored so shutdown continues.
				Log.w(TAG, "mTaskManagerReceiver already unregistered");
			}
		}
	}

	/**
	 * 关闭通知
	 */
	private void cancelUpdateNotification() {
		// Stops only the periodic refresh. A notification already posted stays until
		// hideDownloadNotification cancels it.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * P2P启动之前检测并删除sd卡缓存数据
	 */
	private void checkP2pCache() {
		// The flag defaults to true, so a fresh preference file counts as a first run. It is set
		// to false after the delete starts, so the cleanup happens once.
		boolean started = preferences.getBoolean(
				"application_first_run", true);

		Log.i(TAG, " checkP2pCache ! firstRun = "+started);

		// 检测到app是首次进入，则启动删除缓存线程
		if (started && CoolTools.checkSDPath()) {
			// Deletion only runs when CoolTools.checkSDPath passes. It covers every path returned
			// here.
			String[] paths = CoolTools.getAvailableSdCardPath();
			Log.i(TAG, " sd card path --> "+ Arrays.toString(paths));
			// The delete runs on its own thread and the flag is committed at once, without waiting
			// for the delete to finish.
			deleteFiles(paths);
			preferences.edit().putBoolean(
					"application_first_run", false).commit();
			Log.i(TAG, " delete cache file!");
		}
	}

	/**
	 * 删除文件的线程
	 */
	private void deleteFiles(final String[] paths) {
		// Fire-and-forget thread. Nothing waits for it or reports its result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				CoolTools.delete(paths);
			}
		}).start();
	}

	/**
	 * 关闭网络后调用本地方法停止加速服务和P2加速
	 */
	final int disableDownload() {
		Log.i(TAG, "disableDownload called !!!!!!!!!!! ");
		// Returns the engine's result, but the callers in this service ignore it.
		return DownloadTaskManager.getInstance().setNetworkStatus(false);
	}

	/**
	 * 开启网络后调用本地方法启动加速和P2P加速
	 */
	final int enableDownload() {
		Log.i(TAG, "enableDownload called ******** ");
		return DownloadTaskManager.getInstance().setNetworkStatus(true);
	}

	/**
	 * 生成P2P启动的配置文件
	 */
	private void generP2pcfg(String path) {
		// The path is concatenated as is, so it must end in a separator: "/data/cfg/" gives
		// "/data/cfg/CoolCfg.ini". mkdir creates only the last directory level. Any existing file
		// is replaced by terminalConfig followed by globalConfig, and any exception is printed and
		// swallowed.
		String fileName = path + "CoolCfg.ini";
		try {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdir();
			}
			File coolCfg = new File(fileName);
			if (coolCfg.exists()) {
				coolCfg.delete();
			}
			coolCfg.createNewFile();
			FileOutputStream fos = new FileOutputStream(coolCfg);
			fos.write(terminalConfig.getBytes());
			fos.write(globalConfig.getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取下载任务信息
	 */
	private String getDownloadTaskInfor() {
		List<MediaInfo> infors = DownloadTaskManager.getInstance()
				.queryTaskList();
		int rate = 0;
		int taskCount = 0;
		for (MediaInfo mediaInfo : infors) {
			// A task counts when its status is 1 and it is unfinished or its size is still 0
			// (unknown). getRunningTaskNum uses the same test.
			if (mediaInfo.getDownloadStatus() == 1&&(mediaInfo.getSize()>mediaInfo.getDownloadSize()||mediaInfo.getSize()==0)) {
				rate += mediaInfo.getDownloadRate();
				taskCount++;
			}
		}

		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.text_downloading_task_num));
		sb.append(taskCount).append("\n\n\n\n");
		sb.append(getString(R.string.text_total_speed));
		// Integer division truncates: rates of 1500 and 2700 sum to 4200, shown as "4KB/s".
		sb.append(rate / 1000).append("KB/s");
		return sb.toString();
	}

	/**
	 * 获取正在运行的任务数
	 */
	private int getRunningTaskNum() {
		// Once P2PThread has created the scheduler, its count is used. Before that, tasks are
		// counted from the engine list with the notification's criterion.
		if (mDownloadTaskScheduleManager != null) {
			return mDownloadTaskScheduleManager.getDownloadingTaskCount();
		} else {
			List<MediaInfo> infors = DownloadTaskManager.getInstance()
					.queryTaskList();
			int length = 0;
			for (MediaInfo mediaInfo : infors) {
				if (null != mediaInfo
						&& mediaInfo.getDownloadStatus() == 1
						&& (mediaInfo.getSize() > mediaInfo.getDownloadSize() || mediaInfo.getSize() == 0)) {
					length++;
				}
			}
			return length;
		}
	}

	/**
	 * 获取sd卡路径 /coolMedia
	 */
	private String getStoragePath() {
		// Decides the download directory and stores a newly chosen one under storage_path with
		// "/coolMedia/" appended.
		String path = preferences.getString("storage_path", null);
		boolean findDir = false;

		// 首次获取下载路径时
		if (path == null) {
			// First call: no saved path, so one is searched for and marked to be saved.
			path = CoolTools.findStoragePath();
			findDir = true;

			// 获取用户设置的sd卡路径不可用时，获取可用的sd卡
		} else {
			String[] paths = CoolTools.getAvailableSdCardPath();
			if (paths == null || paths.length == 0) {
				// No card is available, so the path falls through to the external storage fallback
				// below and is saved from there.
				path = null;
				findDir = false;
				mReselectSdcard = false;
			} else {
				// 这是比较指定的下载路径
				boolean startUsed = true;
				// Strips the suffix to compare card roots: a saved "/mnt/sdcard/coolMedia/"
				// becomes "/mnt/sdcard", which must equal an available path exactly to be kept.
				String used = path.replace("/coolMedia/", "");

				for (String string : paths) {
					if (used.equals(string)) {
						startUsed = false;
					}
				}

				// A matching card keeps the saved path unchanged and it is not rewritten.
				if (!startUsed) {
					findDir = false;
				} else {
					path = CoolTools.findStoragePath();
					findDir = true;
					// A different card was chosen, so tasks created on the old one are recreated
					// later by p2pStarted.
					mReselectSdcard = true;
				}
			}
		}

		if (path == null) {
			// Used when both searches give null, and also saved with the suffix appended.
			path = Environment.getExternalStorageDirectory().getPath();
			findDir = true;
		}

		if (findDir) {
			path = path + "/coolMedia/";
			preferences.edit()
					.putString("storage_path", path)
					.commit();
		}
		return path;
	}

	/**
	 * 隐藏下载状态的通知
	 */
	final void hideDownloadNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID_RECEIVED);
	}

	private BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Registered in onCreate with the connectivity action; the other branches handle the
			// wifi state and supplicant actions if they arrive.
			Log.w(TAG, "Receive Connectivity change intent" + intent);

			// wifiDisconnected re-checks wifi and 3G itself, so a switch from wifi to permitted 3G
			// still ends up enabling download.
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
				if (CoolTools.isWifiConnected(getApplicationContext())) {
					wifiConnected();
				} else {
					// 关闭网络后调用本地方法停止加速服务和P2加速
					wifiDisconnected();
				}
			} else if ("android.net.wifi.WIFI_STATE_CHANGED".equals(intent
					.getAction())) {
				// -1 is the default when the extra is missing, and it never matches
				// WIFI_STATE_ENABLED.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
				if (wifiState == WifiManager.WIFI_STATE_ENABLED
						&& CoolTools.isWifiConnected(getApplicationContext())) {
					// 开启网络后调用本地方法启动加速和P2P加速
					wifiConnected();
				}
			} else if ("android.net.wifi.supplicant.CONNECTION_CHANGE"
					.equals(intent.getAction())) {
				
				int wifiResult = DownloadTaskManager.getInstance()
						.checkNetWork();
				Log.i(TAG, "p2p checkNetWork = " + wifiResult);
				// Only 0 and 1 are acted on. Any other result from checkNetWork leaves the state
				// unchanged.
				if (wifiResult == 0) {
					// 关闭网络后调用本地方法停止加速服务和P2加速
					wifiDisconnected();
				} else if (wifiResult == 1) {
					// 开启网络后调用本地方法启动加速和P2P加速
					wifiConnected();
				}
			}
		}
	};

	/**
	 * 监听任务管理相关广播的接收者
	 */
	private BroadcastReceiver mTaskManagerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("COOLPLAYER.DOWNLOAD_WITH_3G_ACTION".equals(action)) {
				// Download is enabled only when the sender sets "self" to true and 3G is currently
				// connected.
				boolean result = intent.getBooleanExtra("self", false);
				if (result && CoolTools.is3GConnected(getApplicationContext())) {
					enableDownload();
					notifiUiRefresh();
				}

			} else if ("COOLPLAYER.STOP_P2P_TASK_ACTION".equals(action)) {
				disableDownload();
				// After 2 s this one-shot timer cancels itself, which ends its thread, and
				// unregisters this receiver. Later task broadcasts are then ignored while the
				// service keeps running.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						timer.cancel();
						unregisterTaskManagerReceiver();
						Log.w(TAG, "mTaskManagerReceiver Unregister back . P2P STOP ACTION called!");
					}
				}, 2000);
			} else if ("COOLPLAYER.BACKGROUND_DOWLOAD_P2P_TASK_ACTION".equals(action)) {
				notifiUiRefresh();
				Log.e(TAG, "background download p2p task");

			} else if ("COOLPLAYER.PLAY_FROM_P2P_TASK_ACTION".equals(action)) {
				// Semicolon-separated hashes, in the format saveHistory writes. They are started
				// on a separate thread after a delay.
				String hasheString = intent.getStringExtra("PLAY_HASH");

				startP2pTask(hasheString);

			} else if ("COOLPLAYER.UPDATE_STATUS_BAR_INFOR_ACTION".equals(action)) {
				startUpdateNotification();

			} else if ("COOLPLAYER.STOP_UPDATE_STATUS_BAR_INFOR_ACTION".equals(action)) {
				cancelUpdateNotification();

				// 监听最大下载任务数发生改变的回调
			} else if ("COOLPLAYER.P2P_MAX_DOWLOAD_TASK_NUMBER_CHANGED_ACTION"
					.equals(action)) {
				// The count arrives as a string. A missing or non-numeric extra makes parseInt
				// throw NumberFormatException inside onReceive.
				int maxNum = Integer.parseInt(intent.getStringExtra("MAX_DOWNLOAD_NUMBER"));
				if (mDownloadTaskScheduleManager != null) {
					mDownloadTaskScheduleManager.setMaxDownloadTaskNum(maxNum);
				}
				notifiUiRefresh();

				// 监听当列表的排序方式由按名排序改为最近播放时发来的广播
			} else if ("COOLPLAYER.SORT_NAME_CHANGED_ACTION".equals(action)) {
				// Stored both in the static CoolTools field and in preferences. It defaults to
				// name ordering when the extra is absent.
				CoolTools.userOrderedMode = intent.getIntExtra("sort_mode",
						CoolTools.USE_ORDERED_NAME);
				preferences.edit().putInt("user_ordered_mode",
						CoolTools.userOrderedMode)
						.commit();
			} else if ("COOLPLAYER.PLAYER_STARTED_ACTION".equals(action)) {
				playerStarted();
			} else if ("COOLPLAYER.AUTO_ACC_WHEN_DOWNLOAD_ACTION".equals(action)) {
				// Forwarded only when the scheduler exists. Earlier broadcasts are not queued;
				// P2PThread reads the Settings preferences when it builds the scheduler.
				boolean isAutoAccDownload = intent.getBooleanExtra("auto_acc", false);
				if (mDownloadTaskScheduleManager != null) {
					mDownloadTaskScheduleManager.setAutoAccWhenDowload(isAutoAccDownload);
				}
			} else if ("COOLPLAYER.AUTO_ACC_WHEN_PLAY_ONLINE_ACTION".equals(action)) {
				boolean isAutoAccPlayOnline= intent.getBooleanExtra("isAutoAccPlayOnline", false);
				if (mDownloadTaskScheduleManager != null) {
					mDownloadTaskScheduleManager.setAutoAccWhenPlayOnline(isAutoAccPlayOnline);
				}
			}
		}
	};

	/**
	 * vip帐号登陆及退出广播接收者
	 */
	private VipLoginBroadcastReceiver mLoginStateReceiver = new VipLoginBroadcastReceiver() {
		// Registered in onCreate for the login and logout actions. Both overrides here have empty
		// bodies.
		public void onLoginStateChanged(boolean login) {
		};

		public void onLogout() {
		};
	};
	
	private BroadcastReceiver mP2pSateResponseReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Answers a state query with two broadcasts: first the refresh carrying
			// isP2pStartOver, then the response action, which carries no extras.
			Intent newIntent = new Intent("COOLPLAYER.QUERY_P2P_STATE_ACTION_RESPONSE");
			notifiUiRefresh();
			context.sendBroadcast(newIntent);
		}
	};

	/**
	 * Called by P2PThread after the engine is set up and before the scheduler is created. Clearing
	 * the flag makes the recreation happen once per card switch.
	 */
	private void p2pStarted() {
		if (mReselectSdcard) {
			recreatTaskUseNewSdCard();
			mReselectSdcard = false;
		}
	}

	/**
	 * 播放器启动时调用
	 */
	final void playerStarted() {
		// mPlayerStarted is set only when network use is allowed. Without network the call does
		// nothing, so a later player-started broadcast can try again.
		if (mPlayerStarted) {
			return;
		}
		
		boolean allowUseNetWork = isNetworkAvailable() || isUserPermitUse3G();
		if (allowUseNetWork) {
			// If the scheduler does not exist yet, this call is skipped but the flag is still set.
			// A later network change re-notifies the scheduler through wifiConnected or
			// wifiDisconnected.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (mDownloadTaskScheduleManager != null) {
						mDownloadTaskScheduleManager.playerStarted();
					}
				}
			}).start();

			mPlayerStarted = true;
		}
	}
	
	/**
	 * One-shot setup worker. The overridden start sets the service flags on the caller's thread
	 * before run() begins.
	 */
	class P2PThread extends Thread  {

		public P2PThread() {
			this(false);
		}
		
		private boolean restartP2p;
		
		public P2PThread(boolean restartP2p) {
			super("P2PThread");
			this.restartP2p = restartP2p;
			Log.i(TAG, "new P2P thread. ");
		}
		

		@Override
		public void run() {
			
			 Log.i(TAG, "run()  __1");
			// 检测网络是否可用
			mNetworkAvailable = isNetworkAvailable();
			// Network state is sampled before this 2 s pause.
			try {
				Thread.sleep(2000L);
			} catch (Exception e) {
			}

			Log.i(TAG, "P2P thread. run __2");
			// P2P启动的路径
			String configPath = null;

			// Release builds keep config in the app's own "config" directory from getDir; other
			// builds use "/cool/" on external storage. Both end with "/", as
			// DownloadTaskManager.init gets the directory string.
			if (PlayerApplication.IS_RELEASE) {
				String filesPath = getApplicationContext().getDir("config",
						Context.MODE_WORLD_WRITEABLE).toString();
				configPath = filesPath + "/";
			} else {
				configPath = Environment.getExternalStorageDirectory().toString()
						+ "/cool/";
			}

			Log.i(TAG, "configPath:" + configPath);
			Log.i(TAG, "directory:" + directory);

			// A non-null static directory means the engine was already set up in this process, so
			// setup is skipped. onDestroy and the media-mounted receiver reset it to null.
			if (configPath != null && directory == null) {
				Log.w(TAG, "start p2p " + configPath);
				Log.w(TAG, "IS_RELEASE = " + PlayerApplication.IS_RELEASE);

				String directory2 = null;
				// 检测文件路径是否挂载，没有挂载的话，停止服务
				if (!CoolTools.checkSDPath()) {
					Log.w(TAG, "p2p run() sd card is not available! stop service! __3");
					// stopSelf only requests the stop. This thread reaches the end of run()
					// without touching the engine.
					CoolService.this.stopSelf();
				} else {

					Log.i(TAG, "getStoragePath() run __3");
					directory2 = getStoragePath();
					File dFile;
					try {
						dFile = new File(directory2);
						// 检测下载路径根目录是否存在，不存在尝试创建，创建不成功也停止服务
						if (!dFile.exists()) {
							// mkdir creates only the last level. If it fails, the service stops
							// before the engine is initialised.
							if (!dFile.mkdir()) {
								CoolService.this.stopSelf();
								Log.w(TAG, "p2p run() make p2pcache directory failed ,sd card is not available! stop service!");
								return;
							}
						}
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
						CoolService.this.stopSelf();
						return;
					}

					Context context = getApplicationContext();

					Log.i(TAG, "downMgr init() run __4");
					
					DownloadTaskManager.getInstance().init(configPath);

					// Wifi records WIFI_STATE 3. Permitted 3G leaves download enabled. Anything
					// else disables download until a network receiver re-enables it.
					if (CoolTools.isWifiConnected(context)) {
						Log.i(TAG, "Use Wifi to download ------------");
						PlayerApplication.WIFI_STATE = 3;

					} else if (CoolTools.is3GConnected(context)
							&& isUserPermitUse3G()) {
						Log.i(TAG, "Use 3G to download!!!!!!!!!!!!!!!!!");
					} else {
						disableDownload();
					}

					Log.i(TAG, "downMgr setParams run __5");
					// Points the engine at the storage directory, turns small-file mode on and
					// records that in preferences.
					DownloadTaskManager.getInstance().setDefaultDownPath(directory2);
					DownloadTaskManager.getInstance().setSmallFile(true);
					preferences.edit()
							.putBoolean("use_smalle_file", true)
							.commit();
					// The directory is recorded and isP2pStartOver set before the scheduler
					// exists. Binder calls in that short window still get -1 or null.
					directory = directory2;
					
					Log.i(TAG, "start P2P over");
					isP2pStartOver = true;
					startingP2p = false;
					
					Log.i(TAG, "downMgr  p2pStarted() run __6");
					p2pStarted();
					
					// Built after p2pStarted, so task recreation for a new card runs against the
					// engine alone.
					mDownloadTaskScheduleManager = new DownloadTaskScheduleManager();
					
					if (mDownloadTaskScheduleManager != null) {
						mDownloadTaskScheduleManager.setExitWhenAllTaskFinished(false);
					}

					if (mDownloadTaskScheduleManager != null) {
						mDownloadTaskScheduleManager.setP2pService(CoolService.this);
					}

					if (mDownloadTaskScheduleManager != null) {
						// 设置下载任务数上限
						int maxDownloadTaskNum = Integer.parseInt(getSharedPreferences("Settings", MODE_PRIVATE)
								.getString("Max_Count_Tasks", "1"));
						// Max_Count_Tasks is stored as a string with default "1". It is parsed the
						// same way the broadcast value is, so a non-numeric value throws here.
						mDownloadTaskScheduleManager.setMaxDownloadTaskNum(maxDownloadTaskNum);

						// 新建任务时，是否启动加速
						boolean isAutoAccDownload = getSharedPreferences("Settings", MODE_PRIVATE)
								.getBoolean("Is_Auto_Acc_When_Download", false);
						mDownloadTaskScheduleManager
								.setAutoAccWhenDowload(isAutoAccDownload);

						// 在线播放时，是否启动加速
						boolean isAutoAccPlayOnline = getSharedPreferences(
								"Settings", MODE_PRIVATE).getBoolean(
								"Is_Auto_Acc_When_Play_Online", false);
						mDownloadTaskScheduleManager
								.setAutoAccWhenPlayOnline(isAutoAccPlayOnline);

					}

					Log.i(TAG, "downMgr startTaskSchedule() run __7");
					// The schedule starts only after the limit and both auto-accelerate flags are
					// applied. The UI refresh that follows reports P2P_STARTED as true.
					mDownloadTaskScheduleManager
							.startTaskSchedule();
					
					notifiUiRefresh();
				}
			} else {
				Log.w(TAG, "configPath=null || directory!= null,  run() return! __3");
			}
		}

		@Override
		public void start() {
			// Set before super.start so a refresh sent while setup is still running reports false.
			CoolService.this.isP2pStartOver = false;
			CoolService.this.startingP2p = true;
			Log.i(TAG, "start P2P thread. ");
			super.start();
		}
	}

	/**
	 * 判断用户当前网络是否可用
	 */
	private boolean isNetworkAvailable() {
		// Wifi alone is enough. Otherwise 3G must be connected and Can_use_3G set: with wifi off,
		// 3G on and the preference false, the result is false.
		if (!CoolTools.isWifiConnected(this)) {
			SharedPreferences prefer = getSharedPreferences("Settings", Context.MODE_PRIVATE);
			boolean isCanUse3G = prefer.getBoolean("Can_use_3G", false);

			if (!(CoolTools.is3GConnected(this) && isCanUse3G)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * In every path the network must be 3G. A true mUse3G only skips the preference lookup. On
	 * wifi with mUse3G true it still returns false.
	 */
	private boolean isUserPermitUse3G() {
		// 3G网络已经开启并且用户允许用3G，则启动数据流服务
		if (!mUse3G || !CoolTools.isNetwork3G(getApplicationContext())) {
			SharedPreferences prefer = getSharedPreferences("Settings", Context.MODE_PRIVATE);
			boolean isCanUse3G = prefer.getBoolean("Can_use_3G", false);
			Log.i(TAG, "get user permit use 3G from setting !!! can use 3G = " + isCanUse3G);
			if (!(isCanUse3G && CoolTools.isNetwork3G(getApplicationContext()))) {
				return false;
			}
		}
		return true;
	}

	private BroadcastReceiver mSdMountedBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				PlayerApplication.sdCardAvailable = true;
				// Clearing directory lets the next P2PThread run redo setup on the remounted card.
				// This receiver does not start one.
				directory = null;
			} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				PlayerApplication.sdCardAvailable = false;
				// Unmounting releases the engine but keeps the scheduler object.
				DownloadTaskManager.getInstance().release();
			}
		}

	};

	private BroadcastReceiver mNetworkSelectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The network status is enabled, on its own thread, only on the switch to 3G: the
			// extra is true, 3G was not yet in use, the network is 3G and Can_use_3G is set.
			if ("COOLPLAYER.DOWNLOAD_WITH_3G_ACTION".equals(action)) {
				boolean isUse3GInit = intent.getBooleanExtra("use_3G", false);

				if (isUse3GInit) {
					if (!mUse3G && CoolTools.isNetwork3G(getApplicationContext())) {
						if (getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("Can_use_3G", false)) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									int result = DownloadTaskManager.getInstance().setNetworkStatus(true);
									Log.d(TAG,
											"user permit to download p2p with 3G = "
													+ result);
								}
							}).start();
						}
					}
					// Set whenever the extra is true, even if the conditions above did not enable
					// the network.
					mUse3G = true;
				} else {
					if (mUse3G) {
						mUse3G = false;
					}
				}

			}
		}
	};

	/**
	 * 显示系统通知，通知下载进度
	 */
	final void showDownloadNotification() {

		String taskInfor = getDownloadTaskInfor();
		// Runs on the timer thread every 3 s. A notification is posted only when the text changes,
		// so an unchanged count and speed cause no repost.
		if (taskInfor != null && !taskInfor.equals(lastSpeed)) {
			lastSpeed = taskInfor;
			// 获得消息通知管理器对象
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Deprecated constructor with a timestamp of 0. The FLAG_NO_CLEAR flag added next
			// keeps the entry from being dismissed by the user.
			Notification notification = new Notification(
					R.drawable.icon, getString(
							R.string.text_notification_ticker), 0);

			// 设置点击后不删除通知图标
			notification.flags |= Notification.FLAG_NO_CLEAR;

			String content = getString(R.string.text_notification_content_title);
			Intent notificationIntent = new Intent(this, PlayerAdapterActivity.class);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.setFlags(Intent.FLAG_FROM_BACKGROUND);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent across
			// updates. Tapping brings up PlayerAdapterActivity as a launcher entry.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(this, content, taskInfor,contentIntent);
			notificationManager.notify(NOTIFICATION_ID_RECEIVED,notification);
		}
	}

	/**
	 * 建立线程用于调用底层启动下载任务接口
	 * 
	 * @param hasheStrings
	 *            需要启动的任务hash集合
	 */
	private void startP2pTask(String hasheStrings) {

		// Each call starts a separate thread, so repeated play broadcasts run their retry loops in
		// parallel.
		new Thread(new StartP2pTaskRunable(hasheStrings)).start();
	}

	/**
	 * 启动通知定期更新线程
	 */
	private void startUpdateNotification() {
		// Cancelling first means repeated update broadcasts never leave two timers running. The
		// first refresh is immediate, then one every 3000 ms at a fixed rate.
		cancelUpdateNotification();
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				showDownloadNotification();
			}
		}, 0, 3000L);
	}

	/**
	 * Periodic-notification timer. It is null when no refresh is scheduled.
	 */
	Timer mTimer;
	/**
	 * generP2pcfg writes this first. The lines of globalConfig before its "[GLOBALINFO]" header
	 * fall under this "[COOLTERMINAL]" section, so the two strings must stay in this order.
	 */
	private final static String terminalConfig = "[COOLTERMINAL]\n"
			+ "protocol=3\n" + "udponly=0\n" + "setlistenport=0\n";

	private final static String globalConfig = "enabledeltask=0\n"
			+ "minvalue=0\n" + "adminport=8081\n"
			+ "PeerID=COOL006434766B67EB60\n" + "[GLOBALINFO]\n"
			+ "loglevel=0\n" + "speedlimit=10\n" + "uploadlimit=0\n"
			+ "peerslmt=20\n" + "seedslmt=25\n" + "httpport=8032\n"
			+ "httplimited=0\n" + "outdebuginfo=2\n";

	/**
	 * One stub per service instance, returned to every bind.
	 */
	private final IBinder mBinder = new ServiceStub();

	/**
	 * 获取sd卡路径
	 */
	public String getSDPath() {
		return CoolTools.getSDPath();
	}

	/**
	 * 发送通知通知UI 进行刷新操作
	 */
	public void notifiUiRefresh() {
		Intent uiRefreshIntent = new Intent("COOLPLAYER.STOP_P2P_TASK_STARTED_ACTION");
		// Sent without a permission, so any registered receiver gets it. It is called from the
		// main thread, timers and worker threads alike.
		uiRefreshIntent.putExtra("P2P_STARTED", isP2pStartOver);
		sendBroadcast(uiRefreshIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.w(TAG, "onBind() called");
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.w(TAG, "onCreate() called");

		PlayerApplication.sdCardAvailable = CoolTools.checkSDPath();
		// Both static flags are set before P2PThread, which reads IS_RELEASE, can start.
		PlayerApplication.IS_RELEASE = "true".equalsIgnoreCase(getString(R.string.is_release));

		Log.DEBUG = CoolTools.isDebugMode(getApplicationContext());
		
		// Must come before checkP2pCache, which reads this preference file.
		preferences = getSharedPreferences("ServiceUsedSharedPreference",
				MODE_PRIVATE);

		// 首次运行删除数据路径中文件数据
		checkP2pCache();

		// Gives the engine its context before any receiver or thread below can call it.
		DownloadTaskManager.getInstance().setContext(getApplicationContext());

		IntentFilter taskFilter = new IntentFilter();
		taskFilter.addAction("COOLPLAYER.STOP_P2P_TASK_ACTION");
		taskFilter.addAction("COOLPLAYER.PLAY_FROM_P2P_TASK_ACTION");
		taskFilter.addAction("COOLPLAYER.BACKGROUND_DOWLOAD_P2P_TASK_ACTION");
		taskFilter.addAction("COOLPLAYER.P2P_MAX_DOWLOAD_TASK_NUMBER_CHANGED_ACTION");
		taskFilter.addAction("COOLPLAYER.SORT_NAME_CHANGED_ACTION");
		taskFilter.addAction("COOLPLAYER.UPDATE_STATUS_BAR_INFOR_ACTION");
		taskFilter.addAction("COOLPLAYER.STOP_UPDATE_STATUS_BAR_INFOR_ACTION");
		taskFilter.addAction("COOLPLAYER.PLAYER_STARTED_ACTION");
		taskFilter.addAction("COOLPLAYER.AUTO_ACC_WHEN_DOWNLOAD_ACTION");
		taskFilter.addAction("COOLPLAYER.AUTO_ACC_WHEN_PLAY_ONLINE_ACTION");
		// only senders that hold the app's signature permission reach the task actions
		registerReceiver(mTaskManagerReceiver, taskFilter, TASK_PERMISSION, null);

		IntentFilter netWorkFilter = new IntentFilter();
		netWorkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mWifiStateReceiver, netWorkFilter);

		IntentFilter mediaStateFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		mediaStateFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media mount intents carry a file: data URI, so without this scheme the filter would not
		// match them.
		mediaStateFilter.addDataScheme("file");
		registerReceiver(mSdMountedBroadcastReceiver, mediaStateFilter);

		IntentFilter network3GFilter = new IntentFilter();
		network3GFilter.addAction("COOLPLAYER.DOWNLOAD_WITH_3G_ACTION");
		registerReceiver(mNetworkSelectionReceiver, network3GFilter, TASK_PERMISSION, null);
		
		IntentFilter querP2pStateFilter = new IntentFilter();
		querP2pStateFilter.addAction("COOLPLAYER.QUERY_P2P_STATE_ACTION");
		// Registered without a permission, so any app can trigger the state reply.
		registerReceiver(mP2pSateResponseReceiver, querP2pStateFilter);
		
		// 注册账号信息广播接收器
		IntentFilter userFilter = new IntentFilter();
		userFilter.addAction("com.nordelor.vip.envent.action");
		registerReceiver(mUserReceiver, userFilter);

		// 注册连接上vip服务广播接收器
		IntentFilter filter = new IntentFilter(
				"com.nordelor.player.vip.login");
		filter.addAction("com.nordelor.player.vip.logout");
		registerReceiver(mLoginStateReceiver, filter);

		// Receivers are registered even when storage is missing. onDestroy, which follows
		// stopSelf, unregisters them.
		if (!PlayerApplication.sdCardAvailable) {
			Log.w(TAG, "onCreate() sd card is not available! stop service!");
			stopSelf();
		} else {
			new P2PThread().start();
		}
	}
	
	/**
	 * 接收用户vip账号资料获取查询广播
	 */
	private BroadcastReceiver mUserReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.nordelor.vip.envent.action".equals(action)) {
				Log.i(TAG, "vip user event received. time = "+ System.currentTimeMillis());
			} 
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(TAG, "onDestroy() called !");

		if (mSdMountedBroadcastReceiver != null) {
			unregisterReceiver(mSdMountedBroadcastReceiver);
		}

		if (mWifiStateReceiver != null) {
			unregisterReceiver(mWifiStateReceiver);
		}

		// Goes through the helper because the stop-action timer may already have unregistered this
		// receiver and cleared the field.
		unregisterTaskManagerReceiver();

		if (mNetworkSelectionReceiver != null) {
			unregisterReceiver(mNetworkSelectionReceiver);
		}
		
		if (mP2pSateResponseReceiver != null) {
			unregisterReceiver(mP2pSateResponseReceiver);
		}
		
		if (mUserReceiver != null) {
			unregisterReceiver(mUserReceiver);
		}
		
		if (mLoginStateReceiver != null) {
			unregisterReceiver(mLoginStateReceiver);
		}

		// Clearing directory lets a new setup happen if the process survives; the scheduler is
		// then stopped, the timer cancelled and the engine released.
		directory = null;
		if (mDownloadTaskScheduleManager != null) {
			mDownloadTaskScheduleManager.stopTaskSchedule();
		}

		cancelUpdateNotification();

		DownloadTaskManager.getInstance().release();

		Log.w(TAG, "onDestroy() called over!");

		// 等待子线程退出
		try {
			// The pause gives worker threads 500 ms to finish. killProcess then ends every
			// component running in this process.
			Thread.sleep(500L);
			Process.killProcess(Process.myPid());
		} catch (Exception e) {
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.w(TAG, "onStart() called");
		super.onStart(intent, startId);
		
		// Each start command keeps the scheduler from exiting when tasks finish. Commands that
		// arrive before setup is done skip this.
		if (mDownloadTaskScheduleManager != null) {
			mDownloadTaskScheduleManager.setExitWhenAllTaskFinished(false);
		}
		
		Log.w(TAG, "onStart() called over");
	}
	
	private void recreatTaskUseNewSdCard() {
		DownloadTaskManager dManager = DownloadTaskManager.getInstance();
		List<MediaInfo> infors = dManager.queryTaskList();
		// Nothing to recreate when the engine has no tasks.
		if (infors == null || infors.size() == 0) {
			return;
		}

		Log.i(TAG, "user change sdcard that we used , we should recreate task!");
		String dUrl = null;
		String title = null;
		int end = 0;
        
		for (MediaInfo info : infors) {
			dManager.deleteTask(info.getHash());
			Log.i(TAG, "delete task hash = " + info.getHash());

			// The title is the part of the name after the last "/": "/mnt/a/movie.mp4" gives
			// "movie.mp4". A name without "/" is used whole.
			end = info.getName().lastIndexOf("/");
			if (end != -1) {
				title = info.getName().substring(end + 1);
			}else {
				title = info.getName();
			}
			
			dUrl = "cool://100000|" + info.getHash() + "|" + title + "|";
			Log.i(TAG, "delete task url = " + dUrl);
			dManager.createTask(dUrl, 3);
			// The task is paused by its old hash, so this relies on the recreated task getting the
			// same hash. Every recreated task ends up paused.
			dManager.pauseTask(info.getHash());
		}

	}

	private void releaseP2p() {
		// History is saved first because it reads the engine's task list, which is released next.
		saveHistory();
		DownloadTaskManager.getInstance().release();
		Log.d(TAG, " DownloadTaskManager.getInstance().release() called!");
	}

	/**
	 * 保存当前活动的任务hash，在p2p启动时自动启动队列，下次启动时可以根据此记录自动启动任务
	 */
	private void saveHistory() {
		List<MediaInfo> infors = DownloadTaskManager.getInstance()
				.queryTaskList();

		if (infors != null) {
			// Each status-1 hash is followed by ";", for example "a;b;". This is the format
			// StartP2pTaskRunable splits.
			StringBuilder sbF = new StringBuilder("");
			for (MediaInfo mInforMediaInfo : infors) {
				if (mInforMediaInfo != null
						&& mInforMediaInfo.getDownloadStatus() == 1) {
					sbF.append(mInforMediaInfo.getHash());
					sbF.append(";");
				}
			}
			// An empty string is stored when no task is running or the list is null, so the next
			// start finds nothing to resume.
			if (infors.size() > 0 && sbF.length() != 0) {
				preferences.edit()
						.putString("runing_task_hash", sbF.toString())
						.commit();
			} else {
				preferences.edit().putString("runing_task_hash", "")
						.commit();
			}
			Log.d(TAG, " saveHistory : " + sbF.toString());
		} else {
			preferences.edit().putString("runing_task_hash", "")
					.commit();
		}
	}

	/**
	 * p2p监听网络开启
	 */
	final void wifiConnected() {
        // 判断是否使用3G下载及用户设置是否允许使用3G下载
		if (CoolTools.is3GConnected(getApplicationContext())
				&& isUserPermitUse3G()) {
			// On permitted 3G, the network is enabled and the scheduler re-notified on a worker
			// thread. Only Error is caught there, and result stays 1 if setNetworkStatus throws.
			new Thread(new Runnable() {

				@Override
				public void run() {
					int result = 1;
					try {
						result = DownloadTaskManager.getInstance()
								.setNetworkStatus(true);
						if (mPlayerStarted && mDownloadTaskScheduleManager != null) {
							mDownloadTaskScheduleManager.playerStarted();
						}
					} catch (Error e) {
						e.printStackTrace();
						Log.d(TAG, e.getMessage());
					}
					Log.d(TAG, "user permit to download p2p with 3G = "
							+ result);
				}
			}).start();
		} else {
			// Any other case enables download on the calling thread and refreshes the UI.
			Log.d(TAG, "Wifi state connected! startP2p service and notify ui to refresh!");
			enableDownload();
			notifiUiRefresh();
		}
	}

	/**
	 * p2p 监听网络关闭
	 */
	final void wifiDisconnected() {
		// Download is disabled first. If wifi still reports connected, the scheduler is
		// re-notified on a worker thread.
		disableDownload();
		if (CoolTools.isWifiConnected(getApplicationContext())) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Log.i(TAG,
							"p2p Wifi disconnected. WIFI CONNECTED = "
									+ CoolTools
											.isWifiConnected(getApplicationContext())
									+ " , is 3G connected = "
									+ CoolTools
											.is3GConnected(getApplicationContext()));
					if (mPlayerStarted
							&& mDownloadTaskScheduleManager != null) {
						mDownloadTaskScheduleManager.playerStarted();
					}

				}
			}).start();
		} else if (!CoolTools.isWifiConnected(getApplicationContext())
				&& isUserPermitUse3G()) {
			// No wifi but permitted 3G: download is re-enabled right after the disable above.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int result = 0;
					result = DownloadTaskManager.getInstance()
							.setNetworkStatus(true);
					Log.d(TAG, "user permit to download p2p with 3G = " + result);
				}
			}).start();
		}
	}

	/**
	 * P2P管理后台服务对象
	 * 
	 */
	static class ServiceStub extends IP2pService.Stub {

		/**
		 * The engine singleton is taken once when the stub is built. Methods that go through the
		 * static scheduler return -1, false or null until P2PThread creates it, while the others
		 * call the engine directly at any time.
		 */
		private DownloadTaskManager mDownloadTaskManager = DownloadTaskManager
				.getInstance();

		@Override
		public boolean vipUserLogout() {
			if (mDownloadTaskScheduleManager == null) {
				return false;
			}
			return mDownloadTaskScheduleManager.vipUserLogout();
		}

		@Override
		public int vipUserLogin(String username, String password, String userAgent) {
			if (mDownloadTaskScheduleManager == null) {
				return -1;
			}
			return mDownloadTaskScheduleManager.vipUserLogin(username, password, userAgent);
		}

		@Override
		public int runTask(String hash) {
			if (mDownloadTaskScheduleManager == null) {
				return -1;
			}
			return mDownloadTaskScheduleManager.runTask(hash);
		}

		@Override
		public int deleteTask(String hash) {
			if (mDownloadTaskScheduleManager == null) {
				return -1;
			}
			return mDownloadTaskScheduleManager.deleteTask(hash);
		}

		@Override
		public String createTask(String url, int isTmp) {
			if (mDownloadTaskScheduleManager == null) {
				return null;
			}
			return mDownloadTaskScheduleManager.createTask(url, isTmp);
		}

		@Override
		public int pauseTask(String hash) {
			if (mDownloadTaskScheduleManager == null) {
				return -1;
			}
			
			return mDownloadTaskScheduleManager.pauseTask(hash);
		}

		@Override
		public MediaInfo queryTask(String hash) {
			if (mDownloadTaskScheduleManager == null) {
				return null;
			}
			return mDownloadTaskScheduleManager.queryTask(hash);
		}

		@Override
		public List queryTaskList(String path, List infors) {
			if (mDownloadTaskScheduleManager == null) {
				return null;
			}
			return mDownloadTaskScheduleManager.queryTaskList(path, infors);
		}

		@Override
		public TaskBitInfor queryBitInfo(String hash) {
			return mDownloadTaskManager.queryBitInfo(hash);
		}

		public int setUploadStatus(boolean enable) {
			return mDownloadTaskManager.setUploadStatus(enable);
		}

		public int setRateLimit(int rate) {
			return mDownloadTaskManager.setRateLimit(rate);
		}

		public int setDefaultDownPath(String path) {
			return mDownloadTaskManager.setDefaultDownPath(path);
		}

		public void stopAllTask() {
			 mDownloadTaskManager.uninit();
		}

		public void release(boolean exit) {
			// The engine is released only when the scheduler exists, so calls made before setup
			// finishes do nothing.
			if (mDownloadTaskScheduleManager != null) {
				mDownloadTaskManager.release(exit);
			}
		}

		public void init(String coolCfg) {
			mDownloadTaskManager.init(coolCfg);
		}

		public void uninit() {
			mDownloadTaskManager.uninit();
		}

		@Override
		public int queryRunningTaskCount() {
			return mDownloadTaskManager.queryRunningTaskCount();
		}

		@Override
		public void searchAccHash(String accTaskFile) {
			mDownloadTaskManager.searchAccHash(accTaskFile);
		}

		@Override
		public int setFileIndexPosition(String hash, long position) {
			return mDownloadTaskManager.setFileIndexPosition(hash, position);
		}

		public long queryTaskTotalDownloadLen(String hash) {
			return mDownloadTaskManager.queryTaskTotalDownloadLen(hash);
		}

		@Override
		public int setVipTaskAccelerate(String hash, boolean isAcc) {
			if (mDownloadTaskScheduleManager == null) {
				return -1;
			}
			return mDownloadTaskScheduleManager.setVipTaskAccelerate(hash,
					isAcc);
		}

		@Override
		public int getVipUserInfor(CoolUserInfor userInfor) {
			return mDownloadTaskManager.getVipUserInfor(userInfor);
		}

		@Override
		public VipAccInfor getVipGlobalAccelerateInfo() {
			return mDownloadTaskManager.getVipGlobalAccelerateInfo();
		}
	}

	class StartP2pTaskRunable implements Runnable {

		String hasheString = null;

		public StartP2pTaskRunable(String hasheString) {
			this.hasheString = hasheString;
		}

		@Override
		public void run() {
			// Null or empty input returns at once, without a UI refresh.
			if (hasheString == null || hasheString.length() == 0) {
				return;
			}

			if (hasheString.endsWith(";")) {
				// Removes one trailing separator: "a;b;" becomes "a;b", which splits into "a" and
				// "b".
				int index = hasheString.lastIndexOf(";");
				hasheString = hasheString.substring(0, index);
			}

			Log.d(TAG, "start p2p task -> hasheStrings = " + hasheString);
			String[] hashes = hasheString.split(";");

			try {
				// The 3 s wait comes before the first attempt. If interrupted, the error is logged
				// and the loop starts anyway.
				Thread.sleep(3000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.e(TAG, "start p2p task -> InterruptedException "
						+ e.getMessage());
			}

			for (String hash : hashes) {

				// retry while p2p start failed
				int times = tryStartTimesWhenFail;
				int result = DownloadTaskManager.getInstance().runTask(hash);

				// Retries only while runTask returns -1. If every attempt fails, the last result
				// is logged and the next hash is tried.
				while (result == -1 && times >= 0) {
					try {
						Thread.sleep(1000L);
					} catch (Exception e) {
					}
					result = DownloadTaskManager.getInstance().runTask(hash);
					times--;
				}

				Log.d(TAG, "start p2p task -> " + hash
						+ "  start resuls = " + result);
			}

			// Sent once after all hashes, whatever their results.
			notifiUiRefresh();
		}
	}

	/**
	 * Static, so it survives across service instances in the same process. Non-null means engine
	 * setup is done.
	 */
	private static String directory = null;
	
	/**
	 * Static so the static ServiceStub can reach it. It is written by P2PThread and read by
	 * receivers and binder threads.
	 */
	static DownloadTaskScheduleManager mDownloadTaskScheduleManager = null;
}
