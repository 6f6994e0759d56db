/*
 * Robolectric tests of night mode on the main screen. Horizontal swipes on the toolbar turn the
 * stored night-mode flag on and off and recolour the toolbar, the container and the news rows. A
 * further test checks that the light-sensor-driven automatic night mode does nothing for a reader
 * who is not premium, and that the settings screen hides that option. Each test starts the app
 * through MainActivityTest.startApp and reads state back from the PreferencesManager singleton and
 * from view colours.
 */
package com.norsaria.kulturegeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class NightModeTest {

	/**
	 * Application of the current Robolectric run; it lets preferences, system settings and the
	 * sensor service be set up before any activity exists.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Sends one whole gesture. It is a DOWN at fromX, three MOVEs at a quarter, a half and three
	 * quarters of the way, then an UP at toX 80 ms later, all at y = 10. From 10 to 240 the moves
	 * land at 67.5, 125 and 182.5.
	 */
	private static void swipe(View toolbar, float fromX, float toX) {
		// Every event shares down time t, so the view treats them as one gesture; event times
		// advance 20 ms per move.
		long t = SystemClock.uptimeMillis();
		toolbar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		for (int step = 1; step <= 3; step++) {
			toolbar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, 10, 0));
		}
		toolbar.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	/**
	 * Casts the background to ColorDrawable, so a view with any other background throws
	 * ClassCastException.
	 */
	private static int background(Activity activity, int id) {
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void toolbarSwipesSwitchToNightColoursAndBack() {
		MainActivity activity = MainActivityTest.startApp();
		View toolbar = activity.findViewById(R.id.toolbar);
		ListView list = activity.findViewById(R.id.news_list);

		// A left-to-right swipe across 230 px turns night mode on.
		swipe(toolbar, 10, 240);
		assertTrue(PreferencesManager.getInstance(activity).isNightMode());
		assertEquals(activity.getColor(R.color.night_action_bar_bg), background(activity, R.id.toolbar));
		assertEquals(activity.getColor(R.color.night_default_screen_bg), background(activity, R.id.container));
		// The drop-down is shown only in night mode and is GONE again after the reverse swipe.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_drop_down).getVisibility());
		// Builds a fresh row with a null convertView, so its colour reflects the current mode
		// rather than a row drawn before the switch.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(activity.getColor(R.color.night_text_color), ((TextView) row.findViewById(R.id.news_list_cell_title)).getCurrentTextColor());

		// The right-to-left swipe restores the day colours and clears the flag.
		swipe(toolbar, 240, 10);
		assertFalse(PreferencesManager.getInstance(activity).isNightMode());
		assertEquals(activity.getColor(R.color.action_bar_bg), background(activity, R.id.toolbar));
		assertEquals(activity.getColor(R.color.default_screen_bg), background(activity, R.id.container));
		assertEquals(View.GONE, activity.findViewById(R.id.toolbar_drop_down).getVisibility());
	}

	@Test
	public void autoNightModeIsRefusedToAUserWhoIsNotPremium() {
		PreferencesManager.getInstance(app).setAutoNightMode(true);
		// Brightness is set to 0 before the screen starts, together with the auto flag requested
		// above.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
		ShadowSensorManager sensors = Shadow.extract(app.getSystemService(Context.SENSOR_SERVICE));
		// The shadow sensor manager has no light sensor until one is added, so the activity needs
		// it to register.
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		sensors.addSensor(light);
		MainActivity main = MainActivityTest.startApp();
		assertTrue(sensors.hasListener(main));
		// Reading values for a light sensor are in lux. A reading of 1 is dark, yet night mode
		// stays off for this reader.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {1}).build());
		assertFalse(PreferencesManager.getInstance(app).isNightMode());

		Intent intent = new Intent(app, SettingsActivity.class)
				.putExtra(SettingsActivity.KEY_SCREEN_TO_DISPLAY, SettingsActivity.SCREEN_TO_DISPLAY_SETTINGS_SETTINGS);
		// setup() runs create, start and resume, so the settings page is laid out before its
		// visibility is read; opening it also leaves the auto flag cleared.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		assertEquals(View.GONE, settings.findViewById(R.id.settings_settings_auto_night_mode_container).getVisibility());
		assertFalse(PreferencesManager.getInstance(app).isAutoNightMode());
	}
}
