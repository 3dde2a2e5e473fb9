package com.nordelor.player.util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LrcDownService {
	
	/**
	 * Upper-case hex digits, indexed by nibble value.
	 */
	private final static char[] digit ={'0','1','2','3','4','5','6','7','8','9',
		'A','B','C','D','E','F'};

	/**
	 * encoding the string to "UTF-16LE" hex
	 * 
	 * @param StringToEncoding
	 *            encoding string
	 * @return string
	 */
	private static String EncodingTo16LE(String StringToEncoding) {
		// Null becomes empty, and spaces and apostrophes are dropped before lower-casing, so "A b"
		// encodes as "61006200". Returns null if encoding fails.
		if (StringToEncoding == null)
			StringToEncoding = "";
		StringToEncoding = StringToEncoding.replace(" ", "").replace("\'", "")
				.toLowerCase();
		byte[] b = null;
		StringBuilder sb = null;
		try {
			b = StringToEncoding.getBytes("UTF-16LE");
			char[] hex = new char[2];
			int t = 0;
			sb = new StringBuilder();
			for (byte b2 : b) {
				// Masking after the shift keeps the index in 0-15 even for negative bytes.
				t = b2 >>> 4 & 0x0f;
				hex[0] = digit[t];
				t = b2 & 0x0f;
				hex[1] = digit[t];
				sb.append(hex);
			}
		} catch (Exception e) {
			if (e.getMessage()!=null) Log.w(Common.LOGCAT_TAG, e.getMessage());
			b = StringToEncoding.getBytes();
			e.printStackTrace();
			return null;
		}
		return sb.toString();
	}
	
	/**
	 * analyze the xml tag Key information
	 * 
	 * @param inputTag
	 *            item tag input
	 * @return map of key information
	 */
	public static Map analyzeElements(String inputTag) {
		// Expects all four attributes, each with a closing quote. If one is absent, indexOf
		// returns -1 and the substring arithmetic no longer finds that value.
		Map m = new HashMap();
		// author
		String temp = inputTag.substring(inputTag.indexOf("author=\"")
				+ "author=\"".length());
		temp = temp.substring(0, temp.indexOf("\""));
		m.put("Artist", temp);
		// title
		temp = inputTag.substring(inputTag.indexOf("title=\"")
				+ "title=\"".length());
		temp = temp.substring(0, temp.indexOf("\""));
		m.put("Title", temp);
		// special
		temp = inputTag.substring(inputTag.indexOf("special=\"")
				+ "special=\"".length());
		temp = temp.substring(0, temp.indexOf("\""));
		m.put("Special", temp);
		// url
		temp = inputTag.substring(inputTag.indexOf("url=\"") + "url=\""
				.length());
		temp = temp.substring(0, temp.indexOf("\""));
		m.put("Url", temp);
		return m;
	}

	/**
	 * lyric search api return xml analyze.
	 * 
	 * @param returnXML
	 *            lyric search api return xml
	 * @return list of key message
	 */
	public static List analyzeXML(String returnXML) {
		List l = new ArrayList();
		// Consumes the input one item at a time and stops once no complete "<item" ... "</item>"
		// pair remains.
		while (returnXML != null && !returnXML.equals("")
				&& returnXML.indexOf("<item") != -1
				&& returnXML.indexOf("</item>") != -1) {
			String singleXML = returnXML.substring(returnXML.indexOf("<item"),
					returnXML.indexOf("</item>")).trim();
			returnXML = returnXML
					.substring(returnXML.indexOf("</item>") + "</item>"
							.length()).trim();
			if (singleXML != null && !singleXML.equals("")) {
				Map m = new HashMap();
				m = analyzeElements(singleXML);
				l.add(m);
			}
		}
		return l;
	}

	/**
	 * getLyricFromCool:fetches the lyric file content.<br/>
	 * 
	 * @param Url
	 *            the lyric server http url
	 * @return string format of the lyric file content
	 */
	public static String getLyricFromCool(String Url) {
		String str = null;
		// Lyric content is read as GBK, while the search response is read as UTF-8.
		str = Common.getHTTPContent(Url, "GBK");
		return str;
	}

	/**
	 * searchLyricFromCool:searches lyrics by artist and title.<br/>
	 * 
	 * @param Artist
	 * @param Title
	 * @return list of key message, or null on error
	 */
	public static List searchLyricFromCool(String Artist, String Title) {
		String searchLyricUrl = "http://lyric.player.example/?ar={ar}&ti={ti}";
		List l = null;
		try {
			// An unknown artist or a missing title gives an empty list with no request. A null
			// Artist throws and returns null through the catch.
			if (Artist.equals("<unknown>")||Title==null||Title.isEmpty()) {
				l = new ArrayList(0);
			} else {
				// Spaces become '+' before URL encoding, so the server receives them as "%2B".
				Artist = Artist.replace(" ", "+").replace(" ", "+");
				Title = Title.replace(" ", "+").replace(" ", "+");
				searchLyricUrl = searchLyricUrl.replace("{ar}",
						URLEncoder.encode(Artist, "GBK"));
				searchLyricUrl = searchLyricUrl.replace("{ti}",
						URLEncoder.encode(Title, "GBK"));
				String i = Common.getHTTPContent(searchLyricUrl, "UTF-8");
				l = analyzeXML(i);
			}
		} catch (Exception e) {
			if (e.getMessage()!=null) {
				Log.w(Common.LOGCAT_TAG, e.getMessage());
			} else {
				e.printStackTrace();
			}
			return null;
		}
		return l;
	}

}
