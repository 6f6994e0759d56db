/*
 * Opens the page given as the "url" extra in a WebView with JavaScript on. It sits under a toolbar
 * whose spinner shows while a page loads and whose up button closes the screen. Each resume
 * re-applies the rotation preference, which either frees or locks the orientation.
 */
package com.norsaria.kulturegeek.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norsaria.kulturegeek.KultureGeekActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.utils.ScreenUtils;

/**
 * Shows the page of the "url" extra in a web view; the links of the page open in it too.
 */
public class WebViewActivity extends KultureGeekActivity {

	public static final String TAG = "WebViewActivity";

	// The Toolbar
	private Toolbar mToolbar;

	// The toolbar progress bar, shown while a page loads
	private ProgressBar toolbarProgressView;

	private WebView webView;

	/**
	 * Silences the lint warning raised by turning JavaScript on below.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);

		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
		}
		getSupportActionBar().setTitle("");

		toolbarProgressView = (ProgressBar) findViewById(R.id.toolbar_progress);
		// MULTIPLY with opaque 0xdddddd scales each colour channel by 0xdd/0xff, about 0.87, so a
		// white spinner pixel becomes 0xdddddd.
		toolbarProgressView.getIndeterminateDrawable().setColorFilter(0xffdddddd, PorterDuff.Mode.MULTIPLY);

		// Show the up button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Called for every navigation, link clicks included, so each page load shows the
				// spinner until onPageFinished hides it again.
				toolbarProgressView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				toolbarProgressView.setVisibility(View.GONE);
			}

			// Returning false lets this WebView load the URL itself instead of handing it to
			// another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links stay in this web view.
				return false;
			}
		});

		String url = getIntent().getStringExtra("url");
		// Without the extra the view stays blank.
		if (url != null) webView.loadUrl(url);

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Done on every resume, not only in onCreate, so a change made to the setting on another
		// screen applies on return.
		initRotate();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) finish();

		return super.onOptionsItemSelected(item);

	}

	/**
	 * The day and night mode events and the toolbar click have no effect on this screen.
	 */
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
