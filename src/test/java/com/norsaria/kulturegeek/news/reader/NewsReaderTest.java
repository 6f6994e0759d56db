/*
 * Covers reading a post. Tapping a row in the main list opens NewsReaderActivity on that post. A
 * left drag on the pager moves to the next post, the shown WebView uses the stored text size as
 * its zoom, and a followed link opens WebViewActivity. A web link to a post makes MainActivity
 * finish and start SimpleReaderActivity on it. Robolectric only records started activities, so
 * each step takes the intent with getNextStartedActivity and builds the next activity from it.
 */
package com.norsaria.kulturegeek.news.reader;

import static com.norsaria.kulturegeek.news.list.NewsListScreen.drag;
import static com.norsaria.kulturegeek.news.list.NewsListScreen.list;
import static com.norsaria.kulturegeek.news.list.NewsListScreen.start;
import static com.norsaria.kulturegeek.news.list.NewsListScreen.texts;
import static com.norsaria.kulturegeek.news.list.NewsListScreen.views;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.norsaria.kulturegeek.MainActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.Wait;
import com.norsaria.kulturegeek.news.simplereader.SimpleReaderActivity;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsReaderTest {

	@Test
	public void tapOnSiteRowOpensReaderSwipeShowsNextAndLinksOpenWebView() {
		MainActivity main = start();
		// Set before the reader opens, so the page's WebView must use 140 as its textZoom.
		PreferencesManager.getInstance(main).setTextSize(140);
		ListView list = list(main, R.id.news_list);
		// Row 1 holds post 52013, which must be the pager's current item once the reader opens.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsReaderActivity.class.getName(), open.getComponent().getClassName());

		NewsReaderActivity reader = Robolectric.buildActivity(NewsReaderActivity.class, open).setup().get();
		ViewPager pager = reader.findViewById(R.id.news_reader_pager);
		Wait.until(() -> texts(pager).contains("A budget phone with a 120 Hz screen for under $300"));
		assertEquals(52013, reader.getNewsList().get(pager.getCurrentItem()).getId());
		// The finger goes down at 90% of the pager's width and moves left by 80% before lifting,
		// which pages forward to item 2, post 52012.
		drag(pager, pager.getWidth() * 0.9f, pager.getHeight() / 2f, -pager.getWidth() * 0.8f, MotionEvent.ACTION_UP);
		Wait.until(() -> pager.getCurrentItem() == 2);
		assertEquals(52012, reader.getNewsList().get(2).getId());

		// Picks the first WebView that is shown under the pager, which is the page on screen after
		// the swipe.
		WebView content = (WebView) views(pager).filter(v -> v instanceof WebView && v.isShown()).findFirst().get();
		assertEquals(140, content.getSettings().getTextZoom());
		// Calls the reader's WebViewClient as if the page followed a link. The reader must start
		// WebViewActivity for that URL, not load it in place.
		shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "http://partner-news.example/deal/");
		Intent web = shadowOf(reader).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		WebViewActivity webActivity = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals("http://partner-news.example/deal/", shadowOf((WebView) webActivity.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void webLinkToNewsOpensSingleReader() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news-site.example/news-52011/desktop-os-update-privacy"));
		// The VIEW intent carries a post URL whose path names post 52011. MainActivity should
		// route it instead of showing the list.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
		// MainActivity finishes itself once it has handed the link to the single reader.
		Wait.until(main::isFinishing);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(SimpleReaderActivity.class.getName(), open.getComponent().getClassName());
		SimpleReaderActivity reader = Robolectric.buildActivity(SimpleReaderActivity.class, open).setup().get();
		Wait.until(() -> texts(reader.findViewById(R.id.simple_reader_container)).contains("The spring desktop OS update brings new privacy controls"));
	}
}
