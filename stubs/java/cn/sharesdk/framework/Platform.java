// Stand-in for ShareSDK's Platform: share() calls no platform.
package cn.sharesdk.framework;

public class Platform {

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The listener is dropped, unlike ShareSDK's, which reports share results to it.
	 */
	public void setPlatformActionListener(PlatformActionListener listener) {
	}

	public void share(ShareParams params) {
	}

	public static class ShareParams {

		public void setTitle(String title) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setText(String text) {
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setSite(String site) {
		}

		public void setSiteUrl(String siteUrl) {
		}

		public void setUrl(String url) {
		}

		public void setShareType(int shareType) {
		}
	}
}
