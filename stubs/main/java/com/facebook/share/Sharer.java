// Stand-in for the Facebook SDK (an outside sign-in and share service): the outcome of a share.
package com.facebook.share;

public interface Sharer {

	/**
	 * A finished share: the id of the post made.
	 */
	class Result {

		private final String postId;

		public Result(String postId) {
			this.postId = postId;
		}

		/**
		 * Returns the id of the post, or null when nothing was posted.
		 */
		public String getPostId() {
			return postId;
		}
	}

}
