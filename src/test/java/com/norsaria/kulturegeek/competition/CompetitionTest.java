/*
 * Tests the competition screen's seven-step entry against the stub server and its Twitter route:
 * account check, comment, Twitter follow, tweet, Facebook permissions, Facebook publish and page
 * like. The screen opens from the news list or straight from an intent, and go() taps "go" once
 * the screen is ready. Progress is read two ways: marks(), a string of check marks and crosses
 * from the step images, and record(), the same kind of string built from the stored Competition.
 * The two are compared position by position, so step n's image and the nth stored flag must
 * describe the same step. Since marks change only as the main looper runs, results are awaited
 * with Wait.until.
 */
package com.norsaria.kulturegeek.competition;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.norsaria.kulturegeek.MainActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.Wait;
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.kulturegeek.data.DataManager;
import com.norsaria.kulturegeek.model.Competition;
import com.norsaria.kulturegeek.model.cell.newslist.NewsListCellNews;
import com.norsaria.kulturegeek.news.list.NewsListScreen;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.settings.SettingsActivity;
import com.norsaria.kulturegeek.twitter.TwitterTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import stubserver.StubServer;
import stubserver.TwitterApi;

@RunWith(RobolectricTestRunner.class)
public class CompetitionTest {

	/**
	 * The competition post's id. It must be the first row of the served news list.
	 */
	private static final long ID = 52014;
	private static final String POST_COMMENT = "POST news-blog.example /wp-comments-post-ios.php";
	/**
	 * This order sets the digit order of marks(), step 1 first.
	 */
	private static final int[] STEP_IMAGES = {R.id.competition_step_1_image, R.id.competition_step_2_image, R.id.competition_step_3_image,
			R.id.competition_step_4_image, R.id.competition_step_5_image, R.id.competition_step_6_image, R.id.competition_step_7_image};

	/** From the competition article, "go" runs every step against the server and the stand-ins; the record is kept. */
	@Test
	public void goRunsEveryStepAndKeepsTheRecord() {
		Intent intent = openFromList();
		account("reader@mail.example", "reader");
		twitterLogin();
		CompetitionActivity screen = go(intent);
		// Seven check marks: every step succeeded, including the Twitter steps, because of the
		// login above.
		Wait.until(() -> marks(screen).equals("1111111"));
		Wait.until(() -> showsPopup(screen, R.string.success_competition_go_to));
		TwitterApi twitter = StubServer.start().route(TwitterApi.class);
		// One account followed and one tweet ending with the article's URL.
		assertEquals(Collections.singletonList("ExampleMag"), twitter.followedNames());
		assertTrue(twitter.postedTexts().get(0).endsWith("http://news-site.example/news-52014/win-a-foldable-phone"));
		// Exactly one comment post for the whole entry.
		assertEquals(1, Collections.frequency(StubServer.start().requests(), POST_COMMENT));

		// The stored record must be complete before the second run, which reads it.
		Wait.until(() -> record().equals("1111111"));
		// A new screen for the same post shows all steps done at once and refuses with the
		// "already" popup. The comment count stays at 1.
		CompetitionActivity again = go(intent);
		assertEquals("1111111", marks(again));
		Wait.until(() -> showsPopup(again, R.string.error_competition_already_go_to));
		assertEquals(1, Collections.frequency(StubServer.start().requests(), POST_COMMENT));
	}

	/** Without a Twitter session its steps show a cross; the popup leads to the Twitter settings (request 1008) and the step runs after the login. */
	@Test
	public void twitterStepFailsWithoutLoginThenRunsAfterIt() {
		Intent intent = openFromList();
		account("reader@mail.example", "reader");
		CompetitionActivity screen = go(intent);
		// Without a Twitter session, steps 3 and 4 are crossed and the rest succeed.
		Wait.until(() -> marks(screen).equals("1100111"));
		// Tapping step 3 while still logged out changes no mark and shows the login popup.
		screen.findViewById(R.id.competition_step_3).performClick();
		Wait.until(() -> marks(screen).equals("1100111"));
		PopupDialogFragment popup = popup(screen);
		assertEquals(screen.getString(R.string.error_twitter_login), popup.getMessage());
		popup.getView().findViewById(R.id.popup_content).performClick();
		// The popup opens the settings for a result with request code 1008 on the Twitter page.
		ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(1008, settings.requestCode);
		assertEquals("screen_settings_twitter", settings.intent.getStringExtra("screen_to_display"));

		twitterLogin();
		// Returning RESULT_OK for that request reruns step 3 only. It becomes 1110111, with the
		// tweet step still crossed.
		shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
		Wait.until(() -> marks(screen).equals("1110111"));
		assertEquals(Collections.singletonList("ExampleMag"), StubServer.start().route(TwitterApi.class).followedNames());
		Wait.until(() -> record().equals("1110111"));
	}

	/** With an expired Facebook session the like step signs in again and runs. */
	@Test
	public void likeStepSignsInAgainAfterAnExpiredSession() {
		Intent intent = openFromList();
		account("reader@mail.example", "reader");
		// Date(0) is the epoch, so the token has already expired when the like step runs.
		AccessToken.setCurrentAccessToken(new AccessToken("expired", Collections.singleton("public_profile"), new Date(0)));
		CompetitionActivity screen = go(intent);
		// The Facebook steps all succeed after signing in again; the crosses are the Twitter
		// steps, as no Twitter login was made.
		Wait.until(() -> marks(screen).equals("1100111"));
	}

	/** The entry stops at the first failed step: without an account (the popup leads to its settings), then with the comment refused by the server. */
	@Test
	public void entryStopsAtAFailedAccountOrCommentStep() {
		// Opened straight from an intent, with no account stored in preferences.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompetitionActivity.class).putExtra("competition_post_id", ID);
		CompetitionActivity screen = go(intent);
		Wait.until(() -> showsPopup(screen, R.string.error_competition_no_email_or_pseudo));
		// Failing the first step leaves every step crossed.
		assertEquals("0000000", marks(screen));
		PopupDialogFragment popup = popup(screen);
		popup.getView().findViewById(R.id.popup_content).performClick();
		Intent settings = shadowOf(screen).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("screen_settings_settings", settings.getStringExtra("screen_to_display"));

		// With a malformed email the entry again ends in an error popup. No step is marked or
		// stored as done, and no Twitter follow is made.
		account("reader at mail", "reader");
		screen.findViewById(R.id.competition_go_to).performClick();
		Wait.until(() -> showsPopup(screen, R.string.error_competition_go_to));
		assertEquals("0000000", marks(screen));
		assertEquals("0000000", record());
		assertTrue(StubServer.start().route(TwitterApi.class).followedNames().isEmpty());
	}

	/** Starts the app and swipes the competition article far right; returns the screen's intent. */
	private static Intent openFromList() {
		MainActivity main = NewsListScreen.start();
		ListView list = main.findViewById(R.id.news_list);
		assertEquals(ID, ((NewsListCellNews) list.getItemAtPosition(0)).getNews().getId());
		NewsListScreen.swipe(list, 0, 0.55f);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CompetitionActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the competition screen, waits for its steps and taps "go". */
	private static CompetitionActivity go(Intent intent) {
		CompetitionActivity screen = Robolectric.buildActivity(CompetitionActivity.class, intent).setup().get();
		// The go button gets its click listener only once the screen is ready, so tapping before
		// that would do nothing.
		Wait.until(screen.findViewById(R.id.competition_go_to)::hasOnClickListeners);
		screen.findViewById(R.id.competition_go_to).performClick();
		return screen;
	}

	private static void account(String email, String username) {
		PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setEmail(email);
		PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setUsername(username);
	}

	/** Logs in to Twitter through TwitterLoginActivity, the reader authorising the app on its page. */
	private static void twitterLogin() {
		// TwitterTest.logIn returns the login activity, which must finish with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(TwitterTest.logIn(null)).getResultCode());
	}

	/** Per step: 1 for its check mark, 0 for its cross, - for neither. */
	private static String marks(Activity screen) {
		StringBuilder marks = new StringBuilder();
		for (int id : STEP_IMAGES) {
			Drawable image = ((ImageView) screen.findViewById(id)).getDrawable();
			// The shadow drawable records the resource it came from. A missing drawable gives 0,
			// which maps to '-'.
			int res = image == null ? 0 : shadowOf(image).getCreatedFromResId();
			marks.append(res == R.drawable.chek_icon ? '1' : res == R.drawable.cancel_icon ? '0' : '-');
		}
		return marks.toString();
	}

	/** The stored record, as marks. */
	private static String record() {
		Competition c = DataManager.getInstance(RuntimeEnvironment.getApplication()).getCompetition(ID);
		StringBuilder marks = new StringBuilder();
		// With no stored Competition the result is "", which never equals a seven-character marks
		// string.
		if (c == null) {
			return "";
		}
		for (boolean done : Arrays.asList(c.isCheckAccount(), c.isSendComment(), c.isFollowUsOnTwitter(), c.isSendTweet(),
				c.isCheckFacebookPermissions(), c.isPublishOnFacebook(), c.isLikeOurPage())) {
			marks.append(done ? '1' : '0');
		}
		return marks.toString();
	}

	private static boolean showsPopup(Activity screen, int message) {
		PopupDialogFragment popup = popup(screen);
		// False when no popup is shown or its message differs, so it can be polled by Wait.until.
		return popup != null && screen.getString(message).equals(popup.getMessage());
	}

	private static PopupDialogFragment popup(Activity screen) {
		shadowOf(Looper.getMainLooper()).idle();
		return (PopupDialogFragment) screen.getFragmentManager().findFragmentByTag(PopupDialogFragment.TAG);
	}
}
