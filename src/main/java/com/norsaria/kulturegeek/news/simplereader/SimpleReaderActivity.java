package com.norsaria.kulturegeek.news.simplereader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norsaria.kulturegeek.KultureGeekActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.data.DataManager;
import com.norsaria.kulturegeek.facebook.FacebookManager;
import com.norsaria.kulturegeek.model.News;
import com.norsaria.kulturegeek.news.reader.NewsReaderFragment;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.utils.ScreenUtils;

/**
 * Reader of a single news, given by its id (opened from a web link to the news).
 */
public class SimpleReaderActivity extends KultureGeekActivity {

	public static final String TAG = "SimpleReaderActivity";

	// The Toolbar
	private Toolbar mToolbar;

	// The news shown (null when it is not stored)
	private News news;

	// The mode the fragment was built in
	private boolean nightMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_reader);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);

		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
		}
		getSupportActionBar().setTitle("");

		// Show the up button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		long idNews = getIntent().getLongExtra("news_id", 0);
		news = DataManager.getInstance(this).getNews(idNews);
		if (news != null) DataManager.getInstance(this).isRead(idNews);

		init();

	}

	private void init() {

		nightMode = PreferencesManager.getInstance(this).isNightMode();

		// Set the activity with a reader fragment of the news
		NewsReaderFragment fragment = new NewsReaderFragment();
		fragment.setIdNews(getIntent().getLongExtra("news_id", 0));
		getSupportFragmentManager().beginTransaction().replace(R.id.simple_reader_container, fragment, NewsReaderFragment.TAG).commit();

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
	 * Results of the Facebook share started from the news go to the Facebook callback manager.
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

	/**
	 * The fragment reads the mode when it is built, so it is built again when the mode has changed
	 * (the light sensor repeats the event).
	 */
	private void setNightOrDayMode() {

		if (nightMode != PreferencesManager.getInstance(this).isNightMode()) init();

	}

	@Override
	public void onToolbarClickEvent() {

	}

	private void initRotate() {

		if (PreferencesManager.getInstance(this).isEnableRotation()) ScreenUtils.setUnspecifiedOrientation(this);
		else ScreenUtils.setOrientationPortrait(this);

	}

	/**
	 * @return the news shown, or null when it is not stored
	 */
	public News getNews() {
		return news;
	}

}
