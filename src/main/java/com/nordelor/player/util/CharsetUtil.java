/*
 * Picks a charset that a string survives a round trip through, and escapes text for XML.
 * getEncoding tries a fixed list and then every available charset, returning the first whose
 * encode-then-decode gives back an equal string. tranEncodeTOGB and tranEncodeToUtf8 re-encode
 * through that pick, and XmlFormalize escapes the result, turning characters that take more than
 * one GB2312 byte into hex character references.
 */
package com.nordelor.player.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Set;

/**
 * 字符验证相关。
 */
public class CharsetUtil {

	private static final String POS_FIX_UTF = ";";
	private static final String PRE_FIX_UTF = "&#x";

	/**
	 * Xml 格式化：GB2312 双字节字符转成 &#x...;，并转义空格、引号、&amp;、&lt;、&gt;
	 */
	public static String XmlFormalize(String str) {
		if (str == null || str.equals("")) {
			return "";
		}
		StringBuffer temp = new StringBuffer();
		str = tranEncodeTOGB(str);
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (isGB2312(ch)) {
				// For example, char 0x4E2D becomes "&#x4e2d;"; toHexString gives lower-case digits
				// without padding.
				temp.append(PRE_FIX_UTF).append(Integer.toHexString(ch)).append(POS_FIX_UTF);
			} else {
				switch (ch) {
				case '<':
					temp.append("&lt;");
					break;
				case '>':
					temp.append("&gt;");
					break;
				case '"':
					temp.append("&quot;");
					break;
				case ' ':
					temp.append("&#32;");
					break;
				case '&':
					temp.append("&amp;");
					break;
				default:
					temp.append(ch);
					break;
				}
			}
		}
		return temp.toString();
	}

	/**
	 * 取得编码类型。
	 */
	public static String getEncoding(String str) {
		if (str == null) {
			throw new IllegalArgumentException("The argument str is null!");
		}
		String encode = "GBK";
		try {
			// Order decides ties: a string that round-trips through GBK is reported as GBK even if
			// UTF-8 would also work. An unmappable char is replaced during encoding, so the
			// comparison fails and the next charset is tried.
			if (str.equals(new String(str.getBytes(encode), encode))) {
				return encode;
			}
		} catch (Exception exception) {
		}
		encode = "UTF-8";
		try {
			if (str.equals(new String(str.getBytes(encode), encode))) {
				return encode;
			}
		} catch (Exception exception1) {
		}
		encode = "Big5";
		try {
			if (str.equals(new String(str.getBytes(encode), encode))) {
				return encode;
			}
		} catch (Exception exception2) {
		}
		encode = "ISO-8859-1";
		try {
			if (str.equals(new String(str.getBytes(encode), encode))) {
				return encode;
			}
		} catch (Exception exception3) {
		}
		encode = "Big5-HKSCS";
		try {
			if (str.equals(new String(str.getBytes(encode), encode))) {
				return encode;
			}
		} catch (Exception exception4) {
		}
		encode = "ISO-2022-CN";
		try {
			if (str.equals(new String(str.getBytes(encode), encode))) {
				return encode;
			}
		} catch (Exception exception5) {
		}

		encode = "ISO-2022-JP";
		try {
			if (str.equals(new String(str.getBytes(encode), encode))) {
				return encode;
			}
		} catch (Exception exception6) {
		}

		encode = "ISO-2022-JP-2";
		try {
			if (str.equals(new String(str.getBytes(encode), encode))) {
				return encode;
			}
		} catch (Exception exception7) {
		}

		encode = "ISO-2022-KR";
		try {
			if (str.equals(new String(str.getBytes(encode), encode))) {
				return encode;
			}
		} catch (Exception exception8) {
		}
		Set charset = Charset.availableCharsets().keySet();
		Iterator es = charset.iterator();
		while (es.hasNext()) {
			encode = es.next().toString();
			try {
				if (str.equals(new String(str.getBytes(encode), encode))) {
					return encode;
				}
			} catch (Exception exception9) {
			}
		}
		// Empty when no available charset round-trips the string.
		return "";
	}

	public static boolean isGB2312(char ch) {
		boolean isGB2312 = false;
		Character character = new Character(ch);
		String gbstr = character.toString();
		try {
			byte[] strByte = gbstr.getBytes("gb2312");
			// ASCII encodes to one byte and gives false; only an encoding longer than one byte
			// counts as GB2312 here.
			if (strByte.length > 1) {
				isGB2312 = true;
			}
		} catch (UnsupportedEncodingException e) {
		}
		return isGB2312;
	}

	/**
	 * 将字符集转化为 GB2312
	 */
	public static String tranEncodeTOGB(String str) {
		String gb = null;
		try {
			// Encodes and decodes with the same detected charset, so a successful call returns a
			// string equal to the input; an IOException from the lookup gives null.
			gb = new String(str.getBytes(getEncoding(str)), getEncoding(str));
		} catch (IOException e) {
			gb = null;
		}
		return gb;
	}

	public static String tranEncodeToUtf8(String str) {
		String gb = null;
		try {
			// Same steps as tranEncodeTOGB, through whatever charset getEncoding picks.
			gb = new String(str.getBytes(getEncoding(str)), getEncoding(str));
		} catch (IOException e) {
			gb = null;
		}
		return gb;
	}
}
