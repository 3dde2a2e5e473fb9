/*
 * Receives requests from WeChat through ShareSDK's handler activity. A shown message whose media
 * object is a WXAppExtendObject has its extInfo displayed in a short toast; a null message, a null
 * media object or any other media type is ignored. A get-message request just opens
 * PlayerAdapterActivity.
 */
package com.nordelor.player.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.nordelor.player.PlayerAdapterActivity;

public class WXEntryActivity extends WechatHandlerActivity {
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage message) {
        // The null checks run before the instanceof test and the cast on the next line.
        if (message != null && message.mediaObject != null
                && (message.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) message.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage message) {
        startActivity(new Intent(this, PlayerAdapterActivity.class));
    }
}
