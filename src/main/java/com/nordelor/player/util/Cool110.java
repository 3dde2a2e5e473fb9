/*
 * Gives one shared instance that answers whether a URL hits blocked words, sites or hashes; each
 * of the three checks returns false for any input. getInstance builds the instance once. Its
 * constructor fills a fixed list of URL prefixes, clears the three blocklist fields and then calls
 * startInit with the caller's Context. Two static helpers stand apart: one reads an on/off flag
 * from an XML stream, and the other builds HTTP parameters with connect and read timeouts.
 */
package com.nordelor.player.util;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Cool110 {
    
    static private Cool110 instance = null;
        
    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static Cool110 getInstance(Context context) {
        if(instance == null)
            instance = new Cool110(context);
        return instance;
    }
    
    // 是否启用
    private boolean mIs110Enabled = false;

    // 是否初始化完成
    private boolean mIsInit = false;

    // 所有网址前缀
    private String[] mPrefixes = null;
    
    // 屏蔽词
    private HashMap mSensitiveWords = null;

    // 屏蔽HASH
    private String[] mSensitiveHashes = null;
    
    // 屏蔽网址
    private String[] mSensitiveWebs = null;
    
    // 网络访问超时
    private static final int TIMEOUT = 6000;
    /**
     * Read timeout in milliseconds, applied as the socket timeout; the connect timeout above is
     * 6000.
     */
    private static final int TIMEOUT_SOCKET = 9000;
    
    private Cool110(Context context) {
        mPrefixes = new String[] 
        		{
        			"www.",
                    "http://www.",
                    "https://www.",
                    "http://",
                    "https://",
                    "."
        		};

        mSensitiveWords = null;
        mSensitiveHashes = null;
        mSensitiveWebs = null;

        startInit(context);    
    }
    
    private static boolean downloadSensitiveLib(String macString, Context context) {
		return true;
    }
    
    private boolean get110SwitchStatus(Context context) {
    	return false;
    }
    
    private static boolean parseSwitchStatus(InputStream inputStream) throws IOException, XmlPullParserException {
       boolean status = false;

       XmlPullParser parser = Xml.newPullParser();
       // Decodes the stream with the platform default charset.
       parser.setInput(inputStream, Charset.defaultCharset().name());

       int eventType = parser.getEventType();
       while (eventType != XmlPullParser.END_DOCUMENT) {
           // Moves past START_DOCUMENT to the first event, normally the root start tag. The break
           // below stops any later event from being read, so only that tag's first attribute
           // counts: <switch v="1"/> gives true and v="0" gives false.
           eventType = parser.next();
           status = "1".equals(parser.getAttributeValue(0));
           break;
       }

       return status;
   }

    private static HashMap parse(String str) {
		return null;
    }

    private void loadSensitiveFromFile(String path) {}

    private boolean is110Enabled(Context context) {
    	return false;
    }

    private boolean initiate(Context c) {
		return true;
    }

    private static HttpParams getTimeOutParams() {
        HttpParams params = new BasicHttpParams();

        // Connection waits up to 6000 ms and each read up to 9000 ms.
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);

        return params;
    }
    
    private void startInit(Context context) {}

    public boolean isSensitiveWord(String url, Context context) {
    	return false;
    }

    public boolean isSensitiveWeb(String url, Context context) {
    	return false;
    }

    public boolean isSensitiveHash(String url, Context context) {
    	return false;
    }
}
