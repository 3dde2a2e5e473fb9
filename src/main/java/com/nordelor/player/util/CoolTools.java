/*
 * Static helpers for the player's Android screens: they pick and prune storage paths, measure
 * caches, format sizes, dates and durations, probe network state, check file MD5s, send
 * home-screen shortcut broadcasts, and show the exit, P2P error and low-space dialogs. Several
 * helpers share mutable static state (isShowing, createShortcut, stopDownload,
 * showningErrorDialog, isShowNoEnoughSpaceDialog and the usage-frequency fields); the exit and P2P
 * error dialogs set their flag when opened and clear it from their buttons. Storage lookups run in
 * the order findExternalPath, filterEmptyPadh, add2Array with the SD path, then optionally
 * filterBetterExternalPath. Work that may block, such as service binding or summing sizes, runs on
 * a new thread and reports back through a Handler message.
 */
package com.nordelor.player.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CacheManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelor.player.IniReader;
import com.nordelor.player.PadDownloadActivityNew;
import com.nordelor.player.PadLocalFileActivityNew;
import com.nordelor.player.PlayerAdapterActivity;
import com.nordelor.player.R;
import com.nordelor.player.view.AlertDialogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoolTools {

	public static final String TAG = "CoolTools";
	/**
	 * These values are compared with NetworkInfo.getType() results, so 0 and 1 must keep matching
	 * ConnectivityManager's mobile and Wi-Fi type codes.
	 */
	public static final int TYPE_MOBILE = 0;
	public static final int TYPE_WIFI = 1;
	/**
	 * Returned by getNetWorkConnected when no listed network reports connected; checkNetWork shows
	 * a no-network toast for it.
	 */
	public static final int TYPE_NO_NETWORK = 64;
	/** 最小剩余空间: 10M。注:1字节为单位 Byte*/
	public static final long MIN_SURPLUS_SPACE = 10 * 1024 * 1024;
	/** 一个小时的总秒数 */
	public static final int ONE_HOUR = 60 * 60;
	/** 一分钟的总秒数 */
	public static final int ONE_MINUTE = 60;
	/** 一秒*/
	public static final int ONE_SECONE = 1;
	/** 硬解码 */
	private static final String[] HARD_DECODE_FORMATS = new String[] { "3gp", "mp4" };
	/**
	 * Holds the token from the latest bindToService in creatExitDialog; the service callback
	 * unbinds whatever token is stored here when it finishes its query.
	 */
	static P2pServiceUtils.ServiceToken mToken = null;

	/**
	 * SimpleDateFormat patterns passed to parseDate and formatString; DATE_FORMAT is the parsing
	 * default, DATE_FORMAT_CH the formatting default and TIME_FORMAT is used by parseDuration.
	 */
	public static final String RSS_DATETIME_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";
	public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATETIME_FORMAT_NO_SS = "yyyy-MM-dd HH:mm";
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String DATE_FORMAT_CH = "yyyy年M月d日";
	public static final String TIME_FORMAT = "H:mm:ss";

	/**
	 * ####.0 keeps one decimal and ####.00 keeps two; parseFileSizeF uses the first, so 1536 bytes
	 * prints as 1.5KB, and parseFileSizeF2 the second, giving 1.50KB.
	 */
	public static DecimalFormat DIGITAL_FORMAT_1 = new DecimalFormat("####.0");
	public static DecimalFormat DIGITAL_FORMAT_2 = new DecimalFormat("####.00");

	public static String[] EXTERNAL_PATH = null;

	/** 可创建快捷方式 */
	static boolean createShortcut = false;

	/** 停止下载 */
	static boolean stopDownload = true;
	
	/**
	 * Guards createExitDialog so a second call while the dialog is up does nothing; each of the
	 * dialog's two buttons resets it to false.
	 */
	static boolean isShowing = false;
	
	/** 是否显示空间不足提示 */
	public static boolean isShowNoEnoughSpaceDialog = true;

	/** 列表按名排序 */
	public static final int USE_ORDERED_NAME = 0;
	/**
	 * Current list ordering mode, starting at USE_ORDERED_NAME.
	 */
	public static int userOrderedMode = USE_ORDERED_NAME;

	/**
	 * Reports whether the primary SD path appears in SystemUtility.fatFileSystem, a
	 * comma-separated list read after findExternalPath runs. Entries whose directory cannot be
	 * listed are dropped by filterEmptyPadh first, and the match is exact string equality, so a
	 * trailing slash on either side prevents a match.
	 */
	public static boolean isFat() {
		boolean result = false;
		SystemUtility.findExternalPath();
		if (isNotBlank(SystemUtility.fatFileSystem.toString())) {
			String[] fats = SystemUtility.fatFileSystem.toString().split(",");
			String[] fats2 = filterEmptyPadh(fats);
			String sdcard_very_path = getSDPath();
			if (isNotBlank(sdcard_very_path)) {
				for (String str : fats2) {
					if (sdcard_very_path.equals(str)) {
						result = true;
						break;
					}
				}

			}

		}
		return result;
	}

	/**
	 * Same check as isFat() but against the given path; a null or empty path gives false without
	 * comparing.
	 */
	public static boolean isFat(String path) {
		boolean result = false;
		SystemUtility.findExternalPath();
		if (isNotBlank(SystemUtility.fatFileSystem.toString())) {
			String[] fats = SystemUtility.fatFileSystem.toString().split(",");
			String[] fats2 = filterEmptyPadh(fats);
			if (isNotBlank(path)) {
				for (String str : fats2) {
					if (path.equals(str)) {
						result = true;
						break;
					}
				}

			}

		}
		return result;
	}

	private static void delAllFile(String path) {
	}

	/**
	 * Deletes the files of the app's media cache (coolMedia) on each given card. The cards
	 * themselves are not touched.
	 */
	public static void delete(String[] paths) {
		if (paths == null) {
			return;
		}
		for (String path : paths) {
			if (isNotBlank(path)) {
				// Null or empty card paths are skipped, and only the coolMedia folder under each
				// remaining card is handed to deleteFile.
				deleteFile(new File(path, "coolMedia"));
			}
		}
	}

	/**
	 * 清除cacheDir目录
	 * 
	 * @param cacheDir
	 *            需要清除的目录的File对象
	 */
	public static void deleteFile(File cacheDir) {
		// Recurses depth-first: plain files are deleted, while directories are walked but the
		// directory entries themselves are not removed here, so the folder tree stays. A path that
		// does not exist is ignored.
		if (cacheDir.exists()) {

			if (cacheDir.isFile()) {
				cacheDir.delete();
				return;
			}
			if (cacheDir.isDirectory()) {
				File[] childFile = cacheDir.listFiles();

				for (int i = 0; i < childFile.length; i++) {
					deleteFile(childFile[i]);
				}
			}
		}
	}

	/**
	 * 判断文件扩展名是否属于可硬解码的格式
	 * 
	 * @param path
	 * @return
	 */
	public static boolean canHardDecode(String path) {
		if (path == null) {
			return false;
		}
		// The suffix is taken after the last dot and compared case-insensitively after trimming,
		// so "movie.MP4 " matches mp4, while "movie.mkv" or a name with no dot gives false.
		int index = path.lastIndexOf(".");
		if (index == -1) {
			return false;
		}
		String suffix = path.substring(index + 1);
		for (int i = 0; i < HARD_DECODE_FORMATS.length; i++) {
			if (HARD_DECODE_FORMATS[i].equalsIgnoreCase(suffix.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 按最大宽高对图片采样解码
	 **/
	public static Bitmap createBitmap(byte[] imageByte, float maxImageWidth, float maxImageHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode with inJustDecodeBounds only fills outWidth and outHeight; the bitmap
		// it returns is not used and is overwritten by the second decode.
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);

		// Each axis ratio is rounded up and the larger becomes inSampleSize so the result fits
		// both limits: 640x480 against 160x120 gives 4 and 4, so inSampleSize is 4 and the image
		// decodes at about 160x120.
		int heightSample = (int) Math.ceil(options.outHeight / maxImageHeight);

		int widthSample = (int) Math.ceil(options.outWidth / maxImageWidth);

		// When both ratios are 1 or less, inSampleSize keeps its default and an image already
		// inside the box decodes at full size.
		if (heightSample > 1 || widthSample > 1) {
			if (heightSample > widthSample) {
				options.inSampleSize = heightSample;
			} else {
				options.inSampleSize = widthSample;
			}
		}
		
		options.inJustDecodeBounds = false;
		
		bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
		
		return bitmap;
	}
	
	/**
	 * Default box of 160 by 120 pixels.
	 */
	public static Bitmap createBitmap(byte[] imageByte) {
		return createBitmap(imageByte, 160, 120);
	}

	public static void addShortcutToHomeScreen(Context context, String pkg, Class launcherActivityClass, int icon,
			int app_name) {

		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, icon);

		// 创建点击快捷方式后操作的对象，这里应该为启动某个Activity
		Intent actionIntent = new Intent(context.getApplicationContext(), launcherActivityClass);
		// ACTION_MAIN with CATEGORY_LAUNCHER makes the shortcut start the app the way the launcher
		// icon does; NEW_TASK is added because the launcher, not one of this app's tasks, fires
		// the intent.
		actionIntent.setAction(Intent.ACTION_MAIN);
		actionIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		actionIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// 创建快捷方式的Intent
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// The launcher reads the launch intent, name and icon from these extras; "duplicate" false
		// asks it not to add a second copy of the same shortcut.
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionIntent);
		// 定义快捷方式的标题
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getText(app_name).toString().trim());
		// 定义快捷方式的图标
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		// 设置不允许重复创建
		intent.putExtra("duplicate", false);
		// 发出广播
		context.sendBroadcast(intent);

	}

	/**
	 * Hashes the file in 2 KB chunks and compares the lowercase hex digest with the expected value
	 * lowercased, so upper- and lowercase expected hashes both match. A null or empty expected
	 * hash, a null path, a missing or unopenable file, or no MD5 provider all return false.
	 */
	public static boolean checkMD5(String _md5, String filePath) {

		if (_md5 == null || _md5.equals("") || filePath == null) {
			Log.i(TAG, "checkMD5  null false");
			return false;
		}

		String md5 = _md5.toLowerCase();

		File file = new File(filePath);

		if (!file.exists()) {
			Log.i(TAG, "checkMD5  no exist false");
			return false;
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		byte[] buffer = new byte[2 * 1024];
		MessageDigest md5Algorithm = null;
		try {
			md5Algorithm = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return false;
		}

		// An IOException ends the read loop; the digest of whatever bytes were read is still
		// compared below.
		try {
			int length = fis.read(buffer);
			while (length != -1) {
				md5Algorithm.update(buffer, 0, length);
				length = fis.read(buffer);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		byte[] digestBytes = md5Algorithm.digest();

		String str = toHexString(digestBytes);

		Log.i(TAG, "md5: " + str);

		boolean matched = md5.equals(str);
		if (!matched) {
			Log.i(TAG, "checkMD5 false");
		} else {
			Log.i(TAG, "checkMD5 true");
		}
		if (fis != null) {
			try {
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return matched;
	}

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
			'f' };

	/**
	 * Writes two lowercase hex characters per byte, high nibble first. Masking with 0xf0 before
	 * the unsigned shift avoids sign extension: byte 0xAB (-85) gives index 10 then 11, so "ab".
	 * An empty array yields an empty string.
	 */
	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	public static String formatString(int i) {
		return String.valueOf(i);
	}

	public static String formatString(long l) {
		return String.valueOf(l);
	}

	public static Date parseDate(String dateString) {
		return parseDate(dateString, DATE_FORMAT);
	}

	/**
	 * Returns null for a blank string or one the pattern cannot parse; a new SimpleDateFormat is
	 * built on each call, so no formatter instance is shared between callers.
	 */
	public static Date parseDate(String dateString, String pattern) {
		Date date = null;
		if (isNotBlank(dateString)) {
			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
				date = simpleDateFormat.parse(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return date;
	}

	public static String formatString(Date date) {
		return formatString(date, DATE_FORMAT_CH);
	}

	/**
	 * A null date gives an empty string rather than null.
	 */
	public static String formatString(Date date, String Format) {
		String date_string = "";
		if (date != null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Format);
			date_string = simpleDateFormat.format(date);
		}
		return date_string;
	}

	/**
	 * Returns the type of the first network in getAllNetworkInfo order that reports connected, so
	 * with several connected networks the result follows that order; checkNetWork compares it with
	 * TYPE_WIFI and TYPE_MOBILE.
	 */
	public static int getNetWorkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] nws = connectivityManager.getAllNetworkInfo();
			if (nws != null) {
				for (int i = 0; i < nws.length; i++) {
					if (nws[i].isConnected()) {
						return nws[i].getType();
					}
				}
			}
		}
		return TYPE_NO_NETWORK;
	}

	private static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 判断应用是否处于可调试模式
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isDebugMode(Context context) {
		// Reads FLAG_DEBUGGABLE from this app's own ApplicationInfo; if the package lookup fails
		// the method logs the error and returns false.
		try {
			ApplicationInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).applicationInfo;
			if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断桌面上是否已有本应用的快捷方式
	 * 
	 * @param act
	 * @return
	 */
	public static boolean isShortcutExist(Activity act) {
		boolean isSuc = false;
		String AUTHORITY;
		// Below API level 8 the older launcher.settings authority is queried, otherwise
		// launcher2.settings; if query returns a null cursor, as it does when no provider answers,
		// the result is false.
		if (getSystemVersion() < 8) {
			AUTHORITY = "com.android.launcher.settings";
		} else {
			AUTHORITY = "com.android.launcher2.settings";
		}
		Cursor cursor = act.getContentResolver().query(Uri.parse("content://" + AUTHORITY + "/favorites?notify=true"),
				new String[] { "iconPackage" }, "iconPackage=?",
				new String[] { act.getApplication().getPackageName() }, null);
		if (cursor != null) {
			// Any favorites row whose iconPackage equals this app's package name counts as an
			// existing shortcut.
			isSuc = cursor.getCount() > 0;
			cursor.close();
		}
		return isSuc;
	}

	/**
	 * 将秒数格式化为 H:mm:ss
	 * 
	 * @param timeSecond
	 */
	public static String parseDuration(int timeSecond) {
		// Negative input gives an empty string.
		if (timeSecond < 0)
			return "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_FORMAT);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT +08:00, GMT +0800"));
		// The seconds become milliseconds since the epoch and are printed as hour of day, minutes
		// and seconds in the zone set above, so the output restarts after each full day; with a
		// zero-offset zone 3725 prints as 1:02:05.
		String dateString = simpleDateFormat.format(new Date(timeSecond * 1000));
		return dateString;
	}

	/**
	 * 计算下载速率,返回 xKB/s
	 * 
	 * @param rateByte
	 * @return
	 */
	public static String parseDowloadRate(long rateByte) {
		// Uses the truncating parseFileSize, so 2048 bytes per second prints as 2KB/s and 1500 as
		// 1KB/s.
		return parseFileSize(rateByte) + "/s";
	}

	/**
	 * 
	 * @param time
	 * @param devide
	 * @return int[]{f1,f2};
	 */
	private static int[] get2Time(int time, int devide) {
		// Splits time into quotient and remainder by devide, e.g. (3725, 3600) gives {1, 125}; a
		// divisor of zero or less returns {0, 0} instead of throwing.
		int f1 = 0, f2 = 0;
		if (devide > 0) {
			f1 = time / devide;
			f2 = time % devide;
		}
		return new int[] { f1, f2 };
	}

	/**
	 * 将文件大小的适应性转换，如K，M，Gb
	 * 
	 * @param byteSize
	 * @return
	 */
	public static String parseFileSize(long byteSize) {
		int count = 0;
		String[] sizes = { "B", "KB", "M", "G" };
		// Divides by 1024 while the value is strictly above 1024, truncating each step: 1024 stays
		// 1024B, 1536 gives 1KB and 5,000,000 gives 4M after two divisions.
		while (byteSize > 1024) {
			byteSize = byteSize / 1024;
			count++;
		}
		return byteSize + sizes[count];
	}

	public static String parseFileSizeF(long byteSize) {
		// Zero is reported as "0M" rather than "0B".
		if (byteSize == 0) {
			return "0M";
		}
		int count = 0;
		String[] sizes = { "B", "KB", "M", "G" };
		float byteSize2 = byteSize;
		// Same loop as parseFileSize but on a float, so the fraction survives: 1536 gives 1.5KB,
		// and exactly 1024 stays 1024.0B because the test is strictly greater.
		while (byteSize2 > 1024) {
			byteSize2 = byteSize2 / 1024;
			count++;
		}
		return DIGITAL_FORMAT_1.format(byteSize2) + sizes[count];
	}

	public static String parseFileSizeF2(long byteSize) {
		if (byteSize == 0) {
			return "0M";
		}
		int count = 0;
		String[] sizes = { "B", "KB", "M", "G" };
		float byteSize2 = byteSize;
		// Same scaling as parseFileSizeF with two decimals, so 1536 gives 1.50KB.
		while (byteSize2 > 1024) {
			byteSize2 = byteSize2 / 1024;
			count++;
		}
		return DIGITAL_FORMAT_2.format(byteSize2) + sizes[count];
	}

	private static String getZeroNumber(int num) {
		// Pads single digits with a leading zero: 7 becomes 07 and 12 stays 12; any value of 9 or
		// less is prefixed, so -3 becomes 0-3.
		return num > 9 ? String.valueOf(num) : "0" + String.valueOf(num);
	}

	/**
	 * 判断字符串是否空，与isNotBlank为反。
	 * 
	 * @param str
	 * @return true为空，false为非空
	 */
	public static boolean isBlank(String str) {
		return !isNotBlank(str);
	}

	/**
	 * 判断list是否为空，与isNotBlank为反。
	 * 
	 * @param list
	 * @return true为空，false为非空
	 */
	public static boolean isBlank(List list) {
		return !isNotBlank(list);
	}

	/**
	 * 判断字符串数组是否空，与isNotBlank为反。
	 * 
	 * @param str
	 * @return true为空，false为非空
	 */
	public static boolean isBlank(String[] str) {
		return !isNotBlank(str);
	}

	/**
	 * 判断字符串是否为非空，null对象为假。与isBlank相反。
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNotBlank(String str) {
		// Only null and the empty string count as blank; whitespace such as " " is not blank.
		return str != null && !"".equals(str) ? true : false;
	}

	/**
	 * 判断list是否为非空，null对象为假。与isBlank相反。
	 * 
	 * @param list
	 * @return
	 */
	public static boolean isNotBlank(List list) {
		// A null list and a list of size zero both count as blank.
		return list != null && list.size() > 0 ? true : false;
	}

	/**
	 * 判断字符串数组是否为非空。与isBlank相反。
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNotBlank(String[] str) {
		return str != null && str.length > 0 ? true : false;
	}

	/**
	 * 判断字符串是否为数字，null或""返回false
	 * 
	 * @param sNum
	 * @return
	 */
	public static boolean isNumber(String sNum) {
		Pattern pattern = null;
		Matcher matcher = null;
		if (sNum == null || sNum.equals("")) {
			return false;
		}
		// [0-9]* with matches() requires the whole string to be ASCII digits, so "-1" and "1.5"
		// are false; empty input, which this pattern would accept, is rejected above.
		pattern = Pattern.compile("[0-9]*");
		matcher = pattern.matcher(sNum);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean checkSDPath() {
		// Returns true unconditionally, so its test in findStoragePath never excludes a path.
		return true;
	}

	/**
	 * 获得SD卡路径
	 * 
	 * @return String
	 */
	public static String getSDPath() {
		// Returns SystemUtility.mSDCard_very_Path as it stands; getExternalPath,
		// getAvailableSdCardPath, findStoragePath and isFat call findExternalPath before reading
		// it.
		return SystemUtility.mSDCard_very_Path;
	}

	/**
	 * 检查cache目录中是否满足存储的最小剩余空间.
	 * 
	 * @return false 空间不足
	 */
	public static boolean checkSdcardSpace() {

		// Uses the saved storage_path preference rather than the SD path; with no path saved it
		// reports too little space. It returns true only when more than 10,485,760 bytes are
		// available there.
		String path = PlayerApplication.mP2PServiceShared.getString("storage_path", null);
		if (path == null) {
			return false;
		}
		return MIN_SURPLUS_SPACE < SystemUtility.getAvailaleSize(path);

	}

	/**
	 * 查找适合的存储目录，当手机上有多个SDcard的时候进行筛选
	 * 
	 * @return
	 */
	public static String findStoragePath() {
		// Candidates are the listable external paths plus the SD path, which add2Array puts first
		// when it is not already among them.
		String[] findPath = filterEmptyPadh(SystemUtility.findExternalPath());
		findPath = add2Array(findPath, getSDPath());
		String bestPath = null;
		long bestFreeSize = -1;
		if (findPath != null && findPath.length != 0) {
			for (String str : findPath) {
				if (checkSDPath() && str != null) {
					long freeMemory = SystemUtility.getAvailaleSize(str);
					Log.i(TAG, str + " free size : " + freeMemory);
					// Keeps the candidate with the most free space; the strict comparison keeps
					// the earlier one on ties. A size of -1 or lower never beats the starting
					// value, so if every candidate reports that, or there are none, the result is
					// null.
					if (bestFreeSize < freeMemory) {
						bestPath = str;
					}
					if (bestFreeSize < freeMemory) {
						bestFreeSize = freeMemory;
					}
				}
			}
		}
		return bestPath;
	}

	/**
	 * 将指定的字符串添加到字符串数组中，不重复。
	 * 
	 * @param arrays
	 * @param str
	 * @return
	 */
	private static String[] add2Array(String[] arrays, String str) {
		// With a null or empty input the result holds str alone (null if str is null). Otherwise
		// str is prepended when absent, which puts the SD path first.
		String[] nullOjb = null;
		if (arrays == null || arrays.length <= 0) {
			return str == null ? nullOjb : new String[] { str };
		} else {
			boolean INT = false;
			for (String g : arrays) {
				// Comparison is exact string equality, so "/mnt/sdcard" and "/mnt/sdcard/" count
				// as different entries.
				if (g.equals(str)) {
					INT = true;
					break;
				}
			}
			if (INT) {
				return arrays;
			}
			String[] newArray = new String[arrays.length + 1];
			newArray[0] = str;
			int i = 1;
			for (; i <= arrays.length; i++) {
				newArray[i] = arrays[i - 1];
			}
			return newArray;
		}
	}

	/**
	 * 筛选看起来靠谱的外置存储路径
	 * 
	 * @return
	 */
	public static String[] getExternalPath() {
		// Same candidate list as getAvailableSdCardPath, then pruned so a mount point and its
		// direct child are not both returned.
		String[] findPath = filterEmptyPadh(SystemUtility.findExternalPath());
		findPath = add2Array(findPath, getSDPath());
		findPath = filterBetterExternalPath(findPath);
		return findPath;
	}

	/**
	 * 获取可用的外置存储路径，包括内置SDCARD
	 * 
	 * @return
	 */
	public static String[] getAvailableSdCardPath() {
		// Unlike getExternalPath, keeps both a mount point and any child paths of it.
		String[] findPath = filterEmptyPadh(SystemUtility.findExternalPath());
		findPath = add2Array(findPath, getSDPath());
		return findPath;
	}

	/**
	 * 筛选外置存储设备的路径，防止父子目录都被采用
	 * 
	 * @param strs
	 * @return
	 */
	private static String[] filterBetterExternalPath(String[] strs) {
		if (strs == null || strs.length <= 0) {
			return null;
		}
		Log.i(TAG, "filterBetterExternalPath-> findPath=" + Arrays.toString(strs).toString() + ",length="
				+ strs.length);
		// Pairwise pass: when one path is the direct parent of another, the parent survives and
		// the child is set to null, so /mnt/sdcard with /mnt/sdcard/ext keeps /mnt/sdcard. Only
		// immediate parents are compared, the i == j case never matches, and the caller's array is
		// changed in place.
		for (int i = 0; i < strs.length; i++) {
			for (int j = i; j < strs.length; j++) {
				if (strs[i] == null || strs[j] == null) {
					continue;
				}
				File i_id = new File(strs[i]);
				File j_id = new File(strs[j]);
				if (i_id.getParent().equals(strs[j])) {
					strs[i] = null;
				} else if (j_id.getParent().equals(strs[i])) {
					strs[j] = null;
				}
			}
		}
		// The next two passes count the survivors and copy them in their original order into an
		// array sized exactly to them.
		int count = 0;
		for (int i = 0; i < strs.length; i++) {
			if (strs[i] != null) {
				count++;
			}
		}
		String[] strs2 = new String[count];
		int id = 0;
		for (int i = 0; i < strs.length; i++) {
			if (strs[i] != null) {
				strs2[id] = strs[i];
				id++;
			}
		}
		Log.i(TAG, "BetterExternalPath->" + Arrays.toString(strs2));
		return strs2;
	}

	/**
	 * 过滤空目录，返回有效地址
	 * 
	 * @param str
	 * @return
	 */
	private static String[] filterEmptyPadh(String[] str) {
		String[] okPath = null;
		if (str == null || str.length <= 0) {
			return null;
		}
		int count = 0;
		for (int i = 0; i < str.length; i++) {
			// A path is kept when File.list() returns non-null, meaning it is a directory that
			// could be listed, even an empty one. Other entries are set to null in the caller's
			// array and dropped, so the result may be a zero-length array; null comes back only
			// for null or empty input.
			String[] dir = new File(str[i]).list();
			if (dir == null) {
				str[i] = null;
			} else {
				count++;
			}
		}
		okPath = new String[count];
		int i = 0;
		for (String str2 : str) {
			if (str2 != null) {
				okPath[i] = str2;
				i++;
			}
		}
		return okPath;
	}

	public static String parsePlayPathFromCoolSeedFile(String str_cool_Url) {
		String urlStr = null;
		String path = str_cool_Url;
		File playFile;
		if (path.startsWith("file:/")) {
			path = path.replace("file:/", "");
		}
		playFile = new File(path);
		if (!playFile.exists()) {
			return null;
		}
		Scanner s = null;
		try {
			// The charset comes from the byte-order-mark check in getCharsetName, so UTF-16 seed
			// files with a mark are decoded as such; anything else is read as UTF-8.
			String charsetName = CoolTools.getCharsetName(playFile);
			Log.e(TAG, "charsetName: " + charsetName);
			s = new Scanner(playFile, charsetName);
			StringBuilder sb = new StringBuilder("");
			while (s.hasNextLine()) {
				sb.append(s.nextLine());
			}
			urlStr = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (s != null) {
				s.close();
			}
		}
		if ((urlStr.contains("cool://") || urlStr.contains("COOL://")) && urlStr.contains("|")) {
			String coolUrl = urlStr.substring(urlStr.indexOf("//") + 2, urlStr.lastIndexOf("|"));
			urlStr = JavaScriptUtil.resolveCoolUrl(coolUrl);
		} else {
			return null;
		}
		return urlStr;
	}

	/**
	 * 判断连接类型的 网络是不是某种类型，确切的说是不是 数据连接，也就是不是WIFI 连接.
	 * 
	 * @param context
	 *            当前上下文.
	 * @return boolean 满足条件为真,不满足条件 false.
	 */
	public static boolean isGprsConnected(Context context) {
		// True only when the telephony type is GPRS and some network other than Wi-Fi is
		// connected; the loop accepts any connected type that is not TYPE_WIFI, not only mobile.
		if (isNetworkGprs(context)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivityManager != null) {
				NetworkInfo[] nws = connectivityManager.getAllNetworkInfo();
				if (nws != null) {
					for (int i = 0; i < nws.length; i++) {
						if (nws[i].isConnected() && nws[i].getType() != TYPE_WIFI) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 判断当前手机是否支持3G网络.
	 * 
	 * @param context
	 *            当前上下文
	 * @return true 支持,否则false.
	 */
	public static boolean isNetwork3G(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			int nNetType = tm.getNetworkType();
			// Every telephony type other than unknown, EDGE and GPRS counts as 3G-capable, so
			// newer types such as LTE also return true; this reads the current radio type, not
			// whether mobile data is connected.
			if (nNetType == TelephonyManager.NETWORK_TYPE_UNKNOWN || nNetType == TelephonyManager.NETWORK_TYPE_EDGE
					|| nNetType == TelephonyManager.NETWORK_TYPE_GPRS) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断当前移动网络是否为GPRS.
	 * 
	 * @param context
	 *            当前使用上下文.
	 * @return true 是，否则 false
	 */
	public static boolean isNetworkGprs(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			Log.i(TAG, "NetworkType" + tm.getNetworkType());
			int nNetType = tm.getNetworkType();
			if (nNetType == TelephonyManager.NETWORK_TYPE_GPRS) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断手机是否支持wifi网络.
	 * 
	 * @param context
	 *            上下文Context.
	 * @return true 支持,否则false.
	 */
	public static boolean isNetworkWIFI(Context context) {

		// Only checks that the Wi-Fi system service exists, not whether Wi-Fi is on or connected.
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (manager != null) {
			return true;
		}
		return false;
	}

	/**
	 * 判断连接类型的 网络是不是某种类型，确切的说是不是 数据连接，也就是不是WIFI 连接.
	 * 
	 * @param context
	 *            当前上下文.
	 * @return boolean 满足条件为真,不满足条件 false.
	 */
	public static boolean is3GConnected(Context context) {
		// Same connected-network scan as isGprsConnected, but entered only when isNetwork3G is
		// true.
		if (isNetwork3G(context)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivityManager != null) {
				NetworkInfo[] nws = connectivityManager.getAllNetworkInfo();
				if (nws != null) {
					for (int i = 0; i < nws.length; i++) {
						if (nws[i].isConnected() && nws[i].getType() != TYPE_WIFI) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Method isWifiConnected 是否连接上wifi，不算2G，3G，只算wifi
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			NetworkInfo[] nws = connectivityManager.getAllNetworkInfo();
			if (nws != null) {
				for (int i = 0; i < nws.length; i++) {
					// Only a connected network whose type equals TYPE_WIFI counts; the first match
					// returns at once.
					if (nws[i].isConnected() && nws[i].getType() == TYPE_WIFI) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Reads the page decoded as GBK and joins the lines with their line breaks removed; on a bad
	 * URL or an I/O error it returns whatever text was read so far, possibly an empty string.
	 */
	public static String loadHtml(String loadUrl) {
		URL url;
		InputStream is = null;
		BufferedReader br = null;
		String tmp;
		StringBuilder sb = new StringBuilder();

		try {
			url = new URL(loadUrl);
			is = url.openConnection().getInputStream();
			br = new BufferedReader(new InputStreamReader(is, "GBK"));
			while ((tmp = br.readLine()) != null) {
				sb.append(tmp);
			}
			br.close();
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the reader also closes the stream beneath it, so the bare stream is closed
			// only when the reader was never built.
			try {
				if (br != null) {
					br.close();
				} else if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Recursively sums the lengths of all regular files under f; directory entries add nothing
	 * themselves. f must be a listable directory, since the listFiles result is used without a
	 * null check.
	 */
	public static long getFileSize(File f) {// 取得文件大小
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	public static String getCharsetName(String playPath) {
		String charset = "UTF-8";
		// Blank or missing paths fall back to UTF-8 before the File overload runs.
		if (playPath == null || playPath.equals("")) {
			return charset;
		}
		File file = new File(playPath);
		if(file==null || !file.exists()){
			return charset;
		}
		return getCharsetName(file);
	}
	
	public static String getCharsetName(File file) {
		String charset = "UTF-8";
		if (file == null || !file.exists()) {
			return charset;
		}
		// Only the first two header bytes are examined: FF FE selects "Unicode" and FE FF
		// "UnicodeBig", both UTF-16 names in Java. Anything else, including a file shorter than
		// two bytes whose unread header bytes stay 0, yields UTF-8.
		byte[] header = new byte[3];
		InputStream in;
		try {
			in = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return charset;
		}
		if (in == null){
			return charset;
		}
		try {
			in.read(header);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (header[0] == (byte) 0xFF && header[1] == (byte) 0xFE) {
			charset = "Unicode";
		} else if (header[0] == (byte) 0xFE && header[1] == (byte) 0xFF) {
			charset = "UnicodeBig";
		} else {
			charset = "UTF-8";
		}
		return charset;
	}

	public static void clearBrowserCache(Context context) {
		// Deletes the top-level entries of the WebView cache folder and then the folder, removes
		// all cookies and drops the two WebView databases by name.
		File cacheFileBaseDir = CacheManager.getCacheFileBaseDir();
		if (cacheFileBaseDir != null && cacheFileBaseDir.exists() && cacheFileBaseDir.isDirectory()) {
			File[] files = cacheFileBaseDir.listFiles();
			for (File f : files) {
				f.delete();
			}
			cacheFileBaseDir.delete();
		}

		CookieSyncManager.createInstance(context.getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
	}

	
	/**
	 * Builds the name, icon and launch intent the same way addShortcutToHomeScreen does, so the
	 * removal broadcast describes that same shortcut.
	 */
	public static void delShortcut(Activity context, Class launcherActivityClass, int icon) {
		// 创建快捷方式的Intent
		Intent shortcutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		// 快捷的名字
		String appClass = context.getString(R.string.app_name);
		// 设置服务广播的Key_name
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appClass);
		// 设置服务广播的Key_图标
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context, icon);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		// 创建点击快捷方式后操作的对象，这里应该为启动某个Activity
		Intent actionIntent = new Intent(context.getApplicationContext(), launcherActivityClass);
		actionIntent.setAction(Intent.ACTION_MAIN);
		actionIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		actionIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 向服务广播中添加快捷对象
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionIntent);

		// 发送删除快捷方式的广播
		context.sendBroadcast(shortcutIntent);

	}

	/**
	 * 若设备有网络则返回true，否则返回false
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A Wi-Fi connection means available. Otherwise a 3G connection counts only when
		// Can_use_3G in the "Settings" preferences is true, so a GPRS-only or EDGE link is never
		// counted.
		if (!isWifiConnected(context)) {
			SharedPreferences preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
			boolean gprs = preferences.getBoolean("Can_use_3G", false);
			if (!is3GConnected(context) || !gprs) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Binds to the P2P service on a new thread, asks it once for the running task count, and posts
	 * one Message with what = message, arg1 = the string id to show and arg2 = the task count.
	 */
	public static void creatExitDialog(final int message, final Handler handler, final Activity activity) {

		final P2pServiceUtils utils = new P2pServiceUtils();
		Log.i(TAG, "creatExitDialog");

		new Thread(new Runnable() {

			@Override
			public void run() {
				mToken = utils.bindToService(activity, new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						IP2pService iP2pService = IP2pService.Stub.asInterface(service);
						Log.i(TAG, "creatExitDialog ServiceConnection -> onServiceConnected");
						try {
							int runningTask = iP2pService.queryRunningTaskCount();
							int _message = message;
							// Any running task switches to the warning text about running tasks;
							// the message parameter is used only as the Message's what.
							if (runningTask > 0) {
								_message = R.string.dialog_exit_with_running_task_message;
							} else {
								_message = R.string.dialog_exit_message;
							}
							Message msg = Message.obtain(handler, message);
							msg.arg1 = _message;
							msg.arg2 = runningTask;
							handler.sendMessage(msg);
							// Unbinds right after the single query. On RemoteException the default
							// exit message is sent with a running-task count of 0.
						} catch (RemoteException e) {
							Log.i(TAG, "creatExitDialog exception.");
							e.printStackTrace();
							Message msg = Message.obtain(handler, message);
							msg.arg1 = R.string.dialog_exit_message;
							msg.arg2 = 0;
							handler.sendMessage(msg);
						} finally {
							utils.unbindFromService(mToken);
						}

					}

					@Override
					public void onServiceDisconnected(ComponentName name) {

					}
				});

				// A null token means binding failed, so the default exit message with a count of 0
				// is posted at once instead of waiting for a connection.
				if (mToken == null) {
					Log.i(TAG, "bindToService failed!");

					int _message = R.string.dialog_exit_message;

					Message msg = Message.obtain(handler, message);
					msg.arg1 = _message;
					msg.arg2 = 0;
					handler.sendMessage(msg);

				}
			}
		}).start();
	}

	/**
	 * True while the P2P error dialog is open; it cannot be cancelled, so only its two buttons set
	 * this back to false.
	 */
	public static boolean showningErrorDialog = false;


	/**
	 * message is passed to PlayerActivity.getErrorDescription to get the text shown and logged.
	 */
	public  static void createP2pErrorDialog(final int message, final Activity activity)
	{
		if(showningErrorDialog)
			return ;  //已在显示时不再弹出
		// Set before the dialog is built, so another call before a button is pressed returns at
		// once.
		showningErrorDialog = true;
		
		AlertDialog.Builder  builder = new AlertDialog.Builder(activity);
		
		builder.setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showningErrorDialog = false;
			}
		}).setNegativeButton(R.string.dialog_clear_negative_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showningErrorDialog = false;
			}
		}).setCancelable(false);
		
		String error = PlayerActivity.getErrorDescription(message, activity);
		Log.e(TAG, error);
		builder.setTitle(R.string.tab_network_text).setMessage(error).create().show();
		
		return;
		
	}

	/**
	 * @param activity
	 * @param message
	 * @param runningTask
	 * @param resource 统一的资源释放接口
	 */
	public static void createExitDialog(final Activity activity, int message, final int runningTask, final OnReleaseResource resource) {
		// Delegates with no service connection to release.
		createExitDialog(activity, message, runningTask, resource,null);
	}
	/**
	 * @param activity
	 * @param message
	 * @param runningTask
	 * @param resource
	 * @param cResource
	 */
	public static void createExitDialog(final Activity activity, int message, final int runningTask,
			final OnReleaseResource resource ,final OnReleaseServiceConnection cResource) {
		// firstStarted and isfirst read the same "isfirst" preference; firstStarted is captured
		// for the positive button, which clears the preference after the first confirmed exit.
		final boolean firstStarted = PlayerApplication.mUserBehavior.getBoolean("isfirst", true);
		if (!isShowing) {
			CoolTools.isShowing =true;
			// Shortcut creation defaults to off and is turned on for a first run; the shortcut
			// checkbox listener overrides it when toggled.
			createShortcut = false;
			// Starts from the choice saved at the last confirmed exit, true when none is saved.
			stopDownload = PlayerApplication.mUserBehavior.getBoolean("stop_task", true);
			Log.i(TAG, "createExitDialog message = " + message + "  runningTask = " + runningTask);
			
			boolean isfirst = PlayerApplication.mUserBehavior.getBoolean("isfirst", true);
			if (isfirst) {
					createShortcut = true;
			}
			AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(activity);
			builder.setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Brings PlayerAdapterActivity back with CLEAR_TOP and a Finish extra, passing
					// the stop-download choice and task count, and saves the choice as stop_task
					// for the next exit dialog.
					Intent intent = new Intent(activity, PlayerAdapterActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("Finish", true);
					intent.putExtra("StopDownload", stopDownload);
					intent.putExtra("runningTask", runningTask);
					Log.i(TAG, "StopDownload = " + stopDownload);
					PlayerApplication.mUserBehavior.edit().putBoolean("stop_task", stopDownload).commit();
					
					
					activity.startActivity(intent);
					
					//资源释放
					resource.ReleaseResource();
					if(cResource != null){
						cResource.releaseConnection();
					}
					
					// The shortcut, first-run flag, WebView data and shared database are handled
					// after the restart intent and resource release, and before this activity
					// finishes and isShowing is reset.
					if (createShortcut) {
						CoolTools.addShortcutToHomeScreen(activity, activity.getPackageName(), PlayerAdapterActivity.class, R.drawable.icon,
								R.string.app_name);
					}
					if (firstStarted) {
						PlayerApplication.mUserBehavior.edit().putBoolean("isfirst", false).commit();
					}
					CoolTools.clearBrowserCache(activity);
					DBUtil.getInstance(activity.getApplicationContext()).close();
					activity.finish();
					isShowing = false;
				}
			}).setNegativeButton(R.string.dialog_clear_negative_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Cancelling only resets the guard and releases the optional
							// connection; resource.ReleaseResource is called only on confirm.
							isShowing = false;
							if(cResource !=null){
								cResource.releaseConnection();
							}
							
						}
					});

			// The custom view is added only when there are running tasks or this is a first run;
			// the download checkbox appears only with tasks and the shortcut checkbox only on a
			// first run.
			if (runningTask > 0 || isfirst) {
				LayoutInflater inflater = activity.getLayoutInflater();
				View v = inflater.inflate(R.layout.exit_app_dialog_view, null);
				CheckBox checkBoxDownload = (CheckBox) v.findViewById(R.id.id_stop_download_checkbox);
				if (runningTask > 0) {
					// The checkbox starts from the saved stop_task choice, and its listener writes
					// each change into stopDownload for the positive button.
					checkBoxDownload.setChecked(stopDownload);
					checkBoxDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							CoolTools.stopDownload = isChecked;
						}
					});
				} else {
					checkBoxDownload.setVisibility(View.GONE);
				}

				CheckBox checkBox = (CheckBox) v.findViewById(R.id.id_create_shortcut_checkbox);
				if (isfirst) {
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

							CoolTools.createShortcut = isChecked;
						}
					});
				} else {
					checkBox.setVisibility(View.GONE);
				}

				builder.setView(v);
			}

			builder.setTitle(R.string.dialog_title_info).setMessage(message).setCancelable(false).create().show();
		}
	}

	
	/**
	 * 创建存储空间不足Dialog
	 * @param activity
	 */
	public static void createNoEnoughSpaceDialog(final Activity activity,
			String localMedaiSize, String p2pCacheSize) {

		AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(activity);

		LayoutInflater inflater = activity.getLayoutInflater();

		View v = inflater.inflate(R.layout.no_enough_dialog_content, null);

		TextView info = (TextView) v.findViewById(R.id.dialog_no_enough_space_sub);

		Log.i(TAG, "localMediaSize: " + localMedaiSize);
		Log.i(TAG, "p2pCacheSize: " + p2pCacheSize);

		String content = activity.getString(R.string.dialog_no_enough_space_sub_message);

		// The format string takes the media size first and the P2P cache size second; either may
		// be null when its size could not be computed, and String.format prints that as "null".
		info.setText(String.format(content, localMedaiSize, p2pCacheSize));

		builder.setView(v).setTitle(R.string.dialog_title_info);

		builder.setPositiveButton(R.string.text_media_center, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Navigation is skipped when already on the local file screen; REORDER_TO_FRONT
				// brings an existing instance forward, and isEdit is passed as true.
				if (!(activity instanceof PadLocalFileActivityNew)) {
					Intent intent = new Intent();
					intent.setClass(activity, PadLocalFileActivityNew.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("isEdit", true);
					activity.startActivity(intent);
				}
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setNeutralButton(R.string.tab_network_text, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same pattern as the positive button, for the download screen.
						if (!(activity instanceof PadDownloadActivityNew)) {
							Intent intent = new Intent();
							intent.setClass(activity, PadDownloadActivityNew.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("isEdit", true);
							activity.startActivity(intent);
						}
						dialog.dismiss();
					}

				});

		builder.create().show();
		
		isShowNoEnoughSpaceDialog= false;//不再弹出
	}

	/**
	 * 计算SD卡存储空间不足Dialog显示需要的数据
	 * @param context
	 */
	public static void createNoEnoughSpaceDialog(final Handler handler, final int what,
			final Context context) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Both sizes come from a file-tree walk and a database query, so they are computed
				// on this thread and posted as String[]{localMediaSize, p2pCacheSize}, the order
				// the Activity overload takes them.
				String p2pCacheSize = getSizeOfP2PCache();

				String localMediaSize = getSizeOfAllMedias(context);

				Message msg = Message.obtain(handler, what);
				msg.obj = new String[] { localMediaSize, p2pCacheSize };
				handler.sendMessage(msg);
			}
		}).start();
	}

	public static String getSizeOfP2PCache() {
		File cache_file = null;
		// Null when no storage_path is saved or the directory does not exist; otherwise the
		// recursive byte total with one decimal, so 3 MB of files prints as 3.0M.
		String path = PlayerApplication.mP2PServiceShared.getString("storage_path", null);
		if (path != null)
			cache_file = new File(path);
		String p2pCacheSize = null;
		if (cache_file != null && cache_file.exists()) {
			long total = getFileSize(cache_file);
			p2pCacheSize = parseFileSizeF(total);
		}
		return p2pCacheSize;
	}

	public static String getSizeOfAllMedias(Context context) {
		// Sums t_size over T_MEDIA_INFO; with no rows SQL SUM yields NULL, which getLong reads as
		// 0, so the result is "0M".
		Cursor cursor = DBUtil.getInstance(context).rawQuery("select sum(t_size) as sum from T_MEDIA_INFO;", null);
		String localMediaSize = null;
		if (cursor != null && cursor.moveToFirst()) {
			int index = cursor.getColumnIndex("sum");
			if (index != -1) {
				long total = cursor.getLong(index);
				localMediaSize = parseFileSizeF(total);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return localMediaSize;
	}

	/**
	 * 保存用户使用APP时间
	 * 
	 * @param second
	 */
	public static void saveUseTime(long second) {
		// Adds the given seconds to the stored app_use_time total and commits it synchronously.
		long time = PlayerApplication.mUserBehavior.getLong("app_use_time", 0);
		time += second;
		Log.i("stat time", "app use time: " + time);
		PlayerApplication.mUserBehavior.edit().putLong("app_use_time", time).commit();
	}

	/**
	 * 判断网络是否允许使用：WIFI直接可用，移动网络需用户设置允许3G，否则给出提示
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean checkNetWork(Activity activity) {
		boolean canUse = false;
		Log.i(TAG, "checkNetWork");
		// Wi-Fi is always allowed. Mobile is allowed only on a 3G-capable radio with Can_use_3G
		// set, and otherwise a toast says why; any other type falls to default and returns false
		// with no toast.
		switch (CoolTools.getNetWorkConnected(activity)) {
		case CoolTools.TYPE_WIFI:
			canUse = true;
			break;
		case CoolTools.TYPE_MOBILE:
			if (CoolTools.isNetwork3G(activity)) {
				SharedPreferences pref = PlayerApplication.mSettings;
				if (pref.getBoolean("Can_use_3G", false)) {
					canUse = true;
				} else {
					Toast.makeText(activity, R.string.toast_3G_remind, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(activity, R.string.toast_GPRS_remind, Toast.LENGTH_SHORT).show();
			}
			break;
		case CoolTools.TYPE_NO_NETWORK:
			Toast.makeText(activity, R.string.dialog_network_not_available, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		return canUse;
	}

	/**
	 * 发出是否允许使用3G下载的广播
	 * 
	 * @param context
	 * @param use3G
	 */
	public static void downloadWith3G(Context context, boolean use3G) {
		Log.i(TAG, "downloadWith3G");
		if (context == null) {
			Log.i(TAG, "the function downloadWith3G called with parameter context = null!");
			return;
		}
		// Broadcasts the 3G choice under a custom action with a use_3G boolean extra; a null
		// context is logged and ignored.
		Intent intent = new Intent("COOLPLAYER.DOWNLOAD_WITH_3G_ACTION");
		intent.putExtra("use_3G", use3G);
		context.sendBroadcast(intent);
	}

	/**
	 * 跳转到系统wifi设置页面
	 * 
	 * @param context
	 */
	public static void jumpToWifiSettingUi(Context context) {
		if (context == null) {
			Log.i(TAG, "the function jumpToWifiSettingUi called with parameter context = null!");
			return;
		}
		// Opens the system Wi-Fi settings screen; a null context is logged and ignored.
		Intent i = new Intent("android.settings.WIFI_SETTINGS");
		context.startActivity(i);
	}

	/**
	 * 跳转到系统无线和网络设置页面
	 * 
	 * @param context
	 */
	public static void jumpToWirelessSettingUi(Context context) {
		if (context == null) {
			Log.i(TAG, "the function jumpToWirelessSettingUi called with parameter context = null!");
			return;
		}
		// Opens the system wireless and network settings screen, with the same null-context guard.
		Intent i = new Intent("android.settings.WIRELESS_SETTINGS");
		context.startActivity(i);
	}

	/**
	 * Usage figures cached from uFreq.ini by LoadUserFrqInfo_From_iniFile; m_s_bHaveLoadFreqInfo
	 * makes the getters load them once per process, and m_s_nVersion stays 100 until the package
	 * version code is read.
	 */
	public static int m_s_nInstallDays = 0;
	public static int m_s_nRunTimes = 0;
	public static int m_s_nVersion = 100;
	public static boolean m_s_bHaveLoadFreqInfo = false;

	/**
	 * Returns 0 on success and -1 when the install date cannot be parsed or the package info is
	 * missing; the version code is read even when no config path or ini file is found.
	 */
	public static int LoadUserFrqInfo_From_iniFile(Context context) {
		int nRet = 0;
		String dirPath = DownloadTaskManager.getInstance().qnet_getConfigPath();
		if (dirPath != null) {
			String iniPathFile = dirPath + "uFreq.ini";
			IniReader ini = new IniReader();
			int ret = ini.loadFile(iniPathFile);

			// ret > 0 is taken as a loaded file; rCounter under STATE gives the run count and
			// instDate under INST the install date.
			if (ret > 0) {
				String lastRun = ini.getValue("STATE", "rCounter");
				String lastInstalled = ini.getValue("INST", "instDate");

				// 计算安装天数
				if (lastInstalled != null && lastInstalled.length() > 0) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					try {
						Date d1 = sdf.parse(lastInstalled);
						java.sql.Date dd = new java.sql.Date(System.currentTimeMillis());
						// Whole days since local midnight of the install date, truncated, so 36
						// hours later gives 1.
						long s = (dd.getTime() - d1.getTime()) / (24 * 60 * 60 * 1000);
						m_s_nInstallDays = (int) s;
					} catch (ParseException e) {
						e.printStackTrace();
						nRet = -1;
					}
				} else {
					m_s_nInstallDays = 0;
				}

				// 最近运行次数
				if (lastRun != null && lastRun.length() > 0) {
					// A non-numeric rCounter makes Integer.parseInt throw NumberFormatException
					// out of this method.
					m_s_nRunTimes = Integer.parseInt(lastRun);
				} else {
					m_s_nRunTimes = 0;
				}
			}
		}

		// 获取版本号
		try {
			m_s_nVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			nRet = -1;
		}
		return nRet;
	}

	/*
	 * 应用安装天数
	 */
	public static int getUserFrqInfo_nInstallDays(Context context) {
		// Loads on first use only; the flag is set even when loading returned -1, so a failed load
		// is not retried.
		if (!m_s_bHaveLoadFreqInfo) {
			LoadUserFrqInfo_From_iniFile(context);
			m_s_bHaveLoadFreqInfo = true;

		}

		return m_s_nInstallDays;
	}

	/*
	 * 应用累计运行次数
	 */
	public static int getUserFrqInfo_nRunTimes(Context context) {
		// Shares the one-time load with the other two getters, so whichever runs first fills all
		// three fields.
		if (!m_s_bHaveLoadFreqInfo) {
			LoadUserFrqInfo_From_iniFile(context);
			m_s_bHaveLoadFreqInfo = true;

		}

		return m_s_nRunTimes;
	}

	/*
	 * 应用版本号
	 */
	public static int getUserFrqInfo_nVersion(Context context) {
		// Returns 100 if the package version could not be read during that one load.
		if (!m_s_bHaveLoadFreqInfo) {
			LoadUserFrqInfo_From_iniFile(context);
			m_s_bHaveLoadFreqInfo = true;

		}
		return m_s_nVersion;
	}

}
