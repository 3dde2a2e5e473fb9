// Stand-in for the WeChat SDK's media message as ShareSDK hands it over (third-party SDK, served
// by no registry).
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
	public IMediaObject mediaObject;

	public interface IMediaObject {
	}
}
