// Stand-in for ShareSDK's WeChat callback activity (third-party SDK, served by no registry).
// No WeChat app talks to it here; it reads a request from the starting intent in a form of its
// own: extra "wx_req" = "show" or "get", and an optional "wx_ext_info" that becomes a
// WXAppExtendObject. It hands the request to the subclass and finishes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
	public static final String EXTRA_REQ = "wx_req";
	public static final String EXTRA_EXT_INFO = "wx_ext_info";
	public static final String REQ_SHOW = "show";
	public static final String REQ_GET = "get";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			WXMediaMessage message = new WXMediaMessage();
			if (intent.hasExtra(EXTRA_EXT_INFO)) {
				WXAppExtendObject obj = new WXAppExtendObject();
				obj.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
				message.mediaObject = obj;
			}
			String req = intent.getStringExtra(EXTRA_REQ);
			if (REQ_SHOW.equals(req)) {
				onShowMessageFromWXReq(message);
			} else if (REQ_GET.equals(req)) {
				onGetMessageFromWXReq(message);
			}
		}
		finish();
	}

	public void onShowMessageFromWXReq(WXMediaMessage message) {
	}

	public void onGetMessageFromWXReq(WXMediaMessage message) {
	}
}
