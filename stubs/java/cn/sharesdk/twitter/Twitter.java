// Stand-in for ShareSDK's Twitter platform (third-party social sharing SDK, served by no
// registry): only its platform name.
package cn.sharesdk.twitter;

public class Twitter {
	public static final String NAME = "Twitter";
}
