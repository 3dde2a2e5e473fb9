// Stand-in for ShareSDK's one-key-share customizer callback (third-party social sharing SDK,
// served by no registry).
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
