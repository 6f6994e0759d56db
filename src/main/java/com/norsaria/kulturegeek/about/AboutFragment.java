/*
 * Shows the about screen: it inflates the layout, fills the version line and colours its three
 * texts for night or day mode. The activity saved in onAttach is used in onCreateView, so attach
 * must come first. The host can call setNightOrDayMode later to recolour the texts.
 */
package com.norsaria.kulturegeek.about;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.utils.SoftwareUtils;

/**
 * Settings page about the application: its name, its version and a line about it.
 */
public class AboutFragment extends Fragment {

	/* TAG */
	public static final String TAG = "AboutFragment";

	/* Views */
	private TextView appNameView;
	private TextView versionView;
	private TextView textView;

	/* Others */
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_fragment, container, false);

		appNameView = (TextView) view.findViewById(R.id.about_app_name);
		versionView = (TextView) view.findViewById(R.id.about_version);
		textView = (TextView) view.findViewById(R.id.about_text);

		// Uses the activity saved by onAttach, which the framework runs before onCreateView.
		versionView.setText(activity.getString(R.string.about_version, SoftwareUtils.getSoftwareVersion(activity)));

		// Must run after the three views are found, or the colour calls would hit null fields.
		initNightOrDayMode();

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;
	}

	/**
	 * Text colours of the current day or night mode.
	 */
	private void initNightOrDayMode() {
		// The preference is read on each call, so calling this again picks up a mode change.
		if (PreferencesManager.getInstance(activity).isNightMode()) {
			appNameView.setTextColor(activity.getResources().getColor(R.color.night_settings_title));
			versionView.setTextColor(activity.getResources().getColor(R.color.night_settings_row_value));
			textView.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
		} else {
			appNameView.setTextColor(activity.getResources().getColor(R.color.settings_title));
			versionView.setTextColor(activity.getResources().getColor(R.color.settings_row_value));
			textView.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
		}
	}

	/**
	 * Called by the host when the theme flips.
	 */
	public void setNightOrDayMode() {
		// Only valid once onCreateView has run; before that the view fields are still null.
		initNightOrDayMode();
	}

}
