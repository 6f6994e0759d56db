/*
 * Robolectric tests that drive the settings screen by clicking its views, then read back
 * PreferencesManager, the started intents, the shown fragment and the popup. Each test starts from
 * the activity built in openSettings. The helpers click, type, shown and popup all read the
 * activity field, so a test that recreates the activity must store the new instance there before
 * calling them. Every helper that acts on a view then idles the main looper, so posted work such
 * as fragment transactions and saves has run before the assertions read the result.
 */
package com.norsaria.kulturegeek.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.Wait;
import com.norsaria.kulturegeek.about.AboutFragment;
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.settings.facebook.SettingsFacebookFragment;
import com.norsaria.kulturegeek.settings.settings.SettingsSettingsFragment;
import com.norsaria.kulturegeek.settings.settings.textsize.SettingsTextSizeFragment;
import com.norsaria.kulturegeek.tutorial.TutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Kept so a test can recreate the activity through the same controller, as a rotation would.
	 */
	private ActivityController<SettingsActivity> controller;
	private SettingsActivity activity;
	private PreferencesManager prefs;

	@Before
	public void openSettings() {
		controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		activity = controller.get();
		// The assertions read saved settings from this manager rather than from the views.
		prefs = PreferencesManager.getInstance(activity);
	}

	/** The menu's rows, the account fields, the switches and the text size. */
	@Test
	public void settingsAreSavedAndApplied() {
		// Each started-activity check pops the next queued intent with getNextStartedActivity, so
		// the clicks and checks must stay paired in this order or an assertion reads another row's
		// intent.
		click(R.id.settings_mark_application_row);
		assertEquals("market://details?id=com.norsaria.kulturegeek", shadowOf(activity).getNextStartedActivity().getDataString());
		click(R.id.settings_begin_fan_on_facebook_row);
		assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").startsWith("https://www.facebook.com/"));
		click(R.id.settings_tutorial_row);
		assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(R.id.settings_follow_us_on_twitter_row);
		AlertDialog follow = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.twitter_follow_ask), shadowOf(follow).getMessage().toString());
		// Confirming the follow prompt while logged out ends in the login error popup, which
		// appears after asynchronous work, so the test polls until the popup fragment is attached.
		follow.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> popup() != null);
		assertEquals(activity.getString(R.string.error_twitter_login), popup().getMessage());
		click(R.id.settings_help_btn);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_help).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.settings).getVisibility());
		assertEquals(activity.getString(R.string.settings_help), ((TextView) activity.findViewById(R.id.settings_help_text)).getText().toString());

		click(R.id.settings_about_row);
		assertTrue(shown() instanceof AboutFragment);
		assertTrue(((TextView) activity.findViewById(R.id.about_version)).getText().toString().contains("1.0"));
		// Back returns from the about screen to the main settings fragment, which shows the about
		// screen was pushed onto the back stack.
		activity.onBackPressed();
		assertTrue(shown() instanceof SettingsFragment);
		click(R.id.settings_settings_row);
		assertTrue(shown() instanceof SettingsSettingsFragment);

		type(R.id.settings_settings_email_value, "reader@example.com");
		// The pseudo is typed with spaces around it and read back as "Reader", so the save trims
		// it.
		type(R.id.settings_settings_pseudo_value, "  Reader ");
		assertEquals("reader@example.com", prefs.getEmail());
		assertEquals("Reader", prefs.getUsername());

		// One click each is expected to turn these four switches off, so they must start on; a
		// switch that starts off would end on and fail the check below.
		for (int id : new int[] {R.id.settings_settings_enable_rotation_switch, R.id.settings_settings_thumbnail_news_switch,
				R.id.settings_settings_refresh_data_switch, R.id.settings_settings_auto_clean_switch}) {
			click(id);
		}
		assertFalse(prefs.isEnableRotation() || prefs.isThumbnailNews() || prefs.isRefreshAfterResume() || prefs.isAutoClean());
		// Turning rotation off locks the running activity to portrait at once, without a restart.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		click(R.id.settings_settings_night_mode_switch);
		assertTrue(prefs.isNightMode());
		// Night mode repaints the toolbar right away; its background is read as a ColorDrawable
		// and compared with the night colour resource.
		assertEquals(activity.getResources().getColor(R.color.night_action_bar_bg),
				((ColorDrawable) ((Toolbar) activity.findViewById(R.id.toolbar)).getBackground()).getColor());
		click(R.id.settings_settings_general_settings_help_btn);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_settings_general_settings_help).getVisibility());

		click(R.id.settings_settings_text_size_row);
		assertTrue(shown() instanceof SettingsTextSizeFragment);
		SeekBar size = activity.findViewById(R.id.settings_text_size_seekbar);
		// The two ends checked give 60 at progress 0 and 140 at progress 8, so the eight steps
		// span 80.
		size.setProgress(0);
		assertEquals(60, prefs.getTextSize());
		size.setProgress(8);
		assertEquals(140, prefs.getTextSize());
	}

	/** A recreated screen (rotation) keeps the screen shown and the way back. */
	@Test
	public void recreatedScreenKeepsItsScreenAndBackStack() {
		click(R.id.settings_settings_row);
		// Called for its side effect: it idles the looper and runs pending transactions, so the
		// settings fragment is committed before the recreate.
		shown();
		// recreate() builds a new activity instance; the field is replaced so the helpers look up
		// views and fragments in it.
		activity = controller.recreate().get();
		assertTrue(shown() instanceof SettingsSettingsFragment);
		// Back after recreation still lands on the main settings, so the back stack survived the
		// restart.
		activity.onBackPressed();
		assertTrue(shown() instanceof SettingsFragment);
	}

	/** An invalid email is refused with its popup and the field gets the stored email back. */
	@Test
	public void invalidEmailIsRefused() {
		// The email is stored before the screen opens, so the field starts with it and the refused
		// value can be compared against it.
		prefs.setEmail("reader@example.com");
		click(R.id.settings_settings_row);
		shown();
		// A value with no @ is refused: the stored email stays, the field is reset to it, and the
		// invalid-email popup shows.
		type(R.id.settings_settings_email_value, "reader.example.com");
		assertEquals("reader@example.com", prefs.getEmail());
		assertEquals("reader@example.com", ((EditText) activity.findViewById(R.id.settings_settings_email_value)).getText().toString());
		assertEquals(activity.getString(R.string.error_email_invalid), popup().getMessage());
	}

	/** Log in shows the stand-in profile's name; log out after the confirmation clears it. */
	@Test
	public void facebookAccountLogsInAndOut() {
		click(R.id.settings_facebook_row);
		assertTrue(shown() instanceof SettingsFacebookFragment);
		TextView name = activity.findViewById(R.id.settings_facebook_account_name_value);
		assertEquals(activity.getString(R.string.none), name.getText().toString());
		click(R.id.settings_facebook_login_logout_row);
		// Login completes asynchronously, so the test polls until the name field shows the
		// profile's name.
		Wait.until(() -> name.getText().toString().equals("Alex Martin"));
		click(R.id.settings_facebook_login_logout_row);
		// A second click while logged in only asks for confirmation; the name must stay until the
		// positive button is clicked.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Alex Martin", name.getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the logout work posted by the dialog before the name is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.none), name.getText().toString());
	}

	/** An expired session shows as logged out, and logging in works again. */
	@Test
	public void facebookLogsInAgainAfterAnExpiredSession() {
		// An access token whose expiry is the epoch is already expired when the screen reads it,
		// so the fragment must show the account as logged out.
		AccessToken.setCurrentAccessToken(new AccessToken("expired", Collections.singleton("public_profile"), new Date(0)));
		click(R.id.settings_facebook_row);
		shown();
		TextView name = activity.findViewById(R.id.settings_facebook_account_name_value);
		assertEquals(activity.getString(R.string.none), name.getText().toString());
		click(R.id.settings_facebook_login_logout_row);
		Wait.until(() -> name.getText().toString().equals("Alex Martin"));
	}

	/**
	 * Clicks a view of the current activity and runs the main looper so the click's posted work
	 * completes.
	 */
	private void click(int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Types into a field and leaves it, which saves it. */
	private void type(int id, String text) {
		EditText field = activity.findViewById(id);
		field.setText(text);
		// The field saves on focus loss, so the test calls its focus listener directly with
		// hasFocus false; setText alone does not fire that listener.
		field.getOnFocusChangeListener().onFocusChange(field, false);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Returns the fragment in the settings container. Without the idle and the pending
	 * transactions, a fragment opened by a just-clicked row may not yet be attached, and the
	 * previous fragment or null would come back.
	 */
	private Fragment shown() {
		ShadowLooper.idleMainLooper();
		activity.getFragmentManager().executePendingTransactions();
		return activity.getFragmentManager().findFragmentById(R.id.settings_container);
	}

	/**
	 * Looks the popup up by its tag and returns null while none is attached, which the Wait.until
	 * conditions rely on.
	 */
	private PopupDialogFragment popup() {
		return (PopupDialogFragment) activity.getFragmentManager().findFragmentByTag(PopupDialogFragment.TAG);
	}
}
