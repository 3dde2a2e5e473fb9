/*
 * Helpers for playback links and escaped text: gotoPlay starts the player screen with a video URI,
 * the escape helpers convert between %XX or %uXXXX sequences and plain characters, and the
 * cool-link helpers check, rewrite or pick apart links to the local service at HTTP_COOL_URL.
 * resolveCoolUrl and resolveHttpUrl both rebuild links as prefix plus size, hash and name, which
 * checkCoolUrl and getRealHash then take apart again as three slash-separated segments after the
 * prefix.
 */
package com.nordelor.player.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import com.nordelor.player.PadPlayerActivityNew;
import com.nordelor.player.R;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaScriptUtil {

	public static String TAG = "JavaScriptUtil";
	/**
	 * Prefix that checkCoolUrl and getRealHash require, and that both resolvers build their
	 * results from.
	 */
	public final static String HTTP_COOL_URL = "http://127.0.0.1:18688/";
	
	public static void gotoPlay(String url, boolean isNeedSave, Activity activity) {
		gotoPlay(url, activity, null, false, isNeedSave);
	}

	public static void gotoPlay(String url, Activity activity) {
		gotoPlay(url, activity, null, false, true);
	}
	
	public static void gotoPlay(String url, Activity activity, boolean isReplay) {
		gotoPlay(url, activity, null, isReplay, true);
	}
	
	public static void gotoPlay(String url, Activity activity, String webUrl) {
		gotoPlay(url, activity, webUrl, false, true);
	}
	
	/**
	 * Without external storage only a toast is shown; a webUrl flagged by Cool110 also stops here,
	 * so the player screen opens only when both checks pass.
	 */
	public static void gotoPlay(String url, Activity activity, String webUrl, boolean isReplay, boolean isNeedSave) {
		Log.i(TAG, "web Url: " + webUrl);
		if (!CoolTools.checkSDPath()) {
			Toast.makeText(activity, R.string.text_no_sdcard, Toast.LENGTH_SHORT).show();
		} else {
			if (webUrl != null && Cool110.getInstance(activity).isSensitiveWeb(webUrl, activity)) {
				Toast.makeText(activity, R.string.text_cool110_web, Toast.LENGTH_SHORT).show();
				return;
			}
			final Intent intent = new Intent("CoolPlayer.VIDEO_PLAY_ACTION");
			intent.setDataAndType(Uri.parse(url), "video/*");
			intent.setClass(activity, PadPlayerActivityNew.class);
			intent.putExtra("isReplay", isReplay);
			intent.putExtra("play_from_outside", false);
			intent.putExtra("isNeedSave", isNeedSave);
			activity.startActivity(intent);
		}
	}
	
	public static String toUnicode(String astr) {
		Log.i(TAG, "toUnicode");
		if (astr == null) {
			return astr;
		}
		int i, j, k;
		StringBuffer strBuf = new StringBuffer();
		strBuf.ensureCapacity(astr.length());
		i = 0;
		while (i < astr.length()) {
			j = astr.indexOf("\\u", i);
			if (j == i) {
				if (astr.charAt(j + 1) == 'u') {
					k = Integer.parseInt(astr.substring(j + 2, j + 6), 16);
					strBuf.append((char) k);
					i = j + 6;
				}
			} else if (j == -1) {
				strBuf.append(astr.substring(i));
				i = astr.length();
			} else {
				strBuf.append(astr.substring(i, j));
				i = j;
			}
		}
		return strBuf.toString();
	}
	
	public static String decrypt(String enString) {
		return decrypt(enString,true);
	}
	
	public static String decryptNoCheck(String enString) {
		return decrypt(enString,false);
	}
	
	/**
	 * With needCheckEncrypt true, text that isEncrypt rejects comes back unchanged; a null
	 * enString throws in either mode.
	 */
	private static String decrypt(String enString, boolean needCheckEncrypt) {
		if(needCheckEncrypt && !isEncrypt(enString)) {
			return enString;
		}
		int i, j;
		StringBuffer strBuf = new StringBuffer();
		strBuf.ensureCapacity(enString.length());
		i = 0;
		while (i < enString.length()) {
			j = enString.indexOf("%", i);
			if (j == i) {
				try {
					// "%41" takes two hex digits and gives 'A', while "%u4E2D" takes four and
					// gives char 0x4E2D.
					if (enString.charAt(j + 1) == 'u') {
						strBuf.append((char) Integer.parseInt(enString.substring(j + 2, j + 6), 16));
						i = j + 6;
					} else {
						strBuf.append((char) Integer.parseInt(enString.substring(j + 1, j + 3), 16));
						i = j + 3;
					}
				} catch (Exception ex) {
					// Any bad escape, including a trailing lone "%", makes the whole input come
					// back undecoded rather than partly decoded.
					return enString;
				}
			} else if (j == -1) {
				strBuf.append(enString.substring(i));
				i = enString.length();
			} else {
				strBuf.append(enString.substring(i, j));
				i = j;
			}
		}
		return strBuf.toString();
	}
	
	/**
	 * Plain "%XX" text alone does not count, so decrypt leaves such a string as it is unless
	 * decryptNoCheck is used.
	 */
	public static boolean isEncrypt(String decodeStr){
		if (decodeStr.contains("unescape") || decodeStr.contains("decodeURI") || decodeStr.contains("decodeURIComponent")
				|| decodeStr.contains("%u")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Letters and digits stay. Other chars below 256 become %XX with two lowercase hex digits, and
	 * the rest become %u plus four hex digits, so ' ' gives "%20" and char 0x100 gives "%u0100".
	 */
	public static String encrypt(String src) {
		if (src == null) {
			return src;
		}
		StringBuffer strBuf = new StringBuffer("");
		char c;
		int i;
		// Reserves six chars per input char, the length of one %uXXXX escape.
		strBuf.ensureCapacity(src.length() * 6);
		for (i = 0; i < src.length(); i++) {
			c = src.charAt(i);
			// These checks are Unicode-wide, so a non-ASCII letter such as 'é' is copied
			// unescaped.
			if (Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c)) {
				strBuf.append(c);
			} else if (c < 256) {
				strBuf.append("%");
				// Pads to two hex digits, so a tab (9) becomes "%09".
				if (c < 16)
					strBuf.append("0");
				strBuf.append(Integer.toString(c, 16));
			} else {
				strBuf.append("%u");
				// Pads to four hex digits; chars from 0x1000 up already have four.
				if (c < 0x1000)
					strBuf.append("0");
				strBuf.append(Integer.toString(c, 16));
			}
		}
		return strBuf.toString();
	}
	
	/**
	 * Returns null only if the UTF-8 decoding step throws; malformed Base64 makes Base64.decode
	 * throw instead.
	 */
	public static String base64Decode(String src) {
		byte[] b = Base64.decode(src, Base64.DEFAULT);
		String s = null;
		try {
			s = new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public static String getRealHash(String cool_url) {
		if(cool_url == null || !cool_url.startsWith(HTTP_COOL_URL)){
			return null;
		}
		String head = cool_url.substring(cool_url.indexOf(HTTP_COOL_URL)+HTTP_COOL_URL.length());
		String result = null;
		String item[] = null;
		if(head!=null&&head.contains("/")){
			item = head.split("/");
			if (item!=null&&item.length==3) {
				if(item[1].length()==40||item[1].length()==70){
					result = DownloadTaskManager.getInstance().qnet_httpHashToCoolHash(item[1]);
				}
			}
		}
		return result;
	}
	
	/**
	 * Accepts exactly three segments after the prefix: digits, a 40- or 70-char hash, and a name
	 * containing a dot.
	 */
	public static boolean checkCoolUrl(String cool_url) {
		Log.i(TAG, "checkCoolUrl");
		if(cool_url==null||!cool_url.startsWith(HTTP_COOL_URL)){
			return false;
		}
		boolean result = false;
		String head = cool_url.substring(cool_url.indexOf(HTTP_COOL_URL) + HTTP_COOL_URL.length());
		String[] item = head.split("/");
		// The star lets an empty size segment match too.
		Pattern p = Pattern.compile("[0-9]*");
		if (item.length == 3 && p.matcher(item[0]).matches() && (item[1].length() == 40||item[1].length() == 70) && item[2].contains(".")) {
			result = true;
			Log.i(TAG, "check true");
		}
		return result;
	}
	
	public static String resolveCoolUrl(String coolUrl) {
		Log.i(TAG, "resolveCoolUrl");
		if (coolUrl == null) {
			Log.i(TAG, "return null coolUrl is null");
			return null;
		}
		String rawUrl = coolUrl;
		String result = null;
		String coolUrlItem[] = null;
		String size = null;
		String hash = null;
		String nameType = null;

		if(coolUrl.contains("cool://")){
			coolUrl = coolUrl.substring(coolUrl.indexOf("cool://") + "cool://".length());
		}
		// The \s* branch matches every run of whitespace, so the replacement strips all
		// whitespace, not just line breaks.
		Pattern CRLF = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = CRLF.matcher(coolUrl);
		coolUrl = m.replaceAll("");
		Log.i(TAG, "coolUrl:" + rawUrl);
		coolUrlItem = coolUrl.split("\\|");
		Pattern p = Pattern.compile("[0-9]*"); 
		if (coolUrlItem.length >= 3 && p.matcher(coolUrlItem[0]).matches() && (coolUrlItem[1].length() == 40||coolUrlItem[1].length() == 70)
				&& coolUrlItem[2].contains(".")) {
			size = coolUrlItem[0];
			Log.i(TAG, "coolUrlItem size:" + size);
			try {
				// A size that does not parse as an int, for example one that overflows, or that is
				// zero or less, gives null.
				if(Integer.parseInt(size)<=0){
					return null;
				}
			} catch (Exception e) {
				return null;
			}
			// Unlike resolveHttpUrl, the hash is upper-cased and then passed through
			// qnet_decodeHash before it goes into the local link.
			hash = DownloadTaskManager.getInstance().qnet_decodeHash(coolUrlItem[1].toUpperCase());
			Log.i(TAG, "coolUrlItem hash:" + hash + " length:" + hash.length());
			nameType = coolUrlItem[2];
			Log.i(TAG, "coolUrlItem nameType:" + nameType);

			result = new StringBuffer("http://127.0.0.1:18688/").append(size).append("/").append(hash).append("/").append(nameType)
					.toString();
			Log.i(TAG, "resolveCoolUrl coolurl:" + result);
		} else {
			Log.i(TAG, "return null");
		}
		return result;
	}
	
	/**
	 * resolveHttpUrl:解析http类型url。<br/>
	 */
	public static String resolveHttpUrl(String httpUrl) {
		Log.i(TAG, "resolveHttpUrl");
		if (httpUrl == null) {
			Log.i(TAG, "return null coolUrl is null");
			return null;
		}
		String result = null;
		String httpUrlItem[] = null;
		String size = null;
		String hash = null;
		String nameType = null;
		if (httpUrl.contains("http://")) {
			httpUrl = httpUrl.substring(httpUrl.indexOf("http://") + "http://".length());
		}
		Pattern CRLF = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = CRLF.matcher(httpUrl);
		httpUrl = m.replaceAll("");
		Log.i(TAG, "coolUrl:" + httpUrl);
		// After the scheme is stripped, item 0 is the host and port, so size, hash and name sit at
		// items 1 to 3.
		httpUrlItem = httpUrl.split("/");
		Pattern p = Pattern.compile("[0-9]*");
		if (httpUrlItem.length >= 4 && p.matcher(httpUrlItem[1]).matches() && (httpUrlItem[2].length() == 40||httpUrlItem[2].length() == 70)
				&& httpUrlItem[3].contains(".")) {
			size = httpUrlItem[1];
			Log.i(TAG, "coolUrlItem size:" + size);
			// The hash is only upper-cased here, with no decoding step.
			hash = httpUrlItem[2].toUpperCase();
			Log.i(TAG, "coolUrlItem hash:" + hash + " length:" + hash.length());
			nameType = httpUrlItem[3];
			Log.i(TAG, "coolUrlItem nameType:" + nameType);
			result = new StringBuffer("http://127.0.0.1:18688/").append(size).append("/").append(hash).append("/")
					.append(nameType).toString();
			Log.i(TAG, "resolveCoolUrl coolurl:" + result);
		} else {
			Log.i(TAG, "return null");
		}
		return result;
	}

}
