/*
 * Runs MainActivity under Robolectric against the stubbed feeds. The tests check the start-up
 * splash, the pane's items, the toolbar tap that puts unread news first, that tap around a state
 * save, and the cleanup of old rows on resume. Most tests begin with startApp and read the list
 * back through newsTitles. They wait on conditions rather than on fixed delays.
 */
package com.norsaria.kulturegeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norsaria.kulturegeek.customviews.drawer.SlidingPaneLayout;
import com.norsaria.kulturegeek.data.DataManager;
import com.norsaria.kulturegeek.data.providers.NewsProvider;
import com.norsaria.kulturegeek.data.providers.TweetsProvider;
import com.norsaria.kulturegeek.donation.DonationActivity;
import com.norsaria.kulturegeek.model.cell.newslist.NewsListCellNews;
import com.norsaria.kulturegeek.navigationpane.NavigationPaneFragment;
import com.norsaria.kulturegeek.news.list.NewsListFragment;
import com.norsaria.kulturegeek.news.list.favorite.FavoriteNewsListFragment;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.specialoffers.SpecialOffersActivity;
import com.norsaria.kulturegeek.twitter.TwitterActivity;
import com.norsaria.kulturegeek.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The news of stubs/server/data/news.json, all served in the general feed. */
	public static final int SERVED_NEWS = 14;

	/** Starts the app as the launcher does and waits until the splash has given way to the general news. */
	public static MainActivity startApp() {
		// setup() runs create, start, postCreate, resume and visible, as a launch does.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Wait.until(() -> newsTitles(activity).size() == SERVED_NEWS);
		return activity;
	}

	/** Titles of the news rows the list shows, in order (ad rows left out). */
	public static List<String> newsTitles(MainActivity activity) {
		List<String> titles = new ArrayList<String>();
		ListView list = activity.findViewById(R.id.news_list);
		// Before the list exists findViewById returns null and the loop yields an empty list, so a
		// waiting condition stays false instead of throwing.
		for (int i = 0; list != null && i < list.getCount(); i++) {
			// A title's index in the result may therefore differ from its row position in the
			// ListView.
			if (list.getItemAtPosition(i) instanceof NewsListCellNews) {
				titles.add(((NewsListCellNews) list.getItemAtPosition(i)).getNews().getTitle());
			}
		}
		return titles;
	}

	@Test
	public void startShowsTheSplashThenTheGeneralNewsUnderThePane() {
		// The lifecycle is stepped by hand with visible() held back, so the splash can be checked
		// first: it is visible while the content container is still gone.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
		MainActivity activity = controller.get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splashscreen_bg).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.content_container).getVisibility());

		controller.visible();
		Wait.until(() -> newsTitles(activity).size() == SERVED_NEWS);
		assertEquals(View.GONE, activity.findViewById(R.id.splashscreen_bg).getVisibility());
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.navigation_pane) instanceof NavigationPaneFragment);
		assertEquals(123450, ((NewsListFragment) activity.getFragmentManager().findFragmentById(R.id.container)).getCategory());
		assertEquals("Competition: win a foldable phone this week", newsTitles(activity).get(0));
	}

	@Test
	public void paneSwitchesCategoriesAndOpensTheOtherScreens() {
		MainActivity activity = startApp();
		ViewGroup mainMenu = activity.findViewById(R.id.main_menu_content_items);
		SlidingPaneLayout pane = activity.findViewById(R.id.drawer_menu);

		// Main menu child 1 is expected to switch to the favourites and child 0 back to the
		// general list, with the pane left open after each switch.
		mainMenu.getChildAt(1).performClick();
		Wait.until(() -> activity.getFragmentManager().findFragmentById(R.id.container) instanceof FavoriteNewsListFragment);
		mainMenu.getChildAt(0).performClick();
		Wait.until(() -> activity.getFragmentManager().findFragmentById(R.id.container) instanceof NewsListFragment);
		assertTrue(pane.isOpen());
		// Tapping the general entry again while it is current is expected to close the pane; the
		// slide is animated, so frames are drawn until it settles.
		mainMenu.getChildAt(0).performClick();
		drawFramesUntil(activity, () -> !pane.isOpen());

		((ViewGroup) activity.findViewById(R.id.secondary_menu_content_items)).getChildAt(1).performClick();
		// Secondary menu child 1 must both fetch news-4.zip from the stub server and leave a list
		// holding that archive's single article.
		Wait.until(() -> StubServer.start().requests().contains("GET newsportal.example /json/news-4.zip")
				&& newsTitles(activity).equals(Arrays.asList("A budget phone with a 120 Hz screen for under $300")));

		// Main menu children 2 to 6 each start one screen; the expected classes and url extras are
		// paired by index, with null where a screen gets no url extra.
		Class<?>[] screens = {WebViewActivity.class, TwitterActivity.class, WebViewActivity.class, DonationActivity.class, SpecialOffersActivity.class};
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < screens.length; i++) {
			mainMenu.getChildAt(2 + i).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			urls.add(started.getStringExtra("url"));
		}
		assertEquals(Arrays.asList("http://tech-news.example/deals/app.php", null, "http://apple-news.example/keynote/mobile.php", null, null), urls);
	}

	@Test
	public void pressingAPaneItemShowsItsHoverColour() {
		MainActivity activity = startApp();
		View favorite = ((ViewGroup) activity.findViewById(R.id.main_menu_content_items)).getChildAt(1);
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, so the item stays pressed while it is drawn.
		favorite.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		List<Integer> colours = new ArrayList<Integer>();
		// The Canvas subclass draws nothing and only records the paint colour of each drawText
		// call; the first recorded colour must equal the hover colour.
		favorite.draw(new Canvas(Bitmap.createBitmap(favorite.getWidth(), favorite.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				colours.add(paint.getColor());
			}
		});
		assertEquals(activity.getResources().getColor(R.color.drawer_menu_text_hover), (int) colours.get(0));
	}

	@Test
	public void toolbarTapPutsTheUnreadNewsFirst() {
		MainActivity activity = startApp();
		ListView list = activity.findViewById(R.id.news_list);
		String readTitle = newsTitles(activity).get(2);
		// Clicking row 2 opens the article in WebViewActivity and is expected to mark it read.
		list.performItemClick(null, 2, 0);
		assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		View toolbar = activity.findViewById(R.id.toolbar);
		long now = SystemClock.uptimeMillis();
		float middle = toolbar.getWidth() / 2f;
		// A down and an up 50 ms apart at mid-width make a tap.
		toolbar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, middle, 10, 0));
		toolbar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, middle, 10, 0));
		// After the tap the unread news come first, so the article just read is awaited in the
		// last of the 14 places. The first title keeps its place, and the display type preference
		// reads 1.
		Wait.until(() -> readTitle.equals(newsTitles(activity).get(SERVED_NEWS - 1)));
		assertNotNull(activity.getFragmentManager().findFragmentByTag("ReadNoReadPopupFragment"));
		assertEquals(1, PreferencesManager.getInstance(activity).getNewsListTypeDipslay());
		assertEquals("Competition: win a foldable phone this week", newsTitles(activity).get(0));
	}

	@Test
	public void toolbarTapsAroundTheSavedStateKeepTheApp() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		Wait.until(() -> newsTitles(activity).size() == SERVED_NEWS);
		tapToolbar(activity);
		// The second tap comes after the state was saved, when a plain fragment commit would throw
		// IllegalStateException, so the test checks the app survives it. The two taps take the
		// display type from 0 to 1 and back to 0.
		controller.pause().saveInstanceState(new Bundle());
		tapToolbar(activity);
		assertEquals(0, PreferencesManager.getInstance(activity).getNewsListTypeDipslay());
	}

	/** A tap in the middle of the toolbar. */
	private static void tapToolbar(MainActivity activity) {
		View toolbar = activity.findViewById(R.id.toolbar);
		long now = SystemClock.uptimeMillis();
		toolbar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, toolbar.getWidth() / 2f, 10, 0));
		toolbar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toolbar.getWidth() / 2f, 10, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void resumeCleansTheOldestArticlesAndTweets() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// 802 news, _id 1000 to 1801, dated one million ms apart starting at 0; only the oldest,
		// 1000, is a favourite. The tweets below are dated the same way.
		ContentValues[] news = new ContentValues[802];
		for (int i = 0; i < news.length; i++) {
			news[i] = new ContentValues();
			news[i].put("_id", 1000 + i);
			news[i].put("url", "http://news-site.example/news-" + (1000 + i) + "/old");
			news[i].put("title", "Old news " + i);
			news[i].put("date", 1000000L * i);
			news[i].put("favorite", i == 0);
		}
		resolver.bulkInsert(NewsProvider.CONTENT_URI, news);
		ContentValues[] tweets = new ContentValues[121];
		for (int i = 0; i < tweets.length; i++) {
			tweets[i] = new ContentValues();
			tweets[i].put("_id", 5000 + i);
			tweets[i].put("date", 1000000L * i);
		}
		resolver.bulkInsert(TweetsProvider.CONTENT_URI, tweets);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		DataManager data = DataManager.getInstance(activity);
		// Resume is expected to drop 1001, the oldest non-favourite, and trim the 121 tweets to
		// 120, while the served news still load.
		Wait.until(() -> data.getNews(1001) == null && resolver.query(TweetsProvider.CONTENT_URI, null, null, null, null).getCount() == 120
				&& newsTitles(activity).contains("Competition: win a foldable phone this week"));
		// The favourite survives though it is the oldest article, and the tweet removed is 5000,
		// the oldest one.
		assertNotNull(data.getNews(1000));
		assertEquals(0, resolver.query(TweetsProvider.CONTENT_URI, null, "_id = 5000", null, null).getCount());
	}

	/** Draws the screen frame after frame, as a device does, until the condition holds. */
	static void drawFramesUntil(MainActivity activity, BooleanSupplier condition) {
		View screen = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// At most 300 frames of 16 ms of looper time, about 4.8 seconds; the assertion after the
		// loop fails the test if the condition never held.
		for (int frame = 0; frame < 300 && !condition.getAsBoolean(); frame++) {
			screen.draw(canvas);
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
		assertTrue(condition.getAsBoolean());
	}
}
