/*
 * Lets the user pick the article text zoom on a nine-step seek bar and previews it in a
 * transparent web view. Positions 0 to 8 map to zoom percentages 60 to 140 in steps of 10, stored
 * through PreferencesManager. init() turns the stored value back into a position, and each
 * progress change saves the new value and rebuilds the preview. The preview HTML is regenerated
 * each time, so both the zoom and the night or day text colour follow the current preferences.
 */
package com.norsaria.kulturegeek.settings.settings.textsize;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.preferences.PreferencesManager;

public class SettingsTextSizeFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

	/* TAG */
	public static final String TAG = "SettingsTextSizeFragment";
	
	/* Views */
	private SeekBar seekBar;
	private WebView overView;
	
	/* Others */
	private Activity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_text_size_fragment, container, false);
			
		seekBar = (SeekBar) view.findViewById(R.id.settings_text_size_seekbar);
		overView = (WebView) view.findViewById(R.id.settings_text_size_overview);
		
		// Nine positions, 0 to 8, one per zoom step; 4 is the 100 percent middle until init()
		// applies the saved value.
		seekBar.setMax(8);
		seekBar.setProgress(4);
		
		overView.setBackgroundColor(Color.TRANSPARENT);
		
		// The listener is registered before init(). If the saved position differs from 4, the
		// setProgress call in init() fires onProgressChanged, which stores the same size again and
		// reloads the preview.
		seekBar.setOnSeekBarChangeListener(this);
		
		init();
		
		return view;
	}
	
	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		
		// onAttach runs before onCreateView, so init() already has a context for its preference
		// reads.
		this.activity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void init() {
		// This is the inverse of onProgressChanged: size = 60 + 10 × position, so 90 gives 3. Any
		// other stored value keeps 100, which the bar clamps to its maximum of 8.
		int seekBarProgress = 100;
		int textSize = PreferencesManager.getInstance(activity).getTextSize();
		
		if(textSize == 60) {
			seekBarProgress = 0;
		} else if(textSize == 70) {
			seekBarProgress = 1;
		} else if(textSize == 80) {
			seekBarProgress = 2;
		} else if(textSize == 90) {
			seekBarProgress = 3;
		} else if(textSize == 100) {
			seekBarProgress = 4;
		} else if(textSize == 110) {
			seekBarProgress = 5;
		} else if(textSize == 120) {
			seekBarProgress = 6;
		} else if(textSize == 130) {
			seekBarProgress = 7;
		} else if(textSize == 140) {
			seekBarProgress = 8;
		}
		
		seekBar.setProgress(seekBarProgress);
		initOverView();
	}
	
	private void initOverView() {
		cleanOverView();
		
		String htmlData = "<html><head>";

		if(PreferencesManager.getInstance(activity).isNightMode()) {
			htmlData += "<style type=\"text/css\">body{color: #FFFFFF;}";
		} else {
			htmlData += "<style type=\"text/css\">body{color: #19495F;}";
		}
		
		htmlData += "</style></head><body>" + activity.getResources().getString(R.string.settings_textsize_overview) + "</body></html>";
		// With a base URL the data is not read as a URL, so the colour's '#' does not end the page.
		overView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
		
		WebSettings overViewSettings = overView.getSettings();
		
		int textSize = PreferencesManager.getInstance(activity).getTextSize();
		// Text zoom is a percentage, so a stored 120 renders the sample at 120 percent of normal
		// size.
		overViewSettings.setTextZoom(textSize);
	}
	
	private void cleanOverView() {
		// Clear the previous content of the web view
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// clearView is used on releases before API 18, where it was deprecated; later releases
			// blank the view by loading about:blank.
			overView.clearView();
		} else {
			overView.loadUrl("about:blank");
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Position p becomes size 60 + 10 × p, so 6 gives 120; positions outside 0 to 8 keep the
		// default 100.
		int textSize = 100;
		
		if(progress == 0) {
			textSize = 60;
		} else if(progress == 1) {
			textSize = 70;
		} else if(progress == 2) {
			textSize = 80;
		} else if(progress == 3) {
			textSize = 90;
		} else if(progress == 4) {
			textSize = 100;
		} else if(progress == 5) {
			textSize = 110;
		} else if(progress == 6) {
			textSize = 120;
		} else if(progress == 7) {
			textSize = 130;
		} else if(progress == 8) {
			textSize = 140;
		}
		
		PreferencesManager.getInstance(activity).setTextSize(textSize);
		initOverView();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	/**
	 * Rebuilding the page swaps the body text colour to match the current mode.
	 */
	public void setNightOrDayMode() {
		initOverView();
	}
}
