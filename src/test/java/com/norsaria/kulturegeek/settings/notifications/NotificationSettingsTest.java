/*
 * Robolectric tests of the notification settings screen against a stub push server. Setup starts
 * MainActivity once so its token is registered with the server, then opens SettingsActivity and
 * the notifications row. The switches and silent hours are checked through PreferencesManager. The
 * categories are checked through the toolbar's validate action and the exclusions the server
 * recorded. Both tests use optOutOfPromos, so its clicks and the validate action run in the same
 * order each time.
 */
package com.norsaria.kulturegeek.settings.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsaria.kulturegeek.MainActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.Wait;
import com.norsaria.kulturegeek.customviews.layout.SwitchRowLayout;
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.kulturegeek.notification.GCMNotificationManager;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import stubserver.PushApi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

	/**
	 * Built with the test instance, so the push routes exist before setup registers the token.
	 */
	private final PushApi server = StubServer.start().route(PushApi.class);
	private SettingsActivity activity;
	private PreferencesManager prefs;
	private String token;

	/** The app has started once (its token is registered); the notification settings are open. */
	@Before
	public void openNotificationSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the server holds this device's token, so later category updates are sent for
		// a registered token.
		Wait.until(() -> server.registeredTokens().contains(GCMNotificationManager.getInstance(main).getToken()));
		// Kept to ask the server which categories it excluded for this device.
		token = GCMNotificationManager.getInstance(main).getToken();
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		prefs = PreferencesManager.getInstance(activity);
		click(R.id.settings_notifications_row);
	}

	/** The switches and silent hours are stored; a category opt-out reaches the push server. */
	@Test
	public void settingsAreStoredAndCategoriesSent() {
		assertEquals(activity.getString(R.string.settings_notification_enable),
				((TextView) activity.findViewById(R.id.settings_settings_notification_label)).getText().toString());
		// One click each turns both switches off; the assertion reads the stored flags, not the
		// switches.
		click(R.id.settings_settings_notification_switch);
		click(R.id.settings_notifications_silent_switch);
		assertFalse(prefs.isEnableNotification() || prefs.isEnableSilentNotification());
		click(R.id.settings_notifications_from_row);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime sets 23:30 before the positive button commits it; the stored hour and minute
		// are checked as minutes since midnight, 23 × 60 + 30 = 1410.
		picker.updateTime(23, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("23:30", ((TextView) activity.findViewById(R.id.settings_notifications_from_value)).getText().toString());
		assertEquals(23 * 60 + 30, prefs.getSilentModeHoursFrom() * 60 + prefs.getSilentModeMinuteFrom());

		optOutOfPromos();
		// Polls until the validate item is visible again and the stored authorised categories no
		// longer hold "13"; the stored categories are strings, while the server reports integers.
		Wait.until(() -> validateButtonVisible() && !prefs.getCategoriesAuthorized().contains("13"));
		// Exactly one exclusion, category 13, reached the server for this token, and no error
		// popup was attached.
		assertEquals(Collections.singleton(13), server.excludedCategories(token));
		assertEquals(null, activity.getFragmentManager().findFragmentByTag(PopupDialogFragment.TAG));
	}

	/** When the push server refuses the updates, the error shows and the stored choice stays. */
	@Test
	public void refusedCategoryUpdateKeepsTheStoredChoice() {
		// Marks the push host as down, so the category update fails.
		StubServer.start().setDown("newsportal.example", true);
		SwitchCompat promos = optOutOfPromos();
		Wait.until(() -> activity.getFragmentManager().findFragmentByTag(PopupDialogFragment.TAG) != null);
		assertEquals(activity.getString(R.string.error_update_register_unregister_gcm),
				((PopupDialogFragment) activity.getFragmentManager().findFragmentByTag(PopupDialogFragment.TAG)).getMessage());
		// After the failure the switch reads checked, the stored categories still hold 13, and the
		// validate item stays visible.
		assertTrue(promos.isChecked());
		assertTrue(prefs.getCategoriesAuthorized().contains("13"));
		assertTrue(validateButtonVisible());
	}

	/** Opens the categories, switches the promos off and saves. */
	private SwitchCompat optOutOfPromos() {
		// Opens the categories screen; its rows are SwitchRowLayout children of one ViewGroup.
		click(R.id.settings_notifications_categories_row);
		ViewGroup rows = activity.findViewById(R.id.settings_notifications_categories);
		SwitchCompat promos = null;
		// The row is found by its label, not its position; if no label matches, promos stays null
		// and the click below throws, failing the test.
		for (int i = 0; i < rows.getChildCount(); i++) {
			SwitchRowLayout row = (SwitchRowLayout) rows.getChildAt(i);
			if (row.getTextView().getText().toString().equals(activity.getString(R.string.news_special_offers))) {
				promos = row.getSwitchView();
			}
		}
		promos.performClick();
		// Changing a switch makes the validate action visible; it is then clicked through the
		// activity's menu.
		assertTrue(validateButtonVisible());
		shadowOf(activity).clickMenuItem(R.id.action_settings_notifications_categories_validate);
		return promos;
	}

	private boolean validateButtonVisible() {
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings_notifications_categories_validate).isVisible();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		// Also runs pending fragment transactions, so a row click that opens a new screen has
		// attached it before views are looked up.
		activity.getFragmentManager().executePendingTransactions();
	}
}
