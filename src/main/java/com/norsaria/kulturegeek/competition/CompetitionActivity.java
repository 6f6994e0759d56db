package com.norsaria.kulturegeek.competition;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norsaria.kulturegeek.KultureGeekActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.facebook.FacebookManager;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.settings.SettingsActivity;
import com.norsaria.utils.ScreenUtils;

/**
 * Activity hosting the competition fragment of the competition post given by the
 * "competition_post_id" extra.
 */
public class CompetitionActivity extends KultureGeekActivity {

	public static final String TAG = "CompetitionActivity";

	// The Toolbar
	private Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_competition);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);

		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
		}
		getSupportActionBar().setTitle("");

		// Show the up button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		init();

	}

	private void init() {

		// Set the activity with the competition fragment of the post
		CompetitionFragment competitionFragment = new CompetitionFragment();
		competitionFragment.setIdCompetition(getIntent().getLongExtra("competition_post_id", 0));
		getFragmentManager().beginTransaction().replace(R.id.competition_container, competitionFragment, CompetitionFragment.TAG).commit();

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
	 * Back from the Twitter account settings (request 1008) with a login, the Twitter steps run
	 * again. Every other result goes to the Facebook callback manager.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == SettingsActivity.RESULT_LOGIN_TWITTER && resultCode == RESULT_OK) {
			CompetitionFragment competitionFragment = (CompetitionFragment) getFragmentManager().findFragmentByTag(CompetitionFragment.TAG);
			if (competitionFragment != null) competitionFragment.lauchTwitterSteps();
		} else {
			FacebookManager.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void setNightModeEvent() {

	}

	@Override
	public void setDayModeEvent() {

	}

	@Override
	public void onToolbarClickEvent() {

	}

	private void initRotate() {

		if (PreferencesManager.getInstance(this).isEnableRotation()) ScreenUtils.setUnspecifiedOrientation(this);
		else ScreenUtils.setOrientationPortrait(this);

	}

}
