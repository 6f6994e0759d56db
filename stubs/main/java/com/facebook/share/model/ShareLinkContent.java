// Stand-in for the Facebook SDK (an outside sign-in and share service): a link to share.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

	private final Uri contentUrl;

	private ShareLinkContent(Builder builder) {
		this.contentUrl = builder.contentUrl;
	}

	public static class Builder {

		private Uri contentUrl;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}

}
