// Stand-in for ShareSDK's Platform (third-party social sharing SDK, served by no registry):
// a sharing target known by its name.
package cn.sharesdk.framework;

public class Platform {
	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static class ShareParams {
	}
}
