// Stand-in for the ShareSDK entry point (third-party social sharing SDK, served by no registry).
// It only records the context the app starts it with; no sharing service is contacted.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static Context context;

	public static synchronized void initSDK(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	public static synchronized void stopSDK(Context ctx) {
		context = null;
	}
}
