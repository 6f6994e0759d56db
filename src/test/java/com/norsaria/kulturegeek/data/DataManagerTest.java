/*
 * Robolectric tests of what DataManager stores and reads back through its content providers. They
 * cover news rows and their category links, the favourite and read flags, properties derived from
 * a stored News, the size-capped clean-up of articles and tweets with their cached images, updates
 * in place of competition and special-offer rows, and the providers' errors on URIs they do not
 * serve. Each test writes through the DataManager singleton and reads back either with its getters
 * or with raw ContentResolver queries. The news list's view is the joined URI, filtered by
 * category_id and sorted by date.
 */
package com.norsaria.kulturegeek.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Looper;

import com.norsaria.kulturegeek.client.ImageLoader;
import com.norsaria.kulturegeek.data.providers.CompetitionProvider;
import com.norsaria.kulturegeek.data.providers.NewsProvider;
import com.norsaria.kulturegeek.data.providers.SpecialOffersProvider;
import com.norsaria.kulturegeek.data.providers.TweetsProvider;
import com.norsaria.kulturegeek.model.Competition;
import com.norsaria.kulturegeek.model.News;
import com.norsaria.kulturegeek.model.SpecialOffer;
import com.norsaria.kulturegeek.model.Tweet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** What DataManager stores and reads back, as the lists, the reader and the clean-up tasks use it. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	/**
	 * URL prefix of own articles; posts built with it are the ones isKultureGeekArticle accepts.
	 */
	private static final String OWN = "http://news-site.example/news-";
	/**
	 * Built without setup(), because only its context, resolver and cache locations are needed.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).get();
	private final DataManager data = DataManager.getInstance(activity);
	private final ContentResolver resolver = activity.getContentResolver();
	private final Uri joined = Uri.withAppendedPath(NewsProvider.CONTENT_URI, NewsProvider.PATH_CATEGORIES);

	/**
	 * Both dates are set to date, so sorting by date follows the argument. The thumbnail URL is
	 * unique per id, so clean-up tests can find that news's cached file.
	 */
	private static News news(long id, String url, String type, String commentStatus, long date, Integer... categories) {
		return new News(id, url, "Title " + id, "<p>Text</p>", date, date, 0, commentStatus,
				"http://newsportal.example/images/thumb-" + id + ".png", type, "Author", Arrays.asList(categories), 1000L,
				true, false, false);
	}

	private static News post(long id, long date, Integer... categories) {
		return news(id, OWN + id + "/title", "post", "open", date, categories);
	}

	/** Ids of the rows a query gives, in its order. */
	private List<Long> ids(Uri uri, String selection, String arg, String sortOrder) {
		List<Long> ids = new ArrayList<Long>();
		// A null arg means no selection arguments. Each row is read by its _id column, and the
		// cursor is closed before returning.
		Cursor c = resolver.query(uri, null, selection, arg == null ? null : new String[] {arg}, sortOrder);
		while (c.moveToNext()) {
			ids.add(c.getLong(c.getColumnIndexOrThrow("_id")));
		}
		c.close();
		return ids;
	}

	/** The news list's query for one category, newest first. */
	private List<Long> inCategory(int category) {
		return ids(joined, "category_id = ?", String.valueOf(category), "date DESC");
	}

	private static File cached(File file) throws IOException {
		file.getParentFile().mkdirs();
		// createNewFile must return true, so a file left from an earlier run fails the test here
		// rather than passing the deletion check.
		assertTrue(file.createNewFile());
		return file;
	}

	@Test
	public void newsIsListedByItsCategoriesAndRelinkedWhenTheFeedChangesThem() {
		data.addNews(post(1, 100, 6, 7));
		data.addNews(post(2, 200, 8));
		assertEquals(Arrays.asList(1L), inCategory(7));
		assertEquals(Arrays.asList(6, 7), data.getNews(1).getCategories());

		// Adding news 1 again with only category 8 drops its link to 7. Category 8 then lists 2
		// (date 200) before 1 (date 100), and the news table still holds 2 rows, not 3.
		data.addNews(post(1, 100, 8));
		assertEquals(Arrays.asList(2L, 1L), inCategory(8));
		assertEquals(Arrays.asList(), inCategory(7));
		assertEquals(2, ids(NewsProvider.CONTENT_URI, null, null, null).size());
	}

	@Test
	public void newsWithoutCategoriesIsListedEachAndLinksReloadTheLists() {
		AtomicBoolean changed = new AtomicBoolean();
		// Watches the joined URI and its descendants. A null handler calls onChange directly when
		// notified.
		resolver.registerContentObserver(joined, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changed.set(true);
			}
		});
		data.addNews(post(1, 100));
		data.addNews(post(2, 200));
		// News with no categories still appear in the joined query, newest first.
		assertEquals(Arrays.asList(2L, 1L), ids(joined, null, null, "date DESC"));
		data.addNews(post(3, 300, 4));
		// The looper is idled so the change notification is delivered before the flag is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(changed.get());
	}

	@Test
	public void favouriteIsSetKeptOverARefreshAndCleared() {
		data.addNews(post(1, 100, 4));
		assertTrue(data.setFavorite(1, true));
		// After marking news 1 read, adding it again from the feed keeps both its favourite and
		// its read state.
		data.isRead(1);
		data.addNews(post(1, 100, 4));
		News stored = data.getNews(1);
		assertTrue(stored.isFavorite());
		assertFalse(stored.isNoRead());
		assertEquals(Arrays.asList(1L), ids(joined, "favorite = ?", "1", "date DESC"));

		assertTrue(data.setFavorite(1, false));
		assertFalse(data.getNews(1).isFavorite());
		// setFavorite returns false for an id with no stored news.
		assertFalse(data.setFavorite(99, true));
	}

	@Test
	public void storedNewsTellsOwnArticlesCompetitionsAndOpenComments() {
		data.addNews(news(1, OWN + "1/win-a-phone", "competition", "open", 100, 12));
		data.addNews(news(2, OWN + "2/review", "post", "closed", 100, 4));
		// A partner URL is not an own article, nor a competition, even though its type says
		// competition.
		data.addNews(news(3, "http://partner-news.example/2024/05/17/deal/", "competition", "open", 100, 100000));
		News competition = data.getNews(1);
		News closed = data.getNews(2);
		News partner = data.getNews(3);
		assertTrue(competition.isKultureGeekArticle() && competition.isKultureGeekCompetition() && competition.isCommentsOpen());
		assertTrue(closed.isKultureGeekArticle());
		assertFalse(closed.isKultureGeekCompetition() || closed.isCommentsOpen());
		assertFalse(partner.isKultureGeekArticle() || partner.isKultureGeekCompetition());
	}

	@Test
	public void oldArticleCleanUpKeepsThe800NewestAndEveryFavourite() throws IOException {
		// Dates equal ids, so 803 is newest and 1 is oldest.
		for (int i = 1; i <= 803; i++) {
			data.addNews(post(i, i, 4));
		}
		data.setFavorite(1, true);
		File thumbnail = cached(new ImageLoader(activity).getFile(post(2, 2).getThumbnail()));

		// Keeping the 800 newest leaves 4 to 803. The favourite 1 survives too, giving 801 rows in
		// category 4; 2 and 3 go, and so does 2's cached thumbnail.
		data.deleteOldArticles(activity);
		assertNotNull(data.getNews(1));
		assertNull(data.getNews(2));
		assertNull(data.getNews(3));
		assertNotNull(data.getNews(4));
		assertEquals(801, inCategory(4).size());
		assertFalse(thumbnail.exists());
	}

	@Test
	public void tweetCleanUpKeepsThe120NewestByDate() throws IOException {
		for (int i = 1; i <= 122; i++) {
			// The date is (1000 - i) * 1000, so lower ids are newer: id 1 has 999000 and id 122
			// has 878000. Keeping 120 therefore removes 121 and 122.
			data.addTweet(new Tweet(i, i, 0, (1000 - i) * 1000L, "author", "Tweet " + i,
					"http://pbs.twimg.com/media/" + i + ".png", "https://twitter.com/author/status/" + i));
		}
		File media = cached(new ImageLoader(activity).getFile("http://pbs.twimg.com/media/122.png"));

		data.deleteOldTweets(activity);
		List<Long> left = ids(TweetsProvider.CONTENT_URI, null, null, "date DESC");
		assertEquals(120, left.size());
		// Sorted newest first, the survivors run from id 1 to id 120.
		assertEquals(Long.valueOf(1), left.get(0));
		assertEquals(Long.valueOf(120), left.get(119));
		assertFalse(media.exists());
	}

	@Test
	public void competitionStepsAreSavedThenUpdated() {
		assertNull(data.getCompetition(52014));
		data.addCompetition(new Competition(52014, true, false, false, false, false, false, false));
		// The same id again updates the row in place; the count below stays at 1.
		data.addCompetition(new Competition(52014, true, true, false, true, false, true, false));
		Competition c = data.getCompetition(52014);
		assertTrue(c.isCheckAccount() && c.isSendComment() && c.isSendTweet() && c.isPublishOnFacebook());
		assertFalse(c.isFollowUsOnTwitter() || c.isCheckFacebookPermissions() || c.isLikeOurPage());
		assertEquals(1, ids(CompetitionProvider.CONTENT_URI, null, null, null).size());
	}

	@Test
	public void specialOfferStoredAgainIsUpdatedNotDuplicated() {
		data.addSpecialOffers(new SpecialOffer(8001, "Pocket Editor", "Productivity", "http://offersportal.example/deals/1/",
				"4.99 $", "2.99 $", "", "12", 4.5f));
		// Same id 8001 with a new price: the row is updated, and the new price is read back.
		data.addSpecialOffers(new SpecialOffer(8001, "Pocket Editor", "Productivity", "http://offersportal.example/deals/1/",
				"4.99 $", "Free", "", "13", 4.5f));
		Cursor c = resolver.query(SpecialOffersProvider.CONTENT_URI, null, null, null, "_id DESC");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(8001, c.getLong(c.getColumnIndexOrThrow("_id")));
		assertEquals("Free", c.getString(c.getColumnIndexOrThrow("new_price")));
		c.close();
	}

	@Test
	public void providersRejectUrisTheyDoNotServe() {
		ContentValues values = new ContentValues();
		values.put("_id", 1);
		for (Uri served : new Uri[] {NewsProvider.CONTENT_URI, TweetsProvider.CONTENT_URI,
				CompetitionProvider.CONTENT_URI, SpecialOffersProvider.CONTENT_URI}) {
			// Each provider rejects a query on an unknown path with IllegalArgumentException and
			// an insert on an item URI with SQLException.
			Uri unknown = served.buildUpon().path("unknown").build();
			assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
			assertThrows(SQLException.class, () -> resolver.insert(ContentUris.withAppendedId(served, 1), values));
		}
		// Update on a single news's categories path, delete on tweets, and any delete on special
		// offers each fail with the exception asserted.
		assertThrows(IllegalArgumentException.class, () -> resolver.update(Uri.withAppendedPath(NewsProvider.CONTENT_URI, "1/news_categories"), values, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.delete(TweetsProvider.CONTENT_URI, null, null));
		assertThrows(UnsupportedOperationException.class, () -> resolver.delete(SpecialOffersProvider.CONTENT_URI, null, null));
	}
}
