/*
 * Downloads an APK to a temporary file on external storage, checks its MD5 against an expected
 * value, renames it to the install path and opens the package installer, reporting each stage in
 * one ongoing notification. Each onStart reads the URL and MD5 from the intent extras into static
 * fields and starts an UpdateThread. That thread measures free space and calls download, then
 * checkMD5; on a mismatch it repeats the pair once, on a match it calls downloadSuccess, and at
 * the end it stops the service. The worker never edits the notification itself: it writes the
 * progress and size fields and posts message codes to UpdateHandler, built in onCreate, which
 * updates the RemoteViews and reposts the notification. onDestroy shows a failure text unless a
 * handler message has set updateFinish.
 */
package com.nordelor.player.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.nordelor.player.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Service that downloads the update package, verifies its MD5 and offers it for installation.
 */
public class CoolUpdateService extends Service {

	private static final String TAG = "CoolUpdateService";

	/**
	 * Message codes posted from the worker thread and read back as msg.what; each value must stay
	 * distinct because handleMessage chooses its branch by comparing against them.
	 */
	public static final int MESSAGE_DOWNLOADING = 1;
	public static final int MESSAGE_FINISH = 2;
	public static final int MESSAGE_CHECK_ERROR = 3;
	public static final int MESSAGE_NO_SPACES = 4;

	/**
	 * Fixed id passed to every notify call, so each update replaces the same notification instead
	 * of adding a new one.
	 */
	public static final int NOTIFACTION_ID = 9999;

	public static final String SERVER_URL = "http://update.player-vendor.example/android/version.txt";
	public static final String MKTLIST_URL = "http://update.player-vendor.example/android/market.txt";

	/**
	 * Static and shared across starts: initIntent overwrites them only when a non-blank URL
	 * arrives, so a start without one reuses the values of an earlier start.
	 */
	public static String APK_NAME = "";
	public static String APK_URL = "";
	public static String APK_MD5 = "";

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Evaluated once when the class loads, so both install paths below keep the storage location
	 * found at that moment.
	 */
	public static final String SD_PATH = CoolTools.getSDPath();

	public static final String INSTALL_PATH = SD_PATH + "/cool/CoolPlayer.apk";
	/**
	 * download writes here; downloadSuccess renames it to INSTALL_PATH only after checkMD5 has
	 * passed.
	 */
	public static final String INSTALL_PATH_TMP = SD_PATH + "/cool/CoolPlayer.tmp";

	/**
	 * Set to true by UpdateHandler on finish, no space or an MD5 check error; onDestroy reads it
	 * to decide whether to show the failure text.
	 */
	private boolean updateFinish;
	/**
	 * size and progress are written by the worker thread and read by UpdateHandler when it draws
	 * the progress bar; progress is a whole percentage.
	 */
	private long size = 0;
	private int progress = 0;
	/**
	 * Free bytes on the storage root, measured in UpdateThread.run before download compares the
	 * content length against it.
	 */
	private long availableSpace = 0L;

	private Notification notification;

	private UpdateHandler handler = null;
	private NotificationManager notificationManager;

	public class UpdateBinder extends Binder {

		/**
		 * Lets a bound client reach this service instance through the binder returned by onBind.
		 */
		CoolUpdateService getService() {
			return CoolUpdateService.this;
		}
	}

	private UpdateBinder mBinder = new UpdateBinder();

	/**
	 * Hashes the temporary file in 2048-byte chunks and compares the lowercase hex digest with the
	 * expected value, returning false on any failure. A blank expected value, a missing or
	 * unopenable file or a missing MD5 algorithm also post MESSAGE_CHECK_ERROR, but a plain
	 * mismatch posts nothing, leaving the retry decision to UpdateThread.
	 */
	private boolean checkMD5(String md5) {
		boolean result = false;

		Log.i(TAG, "checkMD5");

		if (md5 == null || md5.equals("")) {
			handler.sendEmptyMessage(MESSAGE_CHECK_ERROR);
		} else {

			// toHexString emits lowercase digits, so an expected value given in uppercase could
			// not match without this.
			md5 = md5.toLowerCase();
			File file = new File(INSTALL_PATH_TMP);
			if(!file.exists()){
				handler.sendEmptyMessage(MESSAGE_CHECK_ERROR);
			}else{
				FileInputStream fileInputStream = null;
				try {
					fileInputStream = new FileInputStream(file);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MESSAGE_CHECK_ERROR);
					return result;
				}
				byte[] buffer = new byte[2048];
				MessageDigest digest = null;
				int len;
				try {
					digest = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MESSAGE_CHECK_ERROR);
					return result;
				}

				try {
					len = fileInputStream.read(buffer);
					while (len != -1) {
						digest.update(buffer, 0, len);
						len = fileInputStream.read(buffer);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The 16-byte MD5 digest becomes a 32-character string here.
				String newMd5 = toHexString(digest.digest());

				Log.i(TAG, "md5: " + newMd5);

				result = md5.equals(newMd5);
				if (fileInputStream != null)
					try {
						fileInputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			
		}
		return result;
	}

	/**
	 * Opens the package installer on INSTALL_PATH at once, and also wraps the same intent in a
	 * PendingIntent so tapping the finished notification opens it again; FLAG_ACTIVITY_NEW_TASK is
	 * required because a service has no activity task to start into.
	 */
	private PendingIntent createPendingIntent() {
		// 安装文件
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(INSTALL_PATH)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		return contentIntent;
	}

	/**
	 * Streams APK_URL into INSTALL_PATH_TMP and returns false only for a bad URL, a connection
	 * error, a non-200 response, too little space or an unopenable output file.
	 */
	private boolean download() {
		Log.i(TAG, "--------download---------------");
		URL url;
		try {
			url = new URL(CoolUpdateService.APK_URL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.connect();

			int response = conn.getResponseCode();
			if (response != 200) {
				Log.i(TAG, "download request fail.");
				conn.disconnect();
				Log.i(TAG, "download finally ");
				return false;
			}

			Log.i(TAG, "download request success.");

			// getContentLength gives -1 when the server sends no length; that passes the space
			// check below and keeps progress at 0 through the size > 0 guard.
			this.size = conn.getContentLength();

			// Equal counts as too little: 50 MB of content with exactly 50 MB free is refused and
			// MESSAGE_NO_SPACES is posted.
			if (this.size >= this.availableSpace) {
				handler.sendEmptyMessage(MESSAGE_NO_SPACES);
				Log.i(TAG, "no enough space");
				conn.disconnect();
				Log.i(TAG, "download finally ");
				return false;
			}

			Log.i(TAG, "APK size: " + this.size);

			File tempFile = new File(INSTALL_PATH_TMP);
			File realFile = new File(INSTALL_PATH);
			tempFile.deleteOnExit();
			realFile.deleteOnExit();
			// Creates the storage subdirectory so the FileOutputStream below can open the
			// temporary file.
			if (!realFile.getParentFile().exists())
				realFile.getParentFile().mkdirs();

			byte[] buffer = new byte[1024 * 4];
			int readBytes = 0;
			long total = 0;
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(INSTALL_PATH_TMP);
			} catch (Exception e) {
				conn.disconnect();
				bis.close();
				return false;
			}
			try {
				int lastProgress = 0;
				while ((readBytes = bis.read(buffer)) > 0) {
					fos.write(buffer, 0, readBytes);
					total += readBytes;
					// For example 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 =
					// 25; multiplying before dividing keeps the long arithmetic from truncating to
					// 0.
					this.progress = this.size > 0 ? (int) ((total * 100 / this.size)) : 0;
					// A message is posted only when the whole percentage changes, not once per 4
					// KB buffer.
					if (lastProgress != this.progress) {
						handler.sendEmptyMessage(MESSAGE_DOWNLOADING);
						lastProgress = this.progress;
					}
				}
				fos.flush();
				fos.close();
				bis.close();
				conn.disconnect();
				Log.i(TAG, "download success.");

				if (fos != null) {
					fos.close();
					if (bis != null) {
						bis.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				try {
					fos.close();
				} catch (IOException ignored) {
				}
				try {
					bis.close();
				} catch (IOException ignored) {
				}
				conn.disconnect();
			}
			Log.i(TAG, "download finally ");
			// an interrupted transfer still counts as done; the MD5 check decides
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Moves the verified temporary file to INSTALL_PATH, then posts MESSAGE_FINISH, whose handler
	 * branch opens the installer on that path, so the rename has to come first.
	 */
	private void downloadSuccess() {

		File tempFile = new File(INSTALL_PATH_TMP);
		File realFile = new File(INSTALL_PATH);
		tempFile.renameTo(realFile);
		handler.sendEmptyMessage(MESSAGE_FINISH);

	}

	/**
	 * 从intent里初始化升级信息
	 * 
	 * @param intent
	 */
	private void initIntent(Intent intent) {
		// Without extras nothing changes, so the static URL, name and MD5 from an earlier start
		// stay in use.
		Bundle bundle = intent == null ? null : intent.getExtras();
		if (bundle == null)
			return;
		String apkUrl = bundle.getString("URL");
		bundle.getString("VERSION");
		String apkMd5 = bundle.getString("MD5");
		if (CoolTools.isNotBlank(apkUrl)) {
			CoolUpdateService.APK_URL = apkUrl;
			// APK_NAME is the text after the last slash, e.g. a URL ending in /player.apk gives
			// player.apk; with no slash lastIndexOf returns -1 and the whole URL is used.
			CoolUpdateService.APK_NAME = CoolUpdateService.APK_URL.substring(CoolUpdateService.APK_URL.lastIndexOf("/") + 1);
			CoolUpdateService.APK_MD5 = apkMd5;
		}
	}

	/**
	 * 初始化通知条
	 */
	private void initNotification() {
		Log.d(TAG, "--------- initNotification --------------");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Intent updateIntent = new Intent();
		// Placeholder with an empty intent; UpdateHandler replaces contentIntent with the
		// installer intent once the download finishes.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

		notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = getString(R.string.update_notify_title);
		notification.contentIntent = pendingIntent;
		notification.contentView = new RemoteViews(getPackageName(), R.layout.notification);
		// Maximum 100 matches the percentage computed in download.
		notification.contentView.setProgressBar(R.id.download_bar, 100, 0, false);
	}

	/**
	 * @return the updateFinish
	 */
	public boolean isUpdateFinish() {
		return updateFinish;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.w(TAG, "onBind() called");
		return mBinder;
	}

	@Override
	public void onCreate() {
		Log.w(TAG, "onCreate() called");
		super.onCreate();

		// The handler binds to the looper of the thread running onCreate, the main thread, so
		// messages from UpdateThread are processed there.
		this.handler = new UpdateHandler();
		// showNotification needs notificationManager and notification, which initNotification
		// sets.
		initNotification();
		showNotification();
	}

	@Override
	public void onDestroy() {
		// Reached after UpdateThread calls stopSelf; a failed download or two MD5 mismatches post
		// no terminal message, so updateFinish stays false and the failure text is shown here.
		if (!this.updateFinish) {
			notification.contentView.setTextViewText(R.id.text_download_process, getString(R.string.update_fail));
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			showNotification();
		}

		Log.w(TAG, "onDestroy() called");
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.w(TAG, "onStart() called");
		super.onStart(intent, startId);
		initIntent(intent);
		// The UpdateThread constructor calls start() itself, so creating it is enough to begin the
		// download.
		new UpdateThread();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.e(TAG, "onUnbind() called");
		return super.onUnbind(intent);
	}

	/**
	 * @param updateFinish
	 *            the updateFinish to set
	 */
	public void setUpdateFinish(boolean updateFinish) {
		this.updateFinish = updateFinish;
	}

	/**
	 * 每次更新通知条
	 */
	public void showNotification() {
		// Reposting under the same NOTIFACTION_ID refreshes the existing notification with the
		// current RemoteViews.
		notificationManager.notify(NOTIFACTION_ID, notification);
	}

	/**
	 * Updates the notification according to the download state.
	 */
	class UpdateHandler extends Handler {
		/**
		 * Each branch edits the shared notification views and updateFinish, then the single
		 * showNotification call at the end pushes the change; unknown codes still repost the
		 * notification unchanged.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_DOWNLOADING) {
				// UI showing percentage of downloading progress

				notification.contentView.setProgressBar(R.id.download_bar, 100, progress, false);
				notification.contentView.setTextViewText(R.id.text_download_process, getString(R.string.update_now) + " " + CoolUpdateService.APK_NAME + " " + progress + "%");

				Log.d(TAG, "-------progress = " + progress);
			} else if (msg.what == MESSAGE_FINISH) {
				// when loading APK file ok, trun to install process
				updateFinish = true;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// createPendingIntent also starts the installer immediately, so this message both
				// launches installation and makes the notification reopen it.
				notification.contentIntent = createPendingIntent();
				notification.contentView.setTextViewText(R.id.text_download_process, getString(R.string.update_finish));
			} else if (msg.what == MESSAGE_NO_SPACES) {
				updateFinish = true;
				notification.contentView.setTextViewText(R.id.text_download_process, getString(R.string.error_msg_p2p_insufficient_disk_space));
			} else if (msg.what == MESSAGE_CHECK_ERROR) {
				updateFinish = true;
				notification.contentView.setTextViewText(R.id.text_download_process, getString(R.string.error_check_md5));

			}
			showNotification();
			super.handleMessage(msg);
		}
	}

	/**
	 * Downloads the update package and checks its MD5, retrying the download once.
	 */
	class UpdateThread extends Thread {
		public UpdateThread() {
			super("UpdateThread");
			Log.i(TAG, "start update thread. ");
			start();
		}

		@Override
		public void run() {
			// 如果服务器端有更新文件，则开始下载更新文件
			Log.i(TAG, "server version > local version, begin download update.apk.");
			String newPath = CoolTools.getSDPath();

			// Without a storage root the thread ends here, before any download.
			if (newPath == null || !new File(newPath).exists())
				return;
			availableSpace = SystemUtility.getAvailaleSize(newPath);

			// A negative reading is replaced by 1024*1024*1024 bytes, so the space check in
			// download still has a limit to compare against.
			if (availableSpace < 0)
				availableSpace = 1024 * 1024 * 1024;

			boolean success = false;
			success = CoolUpdateService.this.download();
			// A mismatch triggers exactly one more download and check; only a matching check calls
			// downloadSuccess.
			if (success) {
				boolean pass = checkMD5(APK_MD5);
				if (pass) {
					Log.i(TAG, "first success");
					downloadSuccess();
				} else {
					// retry
					success = CoolUpdateService.this.download();
					if (success) {
						pass = checkMD5(APK_MD5);
						if (pass) {
							Log.i(TAG, "second success");
							downloadSuccess();
						}
					}
				}
			}
			// Stopping the service leads to onDestroy, which reports failure if no handler message
			// marked the update finished.
			stopSelf();
			Log.i(TAG, "update thread end.");
		}
	}

	/**
	 * Turns each byte into two lowercase hex digits, high nibble first; masking with 0xf0 before
	 * the unsigned shift keeps negative bytes in range, e.g. 0xA3 (-93) yields a then 3, giving
	 * a3.
	 */
	public String toHexString(byte[] b) {
		// String needs to be size * 2
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0xf]);
		}
		return sb.toString();
	}

}
