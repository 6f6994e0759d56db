package com.norsaria.kulturegeek.twitter.methods;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.norsaria.kulturegeek.data.DataManager;
import com.norsaria.kulturegeek.model.Tweet;
import com.norsaria.kulturegeek.twitter.login.TwitterLoginActivity;

import twitter4j.MediaEntity;
import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * Twitter calls made on the session that TwitterLoginActivity stored. Each call runs in the
 * background, so it may be started from any thread, and its listener is called on the main
 * thread. Without a stored session, or when Twitter answers that the session is not authorised,
 * the listener's ErrorLogin method is called.
 */
public class TwitterHelperMethods {

	public static final int TWEETS_PER_PAGE = 20;

	/** Twitter's error code for a status the user has already retweeted. */
	private static final int ERROR_ALREADY_RETWEETED = 327;

	private static final int RESULT_SUCCEED = 0;
	private static final int RESULT_FAILED = 1;
	private static final int RESULT_ALREADY = 2;
	private static final int RESULT_ERROR_LOGIN = 3;

	public interface GetTimelineListener {
		void getTimelineSucceed();

		void getTimelineFailed();

		void getTimelineErrorLogin();
	}

	public interface RetweetListener {
		void retweetSucceed();

		void retweetFailed();

		void retweetAlready();

		void retweetErrorLogin();
	}

	public interface ReplyListener {
		void replySucceed();

		void replyFailed();

		void replyErrorLogin();
	}

	public interface FollowUserListener {
		void followUserSucceed();

		void followUserFailed();

		void followUserErrorLogin();
	}

	public interface SendTweetListener {
		void sendTweetSucceed();

		void sendTweetErrorLogin();

		void sendTweetError();
	}

	public interface GetUserLoginListener {
		void getUserLoginSucceed(User user);

		void getUserLoginFailed();

		void getUserLoginErrorLogin();
	}

	/**
	 * True while a Twitter session is stored.
	 */
	public static boolean isLogin(Context context) {
		return TwitterLoginActivity.isActive(context);
	}

	/**
	 * Fetches page {@code page} (from 1) of the screen name's timeline, 20 tweets a page, and
	 * stores each tweet. A leading '@' in the screen name is ignored.
	 */
	public static void getTimeLine(Activity activity, final Context context, String screenName, int page,
			final GetTimelineListener listener) {
		final String name = screenName.startsWith("@") ? screenName.substring(1) : screenName;
		final Paging paging = new Paging(page, TWEETS_PER_PAGE);
		new TwitterTask(context) {
			@Override
			Object call(Twitter twitter) throws TwitterException {
				// Qualified: inside an AsyncTask, Status names AsyncTask.Status.
				for (twitter4j.Status status : twitter.getUserTimeline(name, paging)) {
					DataManager.getInstance(context).addTweet(toTweet(status));
				}
				return null;
			}

			@Override
			void onResult(int result, Object value) {
				if (result == RESULT_SUCCEED) {
					listener.getTimelineSucceed();
				} else if (result == RESULT_ERROR_LOGIN) {
					listener.getTimelineErrorLogin();
				} else {
					listener.getTimelineFailed();
				}
			}
		}.start();
	}

	/**
	 * Retweets the status. Answers retweetAlready when the user has retweeted it before.
	 */
	public static void retweet(Activity activity, Context context, final long statusId, final RetweetListener listener) {
		new TwitterTask(context) {
			@Override
			Object call(Twitter twitter) throws TwitterException {
				return twitter.retweetStatus(statusId);
			}

			@Override
			void onResult(int result, Object value) {
				if (result == RESULT_SUCCEED) {
					listener.retweetSucceed();
				} else if (result == RESULT_ALREADY) {
					listener.retweetAlready();
				} else if (result == RESULT_ERROR_LOGIN) {
					listener.retweetErrorLogin();
				} else {
					listener.retweetFailed();
				}
			}
		}.start();
	}

	/**
	 * Posts the text as a reply to the status.
	 */
	public static void reply(Activity activity, Context context, final long statusId, final String text,
			final ReplyListener listener) {
		new TwitterTask(context) {
			@Override
			Object call(Twitter twitter) throws TwitterException {
				return twitter.updateStatus(new StatusUpdate(text).inReplyToStatusId(statusId));
			}

			@Override
			void onResult(int result, Object value) {
				if (result == RESULT_SUCCEED) {
					listener.replySucceed();
				} else if (result == RESULT_ERROR_LOGIN) {
					listener.replyErrorLogin();
				} else {
					listener.replyFailed();
				}
			}
		}.start();
	}

	/**
	 * Makes the logged-in user follow the screen name.
	 */
	public static void followUser(Activity activity, Context context, final String screenName,
			final FollowUserListener listener) {
		new TwitterTask(context) {
			@Override
			Object call(Twitter twitter) throws TwitterException {
				return twitter.createFriendship(screenName);
			}

			@Override
			void onResult(int result, Object value) {
				if (result == RESULT_SUCCEED) {
					listener.followUserSucceed();
				} else if (result == RESULT_ERROR_LOGIN) {
					listener.followUserErrorLogin();
				} else {
					listener.followUserFailed();
				}
			}
		}.start();
	}

	/**
	 * Posts the text as a new tweet.
	 */
	public static void postTweet(Activity activity, Context context, final String text, final SendTweetListener listener) {
		new TwitterTask(context) {
			@Override
			Object call(Twitter twitter) throws TwitterException {
				return twitter.updateStatus(text);
			}

			@Override
			void onResult(int result, Object value) {
				if (result == RESULT_SUCCEED) {
					listener.sendTweetSucceed();
				} else if (result == RESULT_ERROR_LOGIN) {
					listener.sendTweetErrorLogin();
				} else {
					listener.sendTweetError();
				}
			}
		}.start();
	}

	/**
	 * Fetches the logged-in user.
	 */
	public static void getUserLogin(Activity activity, Context context, final GetUserLoginListener listener) {
		new TwitterTask(context) {
			@Override
			Object call(Twitter twitter) throws TwitterException {
				return twitter.verifyCredentials();
			}

			@Override
			void onResult(int result, Object value) {
				if (result == RESULT_SUCCEED) {
					listener.getUserLoginSucceed((User) value);
				} else if (result == RESULT_ERROR_LOGIN) {
					listener.getUserLoginErrorLogin();
				} else {
					listener.getUserLoginFailed();
				}
			}
		}.start();
	}

	/**
	 * The tweet as stored: a retweet is retweeted and replied to through the original status, so
	 * the retweet id is the original's; the tweet's own id is the one replied to.
	 */
	private static Tweet toTweet(Status status) {
		String author = status.getUser().getScreenName();
		long retweetId = status.isRetweet() ? status.getRetweetedStatus().getId() : status.getId();
		MediaEntity[] medias = status.getMediaEntities();
		String mediaURL = (medias != null && medias.length > 0) ? medias[0].getMediaURL() : null;
		String url = "https://twitter.com/" + author + "/status/" + status.getId();
		return new Tweet(status.getId(), retweetId, status.getId(), status.getCreatedAt().getTime(), author,
				status.getText(), mediaURL, url);
	}

	/**
	 * One Twitter call on a background thread; onResult gets its outcome on the main thread.
	 */
	private abstract static class TwitterTask extends AsyncTask<Void, Void, Integer> {

		private final Context context;
		private Object value;

		TwitterTask(Context context) {
			this.context = context;
		}

		/**
		 * The call itself, in the background; its return value is handed to onResult.
		 */
		abstract Object call(Twitter twitter) throws TwitterException;

		abstract void onResult(int result, Object value);

		void start() {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Twitter twitter = TwitterLoginActivity.getTwitter(context);
			if (twitter == null) {
				return RESULT_ERROR_LOGIN;
			}
			try {
				value = call(twitter);
				return RESULT_SUCCEED;
			} catch (TwitterException e) {
				e.printStackTrace();
				if (e.getStatusCode() == 401) {
					return RESULT_ERROR_LOGIN;
				}
				String message = e.getErrorMessage();
				if (e.getErrorCode() == ERROR_ALREADY_RETWEETED
						|| (message != null && message.contains("already retweeted"))) {
					return RESULT_ALREADY;
				}
				return RESULT_FAILED;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			onResult(result, value);
		}
	}
}
