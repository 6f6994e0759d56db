/*
 * Walks the favourites flow through the NewsListScreen helpers, on one MainActivity. A right swipe
 * on row 1 marks post 52013 as a favourite and shows the success popup. The favourites list then
 * shows only that post, and tapping it opens NewsReaderActivity on that one post. The same swipe
 * in the favourites list asks for confirmation and, once confirmed, clears the flag. The steps
 * must run in this order, because each one relies on the favourite state in DataManager that the
 * previous step left.
 */
package com.norsaria.kulturegeek.news.list;

import static com.norsaria.kulturegeek.news.list.NewsListScreen.drag;
import static com.norsaria.kulturegeek.news.list.NewsListScreen.list;
import static com.norsaria.kulturegeek.news.list.NewsListScreen.popup;
import static com.norsaria.kulturegeek.news.list.NewsListScreen.start;
import static com.norsaria.kulturegeek.news.list.NewsListScreen.swipe;
import static com.norsaria.kulturegeek.news.list.NewsListScreen.texts;
import static com.norsaria.kulturegeek.news.list.NewsListScreen.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.norsaria.kulturegeek.MainActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.Wait;
import com.norsaria.kulturegeek.data.DataManager;
import com.norsaria.kulturegeek.news.reader.NewsReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	private static final String TITLE = "A budget phone with a 120 Hz screen for under $300";

	@Test
	public void rightSwipeAddsFavouriteListedThereOpenedInReaderAndRemovedAfterAsking() {
		MainActivity main = start();
		ListView news = list(main, R.id.news_list);
		// Starts near the left edge and moves a quarter of the list's width to the right, then
		// lifts the finger. Row 1 holds post 52013.
		swipe(news, 1, 0.25f);
		assertEquals(main.getString(R.string.success_news_favorite_add), popup(main));
		assertTrue(DataManager.getInstance(main).getNews(52013).isFavorite());
		// Ending with ACTION_MOVE keeps the finger down, so the row stays mid-swipe. The next
		// check expects some shown view in it to have a foreground drawable.
		drag(news, 1, 0.25f, MotionEvent.ACTION_MOVE);
		assertTrue(views(news.getChildAt(1)).anyMatch(v -> v.isShown() && v.getForeground() != null));
		// Cancels the held gesture, so the list is not left with a finger down before the menu is
		// used.
		news.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));

		// The favourites entry is found by its tag anywhere on the window's decor view, not
		// through the activity's content.
		main.getWindow().getDecorView().findViewWithTag("main_menu_favorite").performClick();
		ListView favorites = list(main, android.R.id.list);
		assertEquals(1, favorites.getCount());
		assertTrue(texts(favorites).contains(TITLE));
		favorites.performItemClick(favorites.getChildAt(0), 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsReaderActivity.class.getName(), open.getComponent().getClassName());
		// The reader gets the post through the news_id extra. The default 0 would mean the extra
		// is missing.
		assertEquals(52013, open.getLongExtra("news_id", 0));
		NewsReaderActivity reader = Robolectric.buildActivity(NewsReaderActivity.class, open).setup().get();
		// Opened from favourites, the reader pages over just the one favourite post, not the whole
		// feed.
		assertEquals(1, reader.getNewsList().size());
		Wait.until(() -> texts(reader.findViewById(R.id.news_reader_pager)).contains(TITLE));

		// The same right swipe in the favourites list does not remove the post at once; it shows a
		// confirmation popup.
		swipe(favorites, 0, 0.25f);
		assertEquals(main.getString(R.string.ask_confirmation_news_favorite_remove), popup(main));
		// Tapping the popup's content area confirms the removal.
		main.getFragmentManager().findFragmentByTag("PopupFragment").getView().findViewById(R.id.popup_content).performClick();
		// On a device the provider's change reloads the list; Robolectric only tells observers of the changed URI.
		assertFalse(DataManager.getInstance(main).getNews(52013).isFavorite());
	}
}
