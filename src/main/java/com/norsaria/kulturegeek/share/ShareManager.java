package com.norsaria.kulturegeek.share;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.kulturegeek.facebook.FacebookManager;
import com.norsaria.kulturegeek.model.News;
import com.norsaria.kulturegeek.model.Tweet;
import com.norsaria.kulturegeek.twitter.login.TwitterLoginActivity;
import com.norsaria.kulturegeek.twitter.methods.TwitterHelperMethods;
import com.norsaria.kulturegeek.utils.Utils;

/**
 * Shares a news by Twitter, Facebook or email, and a tweet by email, from the given activity.
 */
public class ShareManager implements FacebookManager.FacebookPublishListener {

	private static ShareManager instance = null;

	private Activity activity;

	private ShareManager() {
		// Exists only to defeat instantiation.
	}

	/**
	 * The instance is created once; the activity is replaced on every call, so results show on the
	 * activity that shared last.
	 */
	public static synchronized ShareManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new ShareManager();
		}
		instance.activity = activity;
		return instance;
	}

	/**
	 * Tweets the title and the link of the news. Without a Twitter login, the login screen opens.
	 *
	 * @param news	The news to share
	 */
	public void shareNewsViaTwitter(News news) {
		final Activity activity = this.activity;
		String text = getTitle(news) + " " + news.getUrl();
		TwitterHelperMethods.postTweet(activity, activity, text, new TwitterHelperMethods.SendTweetListener() {

			@Override
			public void sendTweetSucceed() {
				Utils.showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_TWITTER, activity.getString(R.string.success_twitter_share), null);
			}

			@Override
			public void sendTweetErrorLogin() {
				activity.startActivity(new Intent(activity, TwitterLoginActivity.class));
			}

			@Override
			public void sendTweetError() {
				Utils.showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_TWITTER, activity.getString(R.string.error_twitter_share), null);
			}
		});
	}

	/**
	 * Shares the link of the news on Facebook. An activity that does not take the publish results
	 * itself gets them as popups from here.
	 *
	 * @param news	The news to share
	 */
	public void shareNewsViaFacebook(News news) {
		if (!(activity instanceof FacebookManager.FacebookPublishListener)) {
			FacebookManager.getInstance(activity).addFacebookPublishListener(this);
		}
		FacebookManager.getInstance(activity).shareLink(news.getUrl());
	}

	/**
	 * Opens the email apps with the title of the news as subject, and its title and link as text.
	 *
	 * @param news	The news to share
	 */
	public void shareNewsViaEmail(News news) {
		String title = getTitle(news);
		sendEmail(title, title + "\n" + news.getUrl());
	}

	/**
	 * Opens the email apps with the tweet's text and link.
	 *
	 * @param tweet	The tweet to share
	 */
	public void shareTweetViaEmail(Tweet tweet) {
		sendEmail(activity.getString(R.string.share_tweet_email_subject, tweet.getAuthor()), tweet.getText() + "\n" + tweet.getUrl());
	}

	private void sendEmail(String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_email_chooser)));
	}

	/**
	 * Titles are HTML (entities), as the lists show them.
	 */
	private String getTitle(News news) {
		return Html.fromHtml(news.getTitle()).toString();
	}

	@Override
	public void publishSucceed() {
		Utils.showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_FACEBOOK, activity.getString(R.string.success_facebook_publish), null);
	}

	@Override
	public void publishFailed() {
		Utils.showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_FACEBOOK, activity.getString(R.string.error_facebook_publish), null);
	}

	@Override
	public void publishCanceled() {

	}

	@Override
	public void publishCancelLogin() {

	}

	@Override
	public void publishErrorLogin() {
		Utils.showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_FACEBOOK, activity.getString(R.string.error_facebook_login), null);
	}

}
