/*
 * Robolectric tests of the Twitter screen against the stub Twitter API: login through the login
 * web view, paged timeline loading, retweet, follow, reply, copying a link and sharing by email.
 * logIn drives the login screen by reading its authorisation page and passing the stub's callback
 * URL to the web view client. It is public so other tests reuse it. After logging in, the tests
 * pause and resume the activity so it asks for the timeline again. They then read tweets and
 * popups through the fragments tagged TwitterFragment and PopupFragment.
 */
package com.norsaria.kulturegeek.twitter;

import static com.norsaria.kulturegeek.news.list.NewsListScreen.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.Wait;
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.kulturegeek.model.Tweet;
import com.norsaria.kulturegeek.model.cell.twitter.TwitterTweetCell;
import com.norsaria.kulturegeek.twitter.login.TwitterLoginActivity;
import com.norsaria.kulturegeek.twitter.methods.TwitterHelperMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

import stubserver.StubServer;
import stubserver.TwitterApi;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

	/**
	 * Built with the test instance, so the routes are in place before any activity asks for the
	 * timeline.
	 */
	private final TwitterApi api = StubServer.start().route(TwitterApi.class);

	@Test
	public void logsInThenListsTheTimelinePageByPage() {
		ActivityController<TwitterActivity> controller = Robolectric.buildActivity(TwitterActivity.class).setup();
		// Logged out, the timeline request ends in ErrorLogin and the login screen opens.
		Wait.until(() -> popup(controller.get()).equals(controller.get().getString(R.string.error_twitter_login)));
		Intent login = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(TwitterLoginActivity.class.getName(), login.getComponent().getClassName());
		logIn(login);
		// Pausing and resuming makes the activity load the timeline now that a login exists.
		controller.pause().resume();
		ListView list = fragment(controller.get()).getListView();
		// Each count includes one row besides the tweets; selecting row 20 brings the end into
		// view and loads the next page, 9 more tweets.
		Wait.until(() -> list.getAdapter().getCount() == 20 + 1);
		list.setSelection(20);
		Wait.until(() -> list.getAdapter().getCount() == 29 + 1);
		// The end in view with nothing more to come: the last page is not asked for again.
		list.setSelection(29);
		// Counts the timeline GETs before and two seconds after selecting the end; an equal count
		// shows no further page was asked for.
		int asked = timelineRequests();
		long later = System.currentTimeMillis() + 2000;
		// Polls on the wall clock only to let two seconds pass.
		Wait.until(() -> System.currentTimeMillis() > later);
		assertEquals(asked, timelineRequests());
	}

	@Test
	public void retweetsOnceAndFollows() {
		TwitterActivity activity = loggedInTimeline();
		Tweet tweet = tweet(activity, 0);
		// The far left swipe starts on the tweet's text, which takes the touch for its links.
		ListView list = fragment(activity).getListView();
		View text = list.getChildAt(0).findViewById(R.id.twitter_cell_text);
		// Converts the text view's window position into list coordinates. The drag starts 90%
		// across the text and halfway down it, then moves half the list width left before lifting.
		int[] at = new int[2], listAt = new int[2];
		text.getLocationInWindow(at);
		list.getLocationInWindow(listAt);
		// The same swipe runs twice: the first retweets and the second gets the already-retweeted
		// answer, so the API records the retweet id once.
		for (int answer : new int[] {R.string.success_twitter_retweet, R.string.error_twitter_retweet_already}) {
			drag(list, at[0] - listAt[0] + text.getWidth() * 0.9f, at[1] - listAt[1] + text.getHeight() / 2f, -0.5f * list.getWidth(), MotionEvent.ACTION_UP);
			confirm();
			Wait.until(() -> popup(activity).equals(activity.getString(answer)));
		}
		assertEquals(Collections.singletonList(tweet.getRetweetId()), api.retweetedIds());

		// The toolbar's Twitter action asks to follow the account; confirming it records the
		// follow.
		shadowOf(activity).clickMenuItem(R.id.action_twitter);
		confirm();
		Wait.until(() -> popup(activity).equals(activity.getString(R.string.success_twitter_follow)));
		assertEquals(Arrays.asList("SampleNewsAccount"), api.followedNames());
	}

	@Test
	public void repliesCopiesTheLinkAndSharesByEmail() {
		TwitterActivity activity = loggedInTimeline();
		Tweet tweet = tweet(activity, 1);
		// onSwipe takes row positions and swipe codes; as the checks after each call show, -1
		// opens the reply dialog, 2 copies the tweet's link and 1 shares by email.
		fragment(activity).onSwipe(new int[] {1}, new int[] {-1});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText("@SampleNewsAccount Nice one");
		confirm();
		Wait.until(() -> api.postedTexts().contains("@SampleNewsAccount Nice one"));

		fragment(activity).onSwipe(new int[] {1}, new int[] {2});
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(tweet.getUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		fragment(activity).onSwipe(new int[] {1}, new int[] {1});
		// The started activity is a chooser whose EXTRA_INTENT holds the email.
		Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(tweet.getUrl()));
	}

	private TwitterActivity loggedInTimeline() {
		ActivityController<TwitterActivity> controller = Robolectric.buildActivity(TwitterActivity.class).setup();
		logIn(shadowOf(controller.get()).getNextStartedActivity());
		controller.pause().resume();
		// More than 20 rows means the first page and its extra row are in.
		Wait.until(() -> fragment(controller.get()).getListView().getAdapter().getCount() > 20);
		return controller.get();
	}

	/**
	 * Logs in through the login screen (opened by the intent, or on its own when null), the
	 * authorisation page's link followed as a page load would. Shared with the share and competition tests.
	 */
	public static TwitterLoginActivity logIn(Intent intent) {
		TwitterLoginActivity login = Robolectric.buildActivity(TwitterLoginActivity.class, intent).setup().get();
		WebView webView = login.findViewById(R.id.twitter_login_webview);
		// The login screen loads the authorisation URL asynchronously. Its oauth_token parameter
		// is passed to the stub to build the callback URL, which is handed to
		// shouldOverrideUrlLoading as a followed link would be.
		Wait.until(() -> shadowOf(webView).getLastLoadedUrl() != null);
		String token = Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("oauth_token");
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, StubServer.start().route(TwitterApi.class).authorizedCallback(token));
		// The login screen finishes once the callback is handled, and the login must then be
		// stored.
		Wait.until(login::isFinishing);
		assertTrue(TwitterHelperMethods.isLogin(login));
		return login;
	}

	private static int timelineRequests() {
		// The stub records each request as one string of method, host and path; frequency counts
		// the timeline requests among them.
		return Collections.frequency(StubServer.start().requests(), "GET api.twitter.com /1.1/statuses/user_timeline.json");
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static TwitterFragment fragment(Activity activity) {
		return (TwitterFragment) activity.getFragmentManager().findFragmentByTag("TwitterFragment");
	}

	private static Tweet tweet(Activity activity, int position) {
		return ((TwitterTweetCell) fragment(activity).getListView().getAdapter().getItem(position)).getTweet();
	}

	/**
	 * Returns an empty string when no popup is attached, so polled conditions can call equals
	 * without a null check.
	 */
	private static String popup(Activity activity) {
		PopupDialogFragment popup = (PopupDialogFragment) activity.getFragmentManager().findFragmentByTag("PopupFragment");
		return popup == null ? "" : popup.getMessage();
	}
}
