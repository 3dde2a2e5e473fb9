/*
 * Tracks whether a browser package is installed or its APK is on external storage, and downloads
 * the APK on a background thread, posting each outcome as an integer code to the caller's Handler.
 * executeDownload checks the network, sets the shared volatile isDownloading flag under a lock and
 * starts a DownloadThread, which runs download. download needs the config, the APK and a matching
 * MD5 on the .tmp file. On success the file is renamed to the .apk path and 772 is posted;
 * otherwise the .tmp file is deleted and 773 is posted. check reads the same flag and files to
 * report the current state.
 */
package com.nordelor.player.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import java.io.File;

public class CoolBrowserLinker {
	
	public static final String TAG = "CoolBrowserLinker";
	
	public static final String COOL_BROWSER_PACKAGE_NAME = "com.duoping.browser";
	
	public static final String BROWSER_SERVER_URL = "http://update.vendor.example/android/version.cfg";
	
	public static final String CONFIG_VERSIONCODE = "versionCode";
	
	public static final String CONFIG_UPGRADEURL = "upgradeURL";
	
	public static final String CONFIG_MD5 = "md5";
	
	private Handler mHandler;
	
	private Context mContext;
	
	// 云端版本号
	private String remoteVersonCode = "";
	
	// 云端下载地址
	private String remoteApkPath = "";
	
	// 云端MD5
	private String remoteApkMD5 = "";
	
	public static final String SD_PATH = CoolTools.getSDPath();
	
	public static final String BROWSER_INSTALL_PATH = SD_PATH + "/cool/DuoPingBrowser.apk";
	
	public static final String BROWSER_INSTALL_PATH_TMP = SD_PATH + "/cool/DuoPingBrowser.tmp";
	
	private volatile boolean isDownloading;
	
	public CoolBrowserLinker(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
		this.isDownloading = false;
	}
	
    /**
     * Starts itself in the constructor, so new DownloadThread() alone begins the download.
     */
    class DownloadThread extends Thread {
        public DownloadThread () {
            super();
            start();
        }
        
        public void run() {
        	download();
        }
    }


	/**
	 * Checks in priority order: an installed package gives 775, else the .apk file gives 776, else
	 * an active download gives 784, else 777.
	 */
	public int check() {
		int result;
		//情况一：是否存在com.duoping.browser这个包
		if (isBrowserPackageExist()) {
			result = 775;
		} else {
			File file = new File(BROWSER_INSTALL_PATH);
			//情况二：com.duoping.browser这个包不存在，但是存在DuoPingBrowser.apk文件
			if (file != null && file.exists()) {
				result = 776;
			} else {
				//情况三：com.duoping.browser这个包不存在，且不存在DuoPingBrowser.apk文件，但是正在下载该文件
				if (isDownloading) {
					result = 784;
				} else {
					//情况四：com.duoping.browser这个包不存在，且不存在DuoPingBrowser.apk文件，且没有下载该文件
					result = 777;
				}
			}
		}
		
		return result;
	}
	
	
	public void executeDownload() {
		if (CoolTools.isNetworkAvailable(mContext)) {
			// The check and set happen together under the lock, so two quick calls start only one
			// thread; without network 770 is posted and the flag stays unchanged.
			synchronized (this) {
				if (isDownloading) {
					return;
				}
				isDownloading = true;
			}
			new DownloadThread();
		} else {
			sendMessage(770);
		}
	}


	private void download() {
		isDownloading = true;
		
		// Short-circuit order: the MD5 is checked against the .tmp file only after config and APK
		// both return true.
		if (downloadConfig() && downloadApk() && CoolTools.checkMD5(remoteApkMD5, BROWSER_INSTALL_PATH_TMP)) {
			downloadSuccess();
			isDownloading = false;
		} else {
			removeApk();
			//删除临时执行文件，通知主线程失败，修改下载标志
			sendMessage(773);
			isDownloading = false;
		}
	}
	
	
	private boolean downloadConfig() {
		return false;
	}

	
	private boolean downloadApk() {
		return false;
	}
	
	
	private void downloadSuccess(){
		Log.i(TAG, "downloadSuccess");
		File apkTmpFile = new File(BROWSER_INSTALL_PATH_TMP);
		File apkFile = new File(BROWSER_INSTALL_PATH);
		apkTmpFile.renameTo(apkFile);
		sendMessage(772);
	}

	// 检查是否已经安装DuoPingBrowser
	private boolean isBrowserPackageExist() {
		boolean result = false;
		PackageInfo packageInfo = null;
		
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(
					COOL_BROWSER_PACKAGE_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			packageInfo = null;
		}
		
		if (packageInfo != null) {
			result = true;
		}
		
		return result;
	}

	// 删除安装包
	private void removeApk() {
		File file = new File(BROWSER_INSTALL_PATH_TMP);
		if (file != null && file.exists()) {
			file.delete();
		}
	}
	
	// 发送Message
	private void sendMessage(int what) {
		mHandler.sendEmptyMessage(what);
	}
	
	// 发送Message
	private void sendMessage(int what, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

}
