package com.norsaria.kulturegeek.news.reader;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norsaria.kulturegeek.KultureGeekActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.data.DataManager;
import com.norsaria.kulturegeek.data.providers.NewsProvider;
import com.norsaria.kulturegeek.facebook.FacebookManager;
import com.norsaria.kulturegeek.model.Category;
import com.norsaria.kulturegeek.model.News;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.utils.ScreenUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Reader of the news, one NewsReaderFragment a page, over the list the news was opened from: a
 * category of the news list (in the list's order, unread first when the list shows them so) or the
 * favourites. Opened at the tapped news.
 */
public class NewsReaderActivity extends KultureGeekActivity {

	public static final String TAG = "NewsReaderActivity";

	// The Toolbar
	private Toolbar mToolbar;

	// The pager of the news
	private ViewPager viewPager;
	private NewsPagerAdapter adapter;

	// The news shown, in the order of the list they came from
	private List<News> newsList = new LinkedList<News>();

	// The mode the pages were built in
	private boolean nightMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_reader);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);

		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
		}
		getSupportActionBar().setTitle("");

		// Show the up button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		long idNews = getIntent().getLongExtra("news_id", 0);
		loadNewsList();
		nightMode = PreferencesManager.getInstance(this).isNightMode();

		viewPager = (ViewPager) findViewById(R.id.news_reader_pager);
		adapter = new NewsPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(getPositionNews(idNews), false);

	}

	/**
	 * Reads the news with the query of the list the reader was opened from: the favourites, or a
	 * category (123450 is all of them) sorted by date, unread first if asked. The join gives one row
	 * per category of a news, so each url is kept once, as the lists do.
	 */
	private void loadNewsList() {

		String selection;
		String[] selectionArgs;
		String sortOrder = "date DESC";

		if (getIntent().getBooleanExtra("favorite", false)) {
			selection = "favorite = ?";
			selectionArgs = new String[] {"1"};
		} else {
			int category = getIntent().getIntExtra("category_id", Category.GENERAL);
			selection = null;
			selectionArgs = null;
			if (category != Category.GENERAL) {
				selection = "category_id = ?";
				selectionArgs = new String[] {String.valueOf(category)};
			}
			if (getIntent().getBooleanExtra("no_read_news_first", false)) {
				sortOrder = "no_read DESC, date DESC";
			}
		}

		Uri rowUri = Uri.withAppendedPath(NewsProvider.CONTENT_URI, "news_categories");
		Cursor c = getContentResolver().query(rowUri, null, selection, selectionArgs, sortOrder);
		if (c != null) {
			List<String> listURL = new LinkedList<String>();
			while (c.moveToNext()) {
				String url = c.getString(c.getColumnIndex("url"));
				if (!listURL.contains(url)) {
					listURL.add(url);
					News news = DataManager.getInstance(this).getNews(c.getLong(c.getColumnIndex("_id")));
					if (news != null) {
						newsList.add(news);
					}
				}
			}
			c.close();
		}

	}

	@Override
	protected void onResume() {

		super.onResume();
		initRotate();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) finish();

		return super.onOptionsItemSelected(item);

	}

	/**
	 * Results of the Facebook share started from a page go to the Facebook callback manager.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		FacebookManager.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void setNightModeEvent() {

		setNightOrDayMode();

	}

	@Override
	public void setDayModeEvent() {

		setNightOrDayMode();

	}

	@Override
	public void onToolbarClickEvent() {

	}

	private void initRotate() {

		if (PreferencesManager.getInstance(this).isEnableRotation()) ScreenUtils.setUnspecifiedOrientation(this);
		else ScreenUtils.setOrientationPortrait(this);

	}

	/**
	 * The pages read the mode when they are built, so they are built again when it has changed
	 * (the light sensor repeats the event).
	 */
	private void setNightOrDayMode() {

		if (nightMode != PreferencesManager.getInstance(this).isNightMode()) {
			nightMode = !nightMode;
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * @return the news of the pager, in page order
	 */
	public List<News> getNewsList() {
		return newsList;
	}

	/**
	 * @param idNews	id of a news
	 * @return the page of the news, or the size of the list when the news is not in it
	 */
	public int getPositionNews(long idNews) {
		for (int i = 0; i < newsList.size(); i++) {
			if (newsList.get(i).getId() == idNews) return i;
		}
		return newsList.size();
	}

	/**
	 * One NewsReaderFragment a news.
	 */
	private class NewsPagerAdapter extends FragmentStatePagerAdapter {

		NewsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			NewsReaderFragment fragment = new NewsReaderFragment();
			fragment.setIdNews(newsList.get(position).getId());
			return fragment;
		}

		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt on every change, so a new day or night mode reaches them.
			return PagerAdapter.POSITION_NONE;
		}
	}

}
