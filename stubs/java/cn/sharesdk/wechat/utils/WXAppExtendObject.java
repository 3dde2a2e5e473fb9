// Stand-in for the WeChat SDK's app-extend media object (third-party SDK, served by no registry).
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;
}
