/*
 * Tests NewsListFragment loading against StubServer. A manual refresh fetches the general feed,
 * stores it in DataManager and lists it. When the news host is down, the start ends in the error
 * popup with an empty list. A served config puts custom ad cells at list positions 4 and 9, and
 * these open their store link. The two constants are request keys in the form the stub server logs
 * them: method, host and path. Since loading finishes after setup returns, every check waits with
 * Wait.until.
 */
package com.norsaria.kulturegeek.news.list;

import static com.norsaria.kulturegeek.MainActivityTest.SERVED_NEWS;
import static com.norsaria.kulturegeek.MainActivityTest.newsTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaria.kulturegeek.MainActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.Wait;
import com.norsaria.kulturegeek.cache.CacheInformation;
import com.norsaria.kulturegeek.data.DataManager;
import com.norsaria.kulturegeek.model.cell.newslist.NewsListCellAd;
import com.norsaria.kulturegeek.preferences.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {

	private static final String GENERAL_FEED = "GET newsportal.example /json/news-123450.zip";
	private static final String CONFIG = "GET newsportal.example /config/constants/Constants_Android.plist";

	private static NewsListFragment list(MainActivity activity) {
		return (NewsListFragment) activity.getFragmentManager().findFragmentByTag("NewsListFragment");
	}

	@Test
	public void pullToRefreshStoresAndListsTheFeed() {
		// Turning off refresh-after-resume keeps the start from fetching. The list therefore stays
		// empty, and the feed request can only come from the onRefresh call below.
		PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setRefreshAfterResume(false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Wait.until(() -> list(activity) != null && list(activity).isResumed());
		assertTrue(newsTitles(activity).isEmpty());
		// StubServer.start() is called again at each check to read the server's request log.
		assertFalse(StubServer.start().requests().contains(GENERAL_FEED));

		list(activity).onRefresh();
		// The toolbar progress must show while the refresh runs and be hidden again once the list
		// holds all SERVED_NEWS titles.
		assertTrue(activity.toolbarProgressIsVisible());
		Wait.until(() -> newsTitles(activity).size() == SERVED_NEWS);
		assertTrue(StubServer.start().requests().contains(GENERAL_FEED));
		assertEquals("A budget phone with a 120 Hz screen for under $300", DataManager.getInstance(activity).getNews(52013).getTitle());
		assertFalse(activity.toolbarProgressIsVisible());
	}

	@Test
	public void serverErrorEndsInTheFailurePopup() {
		// With the news host down its requests fail, so the start's refresh should end in
		// error_update_news_error, with no titles and the progress hidden.
		StubServer.start().setDown("newsportal.example", true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Wait.until(() -> activity.getFragmentManager().findFragmentByTag("PopupFragment") != null);
		DialogFragment popup = (DialogFragment) activity.getFragmentManager().findFragmentByTag("PopupFragment");
		assertEquals(activity.getString(R.string.error_update_news_error), ((TextView) popup.getDialog().findViewById(R.id.popup_message)).getText().toString());
		assertTrue(newsTitles(activity).isEmpty());
		assertFalse(activity.toolbarProgressIsVisible());
	}

	@Test
	public void servedConfigPutsCustomAdsInTheListThatOpenTheirLink() {
		// The first start fetches both the feed and the config. Waiting for a non-zero config date
		// makes sure the config was stored before this activity is stopped.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		Wait.until(() -> newsTitles(first.get()).size() == SERVED_NEWS && CacheInformation.getInstance(first.get()).getGetLastPlistDataDate() > 0);
		first.pause().stop();

		// The second start must reuse the stored config: the log may hold only the first start's
		// single config request.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Wait.until(() -> newsTitles(activity).size() == SERVED_NEWS);
		assertEquals(1, StubServer.start().requests().stream().filter(CONFIG::equals).count());
		ListView listView = activity.findViewById(R.id.news_list);
		assertTrue(listView.getItemAtPosition(4) instanceof NewsListCellAd);
		assertTrue(listView.getItemAtPosition(9) instanceof NewsListCellAd);
		// Asks the adapter for row 9 directly, so the ad's title and price can be read without
		// scrolling it on screen.
		View row = listView.getAdapter().getView(9, null, listView);
		assertEquals("Weather Radar Live", ((TextView) row.findViewById(R.id.news_list_cell_ad_title)).getText().toString());
		assertEquals("1.99 $", ((TextView) row.findViewById(R.id.news_list_cell_ad_price_btn)).getText().toString());

		// A null view is enough for this click. The ad should fire an ACTION_VIEW intent with its
		// store URL rather than open the reader.
		listView.performItemClick(null, 4, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://store.example/apps/details?id=com.example.notesplus", open.getDataString());
	}

	@Test
	public void adsLoadedAfterTheListIsBuiltGetTheirRows() {
		// The config was fetched a moment ago, with no ad in it yet.
		CacheInformation.getInstance(RuntimeEnvironment.getApplication()).setGetLastPlistDataDate(System.currentTimeMillis());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		Wait.until(() -> newsTitles(activity).size() == SERVED_NEWS);
		ListView listView = activity.findViewById(R.id.news_list);
		// Since the config counts as freshly fetched, this start does not read it, so no ad row is
		// placed.
		assertFalse(listView.getItemAtPosition(4) instanceof NewsListCellAd);

		// An hour on, the app comes back and reads the served config; then the ad service has its ads.
		CacheInformation.getInstance(activity).setGetLastPlistDataDate(0);
		// With the config date reset to 0, the config counts as stale, and resuming makes the app
		// fetch it again.
		controller.pause().resume();
		Wait.until(() -> CacheInformation.getInstance(activity).getGetLastPlistDataDate() > 0 && !activity.toolbarProgressIsVisible());
		// Plays the ad service's callback on the already built list. Both ad rows must then appear
		// without a new activity.
		activity.onAdsLoaded();
		Wait.until(() -> listView.getItemAtPosition(4) instanceof NewsListCellAd && listView.getItemAtPosition(9) instanceof NewsListCellAd);
	}
}
