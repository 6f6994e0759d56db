/*
 * Hosts the settings screens as fragments in one container and picks the first screen from an
 * intent extra when the activity is first created. The toolbar up arrow and the back key both pop
 * the fragment back stack first and close the activity only when it is empty. Activity results go
 * either to a Twitter follow action or to the Facebook callback manager. Day and night mode events
 * are relayed to whichever fragment currently fills the container. Screen orientation is set from
 * a stored preference on every resume.
 */
package com.norsaria.kulturegeek.settings;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.norsaria.kulturegeek.KultureGeekActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.about.AboutFragment;
import com.norsaria.kulturegeek.facebook.FacebookManager;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.settings.facebook.SettingsFacebookFragment;
import com.norsaria.kulturegeek.settings.notifications.SettingsNotificationsFragment;
import com.norsaria.kulturegeek.settings.notifications.categories.SettingsNotificationsCategoriesFragment;
import com.norsaria.kulturegeek.settings.settings.SettingsSettingsFragment;
import com.norsaria.kulturegeek.settings.settings.textsize.SettingsTextSizeFragment;
import com.norsaria.kulturegeek.settings.twitter.SettingsTwitterFragment;
import com.norsaria.kulturegeek.utils.Utils;
import com.norsaria.utils.ScreenUtils;

public class SettingsActivity extends KultureGeekActivity {

    /**
     * Intent extra key read by init; its value is compared against the screen constants below, and
     * any value not matched, including SCREEN_TO_DISPLAY_SETTINGS, shows the main settings screen.
     */
    public static final String KEY_SCREEN_TO_DISPLAY = "screen_to_display";
    public static final String SCREEN_TO_DISPLAY_SETTINGS = "screen_settings";
    public static final String SCREEN_TO_DISPLAY_SETTINGS_TWITTER = "screen_settings_twitter";
    public static final String SCREEN_TO_DISPLAY_SETTINGS_SETTINGS = "screen_settings_settings";
    /**
     * Request code checked in onActivityResult; only this code together with RESULT_OK leads to
     * the Twitter follow action.
     */
    public static final int RESULT_LOGIN_TWITTER = 1008;
    private Toolbar mToolbar;
    private ProgressBar toolbarProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        getSupportActionBar().setTitle("");

        toolbarProgressView = (ProgressBar) findViewById(R.id.toolbar_progress);
        // MULTIPLY scales each colour channel of the spinner by 0xDD/0xFF, so a white channel of
        // 255 becomes 221 and the spinner is drawn slightly darker.
        toolbarProgressView.getIndeterminateDrawable().setColorFilter(0xFFDDDDDD, PorterDuff.Mode.MULTIPLY);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A recreated activity gets its screen and back stack back from the fragment manager.
        if (savedInstanceState == null) {
            init();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume rather than once, so a rotation preference changed elsewhere takes
        // effect when this screen comes back.
        initRotate();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Same rule as onBackPressed: pop one fragment transaction if any exist, otherwise
            // finish; the super call still runs afterwards in both cases.
            if (this.getFragmentManager().getBackStackEntryCount() > 0) {
                this.getFragmentManager().popBackStack();
            } else {
                this.finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A Twitter login that fails or is cancelled still carries this request code, but it falls
        // through to the Facebook callback manager and the super call.
        if (requestCode == RESULT_LOGIN_TWITTER && resultCode == RESULT_OK) {
            Utils.followUsOnTwitter(this);
        } else {
            FacebookManager.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void init() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // The "" default means a missing key yields an empty string rather than null, so
            // equals never throws and the main screen is shown.
            String screenToDisplay = extras.getString(KEY_SCREEN_TO_DISPLAY, "");
            if (screenToDisplay.equals(SCREEN_TO_DISPLAY_SETTINGS_SETTINGS)) {
                showSettingsSettings();
            } else if (screenToDisplay.equals(SCREEN_TO_DISPLAY_SETTINGS_TWITTER)) {
                showTwitterSettings();
            } else {
                showMainSettings();
            }
        } else {
            showMainSettings();
        }
    }

    /**
     * These replace calls are not added to the back stack, so the first screen has no entry to pop
     * and back or up from it finishes the activity.
     */
    private void showMainSettings() {
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_container, new SettingsFragment(), "SettingsFragment")
                .commit();
    }

    private void showSettingsSettings() {
        // This screen is committed with the same tag as the main settings screen, so a lookup by
        // that tag finds whichever of the two is present.
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_container, new SettingsSettingsFragment(), "SettingsFragment")
                .commit();
    }

    private void showTwitterSettings() {
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_container, new SettingsTwitterFragment(), "SettingsTwitterFragment")
                .commit();
    }

    private void initRotate() {
        // With rotation enabled the orientation is left unspecified for the system to choose;
        // otherwise the activity is locked to portrait.
        if (PreferencesManager.getInstance(this).isEnableRotation()) {
            ScreenUtils.setUnspecifiedOrientation(this);
        } else {
            ScreenUtils.setOrientationPortrait(this);
        }
    }

    public void showToolbarProgress() {
        toolbarProgressView.setVisibility(View.VISIBLE);
    }

    public void hideToolbarProgress() {
        // GONE rather than INVISIBLE also removes the spinner's space from the toolbar layout.
        toolbarProgressView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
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
    public void onToolbarClickEvent() {}

    private void setNightOrDayMode() {
        // Looks up the fragment currently in the container, which is the top of the back stack
        // after any pushes; if it is null or of an unlisted type, every instanceof check fails and
        // nothing is updated.
        Fragment frag = getFragmentManager().findFragmentById(R.id.settings_container);
          if (frag instanceof SettingsFragment) {
            SettingsFragment settingsFragment = (SettingsFragment) frag;
            settingsFragment.setNightOrDayMode();
        } else if (frag instanceof SettingsSettingsFragment) {
            SettingsSettingsFragment settingsFragment = (SettingsSettingsFragment) frag;
            settingsFragment.setNightOrDayMode();
        } else if (frag instanceof SettingsTextSizeFragment) {
            SettingsTextSizeFragment settingsFragment = (SettingsTextSizeFragment) frag;
            settingsFragment.setNightOrDayMode();
        } else if (frag instanceof SettingsFacebookFragment) {
            SettingsFacebookFragment settingsFragment = (SettingsFacebookFragment) frag;
            settingsFragment.setNightOrDayMode();
        } else if (frag instanceof SettingsTwitterFragment) {
            SettingsTwitterFragment settingsFragment = (SettingsTwitterFragment) frag;
            settingsFragment.setNightOrDayMode();
        } else if (frag instanceof SettingsNotificationsFragment) {
            SettingsNotificationsFragment settingsFragment = (SettingsNotificationsFragment) frag;
            settingsFragment.setNightOrDayMode();
        } else if (frag instanceof SettingsNotificationsCategoriesFragment) {
            SettingsNotificationsCategoriesFragment settingsFragment = (SettingsNotificationsCategoriesFragment) frag;
            settingsFragment.setNightOrDayMode();
        } else if (frag instanceof AboutFragment) {
            AboutFragment aboutFragment = (AboutFragment) frag;
            aboutFragment.setNightOrDayMode();
        }
    }

}
