package com.norsaria.kulturegeek.data;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.norsaria.kulturegeek.data.columns.NewsCategoriesColumns;
import com.norsaria.kulturegeek.data.columns.NewsColumns;
import com.norsaria.kulturegeek.data.providers.NewsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsProviderTest {

	@Test
	public void storesNewsAndListsItByCategory() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues news = new ContentValues();
		news.put(NewsColumns.KEY_ID, 42L);
		news.put(NewsColumns.KEY_TITLE, "Title");
		news.put(NewsColumns.KEY_URL, "http://news-site.example/news-42/title");
		resolver.insert(NewsProvider.CONTENT_URI, news);
		Uri categories = Uri.withAppendedPath(NewsProvider.CONTENT_URI, NewsProvider.PATH_CATEGORIES);
		for (int category : new int[] {6, 7}) {
			ContentValues link = new ContentValues();
			link.put(NewsCategoriesColumns.KEY_NEWS, 42L);
			link.put(NewsCategoriesColumns.KEY_CATEGORY, category);
			resolver.insert(categories, link);
		}

		Cursor c = resolver.query(categories, null, NewsCategoriesColumns.KEY_FULL_CATEGORY + " = ?", new String[] {"7"}, null);
		c.moveToFirst();
		assertEquals(1, c.getCount());
		assertEquals("Title", c.getString(c.getColumnIndexOrThrow(NewsColumns.KEY_TITLE)));
		c.close();
		assertEquals(2, resolver.query(Uri.withAppendedPath(NewsProvider.CONTENT_URI, "42/" + NewsProvider.PATH_CATEGORIES), null, null, null, null).getCount());
	}
}
