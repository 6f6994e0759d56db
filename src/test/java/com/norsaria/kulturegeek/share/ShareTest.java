/*
 * Swipes the second news row left by different amounts to share one article: a quarter of the
 * width shares by Twitter, half publishes to Facebook, and 0.8 opens an email chooser. While
 * logged out, the first Twitter swipe opens the login screen; after TwitterTest.logIn, the same
 * swipe posts the title and link. The email intent is read from the chooser's EXTRA_INTENT.
 */
package com.norsaria.kulturegeek.share;

import static com.norsaria.kulturegeek.news.list.NewsListScreen.list;
import static com.norsaria.kulturegeek.news.list.NewsListScreen.popup;
import static com.norsaria.kulturegeek.news.list.NewsListScreen.start;
import static com.norsaria.kulturegeek.news.list.NewsListScreen.swipe;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.norsaria.kulturegeek.MainActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.Wait;
import com.norsaria.kulturegeek.twitter.TwitterTest;
import com.norsaria.kulturegeek.twitter.login.TwitterLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import stubserver.TwitterApi;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private static final String TITLE = "A budget phone with a 120 Hz screen for under $300";
	private static final String URL = "http://news-site.example/news-52013/budget-phone-120hz-screen";

	@Test
	public void leftSwipesShareByTwitterAfterLoginFacebookAndEmail() {
		TwitterApi twitter = StubServer.start().route(TwitterApi.class);
		MainActivity main = start();
		ListView news = list(main, R.id.news_list);

		// Logged out, this swipe opens the login screen instead of posting; the intent is started
		// asynchronously, so the test polls for it.
		swipe(news, 1, -0.25f);
		Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(TwitterLoginActivity.class.getName(), login.getComponent().getClassName());
		TwitterTest.logIn(login);
		swipe(news, 1, -0.25f);
		Wait.until(() -> main.getString(R.string.success_twitter_share).equals(popup(main)));
		// The tweet joins title and link with one space, while the email body joins them with a
		// newline.
		assertEquals(TITLE + " " + URL, twitter.postedTexts().get(0));

		swipe(news, 1, -0.5f);
		Wait.until(() -> main.getString(R.string.success_facebook_publish).equals(popup(main)));

		swipe(news, 1, -0.8f);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(TITLE, email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(TITLE + "\n" + URL, email.getStringExtra(Intent.EXTRA_TEXT));
	}
}
