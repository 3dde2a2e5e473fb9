/*
 * Share content hook that checks whether the platform is Twitter. Twitter.NAME is placed first, so
 * a null platform name gives false.
 */
package com.nordelor.player;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.twitter.Twitter;

public class TwitterShareCustomizer implements ShareContentCustomizeCallback {

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		if (Twitter.NAME.equals(platform.getName())) {
		}

	}
}
