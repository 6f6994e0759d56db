package com.norsaria.kulturegeek.donation;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.norsaria.kulturegeek.KultureGeekActivity;
import com.norsaria.kulturegeek.KultureGeekApplication;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.utils.ScreenUtils;

/**
 * Activity hosting the donation fragment, where the user can buy the in-app purchases.
 */
public class DonationActivity extends KultureGeekActivity {
	
	// Request code for result get
	public static final int RC_REQUEST = 10001; // arbitrary request code for the purchase
	
	// The Toolbar
	private Toolbar mToolbar;
	
	// The toolbar progress bar
	private ProgressBar toolbarProgressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donation);
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		 
	    if (mToolbar != null) {
	        setSupportActionBar(mToolbar);
	    }
	    getSupportActionBar().setTitle("");

		toolbarProgressView = (ProgressBar)findViewById(R.id.toolbar_progress);
		// Multiplies the spinner's colours by a light grey so it blends with the toolbar.
		toolbarProgressView.getIndeterminateDrawable().setColorFilter(0xffdddddd, PorterDuff.Mode.MULTIPLY);

		// Show the up button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		init();
		
	}
	
	private void init() {
		
		// Set the activity with a donation fragment
		getFragmentManager().beginTransaction().replace(R.id.donation_container, new DonationFragment(), DonationFragment.TAG).commit();
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Orientation is applied on every resume, so a rotation setting changed elsewhere takes
		// effect on return.
		initRotate();
		
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Up finishes the activity, and the item still falls through to the superclass.
		if (item.getItemId() == android.R.id.home) finish();
        
        return super.onOptionsItemSelected(item);
		
	}
	
	/**
	 * The billing helper sees the result first, and only results it does not consume reach super.
	 * With no helper, super is not called either.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Pass on the activity result to the helper for handling
	    if (((KultureGeekApplication) getApplication()).getBillingHelper() != null && !((KultureGeekApplication) getApplication()).getBillingHelper().handleActivityResult(requestCode, resultCode, data)) {
	        
	    	// General transaction, handle it normally
	        super.onActivityResult(requestCode, resultCode, data);
	    }
		
	}

	@Override
	public void setNightModeEvent() {
		
		// Day and night events share one path because the fragment reads the current mode from
		// preferences.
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
	
	private void setNightOrDayMode() {
		
		// Change to dark style for the donation fragment
		if (getFragmentManager().findFragmentByTag(DonationFragment.TAG) != null) {
			
			// The fragment is looked up by tag because it may not be attached yet.
			DonationFragment donationFragment = (DonationFragment)getFragmentManager().findFragmentByTag(DonationFragment.TAG);
			donationFragment.setNightOrDayMode();
			
		}
		
	}
	
}
