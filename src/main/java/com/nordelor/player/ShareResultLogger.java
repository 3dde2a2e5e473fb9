/*
 * Share callback that prints the result map to standard output on success and the stack trace on
 * error. Cancel does nothing.
 */
package com.nordelor.player;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class ShareResultLogger implements PlatformActionListener {

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        System.out.println(res.toString());
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform plat, int action) {
    }
}
