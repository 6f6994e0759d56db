package com.norsaria.kulturegeek.specialoffers;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.norsaria.kulturegeek.KultureGeekActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.utils.ScreenUtils;

/**
 * Activity hosting the special offers fragment, the list of the good deals.
 */
public class SpecialOffersActivity extends KultureGeekActivity {

	public static final String TAG = "SpecialOffersActivity";

	// The Toolbar
	private Toolbar mToolbar;

	// The toolbar progress bar
	private ProgressBar toolbarProgressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_offers);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);

		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
		}
		getSupportActionBar().setTitle("");

		toolbarProgressView = (ProgressBar) findViewById(R.id.toolbar_progress);
		toolbarProgressView.getIndeterminateDrawable().setColorFilter(0xffdddddd, PorterDuff.Mode.MULTIPLY);

		// Show the up button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		init();

	}

	private void init() {

		// Set the activity with a special offers fragment
		getFragmentManager().beginTransaction().replace(R.id.special_offers_container, new SpecialOffersFragment(), SpecialOffersFragment.TAG).commit();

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

	/**
	 * Show Toolbar progress
	 */
	public void showToolbarProgress() {
		toolbarProgressView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hide Toolbar progress
	 */
	public void hideToolbarProgress() {
		toolbarProgressView.setVisibility(View.GONE);
	}

	private void initRotate() {

		if (PreferencesManager.getInstance(this).isEnableRotation()) ScreenUtils.setUnspecifiedOrientation(this);
		else ScreenUtils.setOrientationPortrait(this);

	}

	/**
	 * The rows read the mode when they are bound, so the list is bound again.
	 */
	private void setNightOrDayMode() {

		SpecialOffersFragment specialOffersFragment = (SpecialOffersFragment) getFragmentManager().findFragmentByTag(SpecialOffersFragment.TAG);
		if (specialOffersFragment != null) specialOffersFragment.refreshListView();

	}

}
