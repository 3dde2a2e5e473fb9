/*
 * Thin static wrappers over Handler posting and removal by message code. sendMessage obtains a
 * Message from the handler with the given what and attaches the Bundle as its data before sending.
 */
package com.nordelor.player.remote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MessageUtil {
    public static void removeMessages(Handler handler, int what) {
        handler.removeMessages(what);
    }
    
    public static void sendEmptyMessage(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }

    public static void sendMessage(Handler handler, int what, Bundle bundle) {
        Message msg = handler.obtainMessage(what);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public static void sendEmptyMessageDelayed(Handler handler, int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }
}
