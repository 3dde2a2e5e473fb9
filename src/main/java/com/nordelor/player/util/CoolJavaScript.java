package com.nordelor.player.util;

import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.nordelor.player.PlayerAdapterActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoolJavaScript {
	public static final String TAG = "CoolJavaScript";
	private WebView mWebView;
	private PlayerActivity mActivity;
	Timer timer = new Timer(true);
	private String mCoolUrl;
	private String mCharset;
	/**
	 * Markers of a script path on the same host. getUrlFromJs skips their first five characters,
	 * src=", so the path keeps its leading slash. Array order is the order they are tried, and the
	 * first one that resolves wins.
	 */
	public static final String[] COOL_KEY_OF_JS = { "src=\"/playdata/",
			"src=\"/playlist/", "src=\"/File/", "src=\"/video/playdata",
			"src=\"/7ku/playdata/", "src=\"/dvd/playdata",
			"src=\"/dy/playdata" };
	/**
	 * Markers for inline lists. getUrlFromList compares jsKey against these literals by identity,
	 * so each entry needs a matching terminator branch there, or it always yields null.
	 */
	public static final String[] COOL_KEY_OF_LIST = { "url_list=\"",
			"VideoInfoList=", "VideoListJson=", "['cool'", "'COOL'", "pp_url=\"" };
	/**
	 * Variable-assignment markers tried last. Their value is cut at the first ';' after the
	 * marker.
	 */
	public static final String[] COOL_KEY_OF_PAGE = { "url=", "url =",
			"urldata=", "CoolUrls =", "playlist1 =", "playlist =", "cool_url=",
			"deurl1=" };
	/**
	 * Same value as the literal getIndexOfPlay returns when no episode number is found.
	 * resolveUrlList treats any index this large as out of range and falls back to 0.
	 */
	public static final int ERROR_INDEX = 99999;

	public CoolJavaScript(PlayerActivity activity, WebView webView) {
		mActivity = activity;
		mWebView = webView;
		// Default decoding charset. getCharset can replace it, and the new value carries over to
		// later getUrl calls because nothing resets it.
		mCharset = "UTF-8";
		mCoolUrl = null;
	}

	/**
	 * Takes the text between the first "charset=" and the next double quote, e.g. charset=gb2312"
	 * gives gb2312. Only the four exact spellings tested below are adopted; any other value leaves
	 * mCharset unchanged. A match at position 0 is ignored because the test is index > 0.
	 */
	private void getCharset(String webContent) {

		int index = webContent.indexOf("charset=");
		if (index > 0) {
			String charset = webContent.substring(index + 8);
			charset = charset.substring(0, charset.indexOf("\""));
			Log.i(TAG, "get charset: " + charset);
			if (charset.equals("utf-8") || charset.equals("UTF-8")
					|| charset.equals("gb2312") || charset.equals("GB2312"))
				mCharset = charset;
		}
	}

	/**
	 * Called from page script. It caps the title at 30 characters and the text at 100. A URL over
	 * 100 characters is swapped for a fixed fallback address, and an image URL over 100 characters
	 * becomes empty. The weibo and qzone values are always equal, and so are qqsqmp and dont_know.
	 * It always returns 0.
	 */
	@JavascriptInterface
	public int cool_share_msg(String share_title, String share_text,
			String share_url, String share_img) {
		Log.i(TAG, "share msg call --cool_share_msg().");

		String title;
		if (share_title.length() > 30)
			title = share_title.substring(0, 30);
		else
			title = share_title;

		String weibo;
		if (share_text.length() > 100)
			weibo = share_text.substring(0, 100);
		else
			weibo = share_text;

		String qzone;
		if (share_text.length() > 100)
			qzone = share_text.substring(0, 100);
		else
			qzone = share_text;

		String qqsqmp;
		if (share_url.length() > 100)
			qqsqmp = "http://m.videoshare.example";
		else
			qqsqmp = share_url;

		String dont_know;
		if (share_url.length() > 100)
			dont_know = "http://m.videoshare.example";
		else
			dont_know = share_url;

		String img_url;
		if (share_img.length() > 100)
			img_url = "";
		else
			img_url = share_img;

		PlayerAdapterActivity
				.share(title, dont_know, weibo, "", qzone, qqsqmp,
						dont_know, img_url, mActivity.getApplicationContext());

		return 0;
	}

	// 站点上该剧存在多集，通过路径判断选择播放其中的哪一集
	private int getIndexOfPlay(String url) {
		// Reads the part after the last '-' (or, if there is none, the last '_') up to the first
		// '.', and accepts it only if it is all digits. For example, ".../show-12.html" gives 12,
		// while ".../show.html" or "-a1.html" gives 99999. The number is later used directly as a
		// list index.
		Log.i(TAG, "getIndexOfPlay");
		int size = 99999;
		String str = "";
		if (url.contains("-")) {
			str = url.substring(url.lastIndexOf("-") + 1);
		} else if (url.contains("_")) {
			str = url.substring(url.lastIndexOf("_") + 1);
		} else
			return size;
		if (str.contains("."))
			str = str.substring(0, str.indexOf("."));
		Pattern pattern = Pattern.compile("[0-9]+");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			try {
				size = new Integer(str);
			} catch (NumberFormatException e) {
				size = 99999;
			}
		} else {
			size = 99999;
		}

		Log.i(TAG, "getIndexOfPlay end: " + size);

		return size;
	}

	private String getUrlFromCls(String webContent) {
		Log.i(TAG, "getUrlFromCls");
		String coolUrl = null;
		// The caller has already checked that this marker is present, so indexOf cannot return -1
		// here. Lowercasing makes the param match case-insensitive, but it also lowercases the
		// extracted address.
		String tempString = webContent.substring(webContent
				.indexOf("clsid:73BAB958-AC02-5108-B2B8-665834A9C63A"));
		tempString = tempString.toLowerCase();
		String coolTemp = null;
		if (tempString.contains("param name=\"url\" value=")) {
			// The offset 24 skips the 23-character marker plus the opening quote. The value then
			// runs to the matching closing quote.
			coolTemp = tempString.substring(tempString
					.indexOf("param name=\"url\" value=") + 24);
			coolTemp = coolTemp.substring(0, coolTemp.indexOf("\""));
		} else if (tempString.contains("param name='url' value=")) {
			coolTemp = tempString.substring(tempString
					.indexOf("param name='url' value=") + 24);
			coolTemp = coolTemp.substring(0, coolTemp.indexOf("'"));
		} else {
			Log.e(TAG, "return null");
			return coolUrl;
		}

		try {
			Log.i(TAG, "CoolJavaScript coolurl mCharset :" + mCharset);
			coolTemp = URLDecoder.decode(coolTemp, mCharset);
			Log.i(TAG, "CoolJavaScript coolurl:" + coolTemp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return coolUrl;
		}

		if (coolTemp.contains("http://")) {
			coolUrl = JavaScriptUtil.resolveHttpUrl(coolTemp);
		} else
			coolUrl = JavaScriptUtil.resolveCoolUrl(coolTemp);
		return coolUrl;

	}

	private String getUrlFromJs(String webContent, String jsKey) {

		Log.i(TAG, "getfromJs");
		String coolUrl = null;
		// Offset 5 drops src=" so str becomes the quoted root-relative path, e.g.
		// /playdata/1/2.js.
		String tempString = webContent.substring(webContent.indexOf(jsKey) + 5);
		String str = tempString.substring(0, tempString.indexOf("\""));
		// 获取当前页面的domain name

		String tmpUrl = mWebView.getUrl();
		if (tmpUrl != null) {
			tempString = tmpUrl.substring(tmpUrl.indexOf("://") + 3);
			int slash = tempString.indexOf("/");
			String path = slash >= 0 ? tempString.substring(0, slash) : tempString;
			Log.i(TAG, "getfromJs tmpUrl:" + path);
			StringBuffer httpUrl = new StringBuffer();
			httpUrl.append("http://");
			httpUrl.append(path);
			httpUrl.append(str);
			String coolTemp = null;
			InputStream inputStream = null;
			HttpURLConnection urlCon = null;
			StringBuffer rev_buffer = new StringBuffer();
			try {
				// Blocking network I/O. Methods exposed through @JavascriptInterface run on a
				// WebView background thread, not the UI thread. Timeouts are 10 s to connect and
				// 60 s to read.
				urlCon = (HttpURLConnection) new URL(
						httpUrl.toString()).openConnection();
				urlCon.setConnectTimeout(10000);
				urlCon.setReadTimeout(60000);
				urlCon.connect();
				inputStream = new BufferedInputStream(urlCon.getInputStream());
				BufferedReader sr = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				Log.i(TAG, "sr.ready():" + sr.ready());
				// Lines are joined without separators, so the decoders see the body as a single
				// line.
				String str1 = sr.readLine();
				while (str1 != null) {
					rev_buffer.append(str1);
					str1 = sr.readLine();
				}
				inputStream.close();
				urlCon.disconnect();
				coolTemp = rev_buffer.toString();
				// Any IOException leaves coolTemp null, so the method returns null and getUrl
				// moves on to the next marker.
				if (coolTemp.contains("\\u"))
					coolTemp = JavaScriptUtil.toUnicode(coolTemp);
				Log.i(TAG, "coolTemp:" + coolTemp);
				coolTemp = JavaScriptUtil.decrypt(coolTemp);
				Log.i(TAG, "coolTemp:" + coolTemp);
				coolTemp = URLDecoder.decode(coolTemp, mCharset);
				Log.i(TAG, "coolTemp:" + coolTemp);
				if (inputStream != null) {
					inputStream.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (urlCon != null)
					urlCon.disconnect();
			}
			if (coolTemp != null)
				coolUrl = resolveUrlList(coolTemp);

		}
		return coolUrl;

	}

	private String getUrlFromList(String webContent, String jsKey) {
		Log.i(TAG, "getUrlFromList " + jsKey);
		String coolUrl = null;
		String coolTemp = null;

		// The text starts right after the marker. Each key is then cut at its own terminator: a
		// quote, "]]", a single quote, or "</script>". If the terminator is missing, the method
		// returns null.
		coolTemp = webContent.substring(webContent.indexOf(jsKey)
				+ jsKey.length());
		Log.i(TAG, "urlList: " + coolTemp);
		if (jsKey == "url_list=\"" && coolTemp.contains("\""))
			coolTemp = coolTemp.substring(0, coolTemp.indexOf("\""));
		else if (jsKey == "['cool'" && coolTemp.contains("]]"))
			coolTemp = coolTemp.substring(0, coolTemp.indexOf("]]"));
		else if (jsKey == "'COOL'" && coolTemp.contains("'"))
			coolTemp = coolTemp.substring(0, coolTemp.indexOf("'"));
		else if (jsKey == "VideoInfoList="
				&& coolTemp.contains("</script>"))
			coolTemp = coolTemp
					.substring(0, coolTemp.indexOf("</script>"));
		else if (jsKey == "VideoListJson="
				&& coolTemp.contains("</script>"))
			coolTemp = coolTemp
					.substring(0, coolTemp.indexOf("</script>"));
		else if (jsKey == "pp_url=\"" && coolTemp.contains("\""))
			coolTemp = coolTemp.substring(0, coolTemp.indexOf("\""));
		else
			return null;

		if (coolTemp.contains("\\u"))
			coolTemp = JavaScriptUtil.toUnicode(coolTemp);
		Log.i(TAG, "urlList: " + coolTemp);
		coolTemp = JavaScriptUtil.decrypt(coolTemp);
		// If decoding fails, the text is still passed on undecoded rather than dropped.
		try {
			coolTemp = URLDecoder.decode(coolTemp, mCharset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "urlList: " + coolTemp);
		coolUrl = resolveUrlList(coolTemp);
		return coolUrl;
	}

	private String getUrlFromPage(String webContent, String matchString) {
		Log.i(TAG, "getUrlFromPage matchString:" + matchString);
		String urlString = null;
		String tempString = null;
		if (matchString.equals("cool://")) {
			tempString = webContent.substring(webContent.indexOf(matchString));
		} else
			tempString = webContent.substring(webContent.indexOf(matchString)
					+ matchString.length());
		if (tempString.contains(";")) {
			tempString = tempString.substring(0, tempString.indexOf(";"));
		} else {
			Log.i(TAG, "return null");
			return null;
		}
		// Each listed prefix marks a Base64 payload, which preBase64 cuts out and decodes before
		// the usual decode chain. Only the first branch stops on a null result.
		if (tempString.contains("cXZvZDovLz")) {

			tempString = preBase64(tempString, "cXZvZDovLz");
			if (tempString == null)
				return null;

		} else if (tempString.contains("cXZvZCUzQS8v")) {
			tempString = preBase64(tempString, "cXZvZCUzQS8v");
		} else if (tempString.contains("cXZvZCUzYSUyZiUyZ")) {
			tempString = preBase64(tempString, "cXZvZCUzYSUyZiUyZ");
		} else if (tempString.contains("aHR0cDovL")) {
			tempString = preBase64(tempString, "aHR0cDovL");
		}
		if (tempString.contains("\\u"))
			tempString = JavaScriptUtil.toUnicode(tempString);
		Log.i(TAG, "coolTemp:" + tempString);
		tempString = JavaScriptUtil.decrypt(tempString);
		try {
			tempString = URLDecoder.decode(tempString, mCharset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		tempString = tempString.toLowerCase();
		Log.i(TAG, "coolTemp:" + tempString);
		if (tempString.contains("http://")) {
			urlString = JavaScriptUtil.resolveHttpUrl(tempString);
		} else if (tempString.contains("cool://")) {
			urlString = JavaScriptUtil.resolveCoolUrl(tempString);
		} else
			return null;
		return urlString;
	}

	/**
	 * Starts at the first occurrence of frontFix and cuts at the first single quote, then at the
	 * first double quote, to isolate the Base64 token. Returns null if either argument is null or
	 * on SDK versions below 8.
	 */
	private String preBase64(String webContent, String frontFix) {
		String coolTemp = null;

		if (webContent != null && frontFix != null
				&& android.os.Build.VERSION.SDK_INT >= 8) {

			coolTemp = webContent.substring(webContent.indexOf(frontFix));

			Log.i(TAG, "coolTemp:" + coolTemp);
			if (coolTemp.contains("'"))
				coolTemp = coolTemp.substring(0, coolTemp.indexOf("'"));
			if (coolTemp.contains("\""))
				coolTemp = coolTemp.substring(0, coolTemp.indexOf("\""));
			Log.i(TAG, "coolTemp:" + coolTemp);
			coolTemp = JavaScriptUtil.base64Decode(coolTemp);
			Log.i(TAG, "coolTemp:" + coolTemp);
		}
		return coolTemp;
	}

	private String resolveUrlList(String sourceUrlList) {

		Log.i(TAG, "resolveUrlList: ");
		String coolList = null;
		ArrayList list = null;
		sourceUrlList = sourceUrlList.toLowerCase();

		if (sourceUrlList.contains("cool://")) {
			list = resolveCoolUrlList(sourceUrlList);
		} else if (sourceUrlList.contains("http://")) {
			list = resolveHttpUrlList(sourceUrlList);
		}
		if (list == null)
			return null;
		if (list.size() > 0) {
			int index = 0;
			String currentUrl = mWebView.getUrl();
			// With no current URL the first entry is used. An index at or beyond the list size,
			// including the 99999 sentinel, also falls back to 0. For example, "ep-3.html" on a
			// 2-item list plays item 0.
			if (currentUrl != null) {
				index = getIndexOfPlay(currentUrl);
				if (index >= list.size()) {
					index = 0;
				}
			}
			coolList = (String) list.get(index);
			Log.i(TAG, "coolList:" + coolList);

		} else {
			coolList = null;
		}

		return coolList;
	}

	private ArrayList resolveHttpUrlList(String sourceUrlList) {
		Log.i(TAG, "resolveHttpUrlList: ");
		ArrayList httpUrlList = new ArrayList();
		sourceUrlList = sourceUrlList
				.substring(sourceUrlList.indexOf("http://"));
		sourceUrlList = sourceUrlList.substring(7);
		if (sourceUrlList.contains("]]]"))
			sourceUrlList = sourceUrlList.substring(0,
					sourceUrlList.indexOf("]]]"));

		Log.i(TAG, "urllist:" + sourceUrlList);
		String[] httpList = sourceUrlList.split("http://");
		Log.i(TAG, "httpList count:" + httpList.length);
		for (String httpUrlItem : httpList) {
			Log.i(TAG, "coolUrlItem:" + httpUrlItem);
			// A single item without '/' rejects the whole list. An item that fails to resolve is
			// only skipped.
			if (!httpUrlItem.contains("/"))
				return null;
			if (httpUrlItem.contains("$"))
				httpUrlItem = httpUrlItem.substring(0,
						httpUrlItem.indexOf("$"));
			Log.i(TAG, "coolUrlItem:" + httpUrlItem);
			String tmpStr = JavaScriptUtil.resolveHttpUrl(httpUrlItem);
			if (tmpStr != null) {
				httpUrlList.add(tmpStr);
			}
		}

		return httpUrlList;
	}

	/**
	 * Works like resolveHttpUrlList, with two differences: items must contain '|', and a single
	 * unresolvable item rejects the whole list instead of being skipped.
	 */
	private ArrayList resolveCoolUrlList(String sourceUrlList) {
		Log.i(TAG, "resolveCoolUrlList: ");
		ArrayList coolUrlList = new ArrayList();
		sourceUrlList = sourceUrlList
				.substring(sourceUrlList.indexOf("cool://"));
		sourceUrlList = sourceUrlList.substring(7);
		Log.i(TAG, "urllist:" + sourceUrlList);

		String[] coolList = sourceUrlList.split("cool://");
		Log.i(TAG, "coolList count:" + coolList.length);
		for (String coolUrlItem : coolList) {
			Log.i(TAG, "coolUrlItem:" + coolUrlItem);
			if (!coolUrlItem.contains("|"))
				return null;
			if (coolUrlItem.contains("$"))
				coolUrlItem = coolUrlItem.substring(0,
						coolUrlItem.indexOf("$"));
			Log.i(TAG, "coolUrlItem:" + coolUrlItem);
			String tmpStr = JavaScriptUtil.resolveCoolUrl(coolUrlItem);
			if (tmpStr == null)
				return null;
			coolUrlList.add(tmpStr);
		}

		return coolUrlList;
	}

	/**
	 * Entry point called from page script with the page markup. mCoolUrl is reset on each call so
	 * an earlier result cannot leak in. The first three stages share one playback check after they
	 * run. The page stage checks and plays inside its loop, and if a candidate fails checkCoolUrl
	 * it moves on to the next key.
	 */
	@JavascriptInterface
	public void getUrl(String jsString) {
		getCharset(jsString);
		mCoolUrl = null;

		if (jsString.contains("clsid:73BAB958-AC02-5108-B2B8-665834A9C63A")) {
			mCoolUrl = getUrlFromCls(jsString);
		}
		if (mCoolUrl == null) {

			for (String js : COOL_KEY_OF_JS) {
				if (jsString.contains(js)) {
					mCoolUrl = getUrlFromJs(jsString, js);
					if (mCoolUrl != null)
						break;
				}
			}
		}

		if (mCoolUrl == null) {

			for (String lt : COOL_KEY_OF_LIST) {
				if (jsString.contains(lt)) {
					mCoolUrl = getUrlFromList(jsString, lt);
					if (mCoolUrl != null)
						break;
				}
			}
		}
		if (mCoolUrl == null) {
			for (String page : COOL_KEY_OF_PAGE) {
				if (jsString.contains(page)) {
					mCoolUrl = getUrlFromPage(jsString, page);
					if (mCoolUrl != null
							&& JavaScriptUtil.checkCoolUrl(mCoolUrl)) {
						Log.d(TAG, "Cool Js goto play");
						JavaScriptUtil.gotoPlay(mCoolUrl, mActivity,
								mWebView.getUrl());
						return;
					}
				}
			}
		} else if (mCoolUrl != null && JavaScriptUtil.checkCoolUrl(mCoolUrl)) {
			Log.d(TAG, "Cool Js goto play");
			JavaScriptUtil.gotoPlay(mCoolUrl, mActivity, mWebView.getUrl());
		}

	}

}
