/*
 * Builds the notifications settings screen. It holds a master notification switch, a silent-mode
 * switch with start and end times, a row that opens per-category settings, and a help panel that
 * takes the place of the settings list. Every value lives in PreferencesManager. Each resume
 * applies the night or day theme and copies the stored switches and times into the views. Switch
 * changes and time-picker results are written straight back to preferences. Listeners are attached
 * in onCreateView, before init first runs, so the setChecked calls in init can fire
 * onCheckedChanged. That handler stores the same value that was just read.
 */
package com.norsaria.kulturegeek.settings.notifications;

import android.app.Activity;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.settings.notifications.categories.SettingsNotificationsCategoriesFragment;

public class SettingsNotificationsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
  public static final String TAG = "SettingsNotificationsFragment";

  private ImageButton helpButton;
  private RelativeLayout categoriesContainer;
  private LinearLayout categoriesRow;
  private LinearLayout categoriesLayout;
  private LinearLayout silentFromRow;
  private LinearLayout silentToRow;
  private TextView titleTextView;
  private TextView categoriesTitleTextView;
  private TextView silentPushTextView;
  private TextView silentFromTextView;
  private TextView silentToTextView;
  private TextView notificationTextView;
  private ImageView categoriesArrow;
  private TextView silentFromValueTextView;
  private TextView silentToValueTextView;
  private View categoriesBorderBottomView;
  private View silentPushBorderBottomView;
  private View silentFromBorderBottomView;
  private View notificationBorderBottom;
  private SwitchCompat notificationSwitch;
  private SwitchCompat silentSwitch;
  private LinearLayout helpLayout;
  private TextView helpTextView;

  private Typeface fontLight;
  private Typeface fontRegular;
  /**
   * Set in onAttach and needed before onCreateView runs, because the fonts, resources and
   * PreferencesManager lookups all use it.
   */
  private Activity activity;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.settings_notifications_fragment, container, false);
    // The ultra-light font is used only for the screen title. The regular font is used for every
    // row label and time value.
    fontLight = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue_ultra_light.ttf");
    fontRegular = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue.ttf");
    titleTextView = (TextView) view.findViewById(R.id.settings_notifications_title);
    helpButton = (ImageButton) view.findViewById(R.id.settings_notifications_help_btn);
    categoriesContainer = (RelativeLayout) view.findViewById(R.id.settings_notifications_container);
    categoriesLayout = (LinearLayout) view.findViewById(R.id.settings_notifications);
    categoriesRow = (LinearLayout) view.findViewById(R.id.settings_notifications_categories_row);
    silentFromRow = (LinearLayout) view.findViewById(R.id.settings_notifications_from_row);
    silentToRow = (LinearLayout) view.findViewById(R.id.settings_notifications_to_row);
    categoriesTitleTextView = (TextView) view.findViewById(R.id.settings_notifications_categories_title);
    silentPushTextView = (TextView) view.findViewById(R.id.settings_notifications_silent_title);
    silentFromTextView = (TextView) view.findViewById(R.id.settings_notifications_from_title);
    silentToTextView = (TextView) view.findViewById(R.id.settings_notifications_to_title);
    notificationTextView = (TextView) view.findViewById(R.id.settings_settings_notification_label);
    categoriesArrow = (ImageView) view.findViewById(R.id.settings_notifications_categories_arrow);
    silentFromValueTextView = (TextView) view.findViewById(R.id.settings_notifications_from_value);
    silentToValueTextView = (TextView) view.findViewById(R.id.settings_notifications_to_value);
    categoriesBorderBottomView = view.findViewById(R.id.settings_notifications_categories_row_border_bottom);
    silentPushBorderBottomView = view.findViewById(R.id.settings_notifications_silent_border_bottom);
    silentFromBorderBottomView = view.findViewById(R.id.settings_notifications_from_border_bottom);
    notificationBorderBottom = view.findViewById(R.id.settings_settings_notification_border_bottom);
    notificationSwitch = (SwitchCompat) view.findViewById(R.id.settings_settings_notification_switch);
    silentSwitch = (SwitchCompat) view.findViewById(R.id.settings_notifications_silent_switch);
    helpLayout = (LinearLayout) view.findViewById(R.id.settings_notifications_help);
    helpTextView = (TextView) view.findViewById(R.id.settings_notifications_help_text);
    // The help string resource is run through Html.fromHtml, so markup inside the string is shown
    // as formatting rather than as literal tags.
    helpTextView.setText(Html.fromHtml(activity.getResources().getString(R.string.settings_notifications_help)));
    titleTextView.setTypeface(fontLight, Typeface.NORMAL);
    categoriesTitleTextView.setTypeface(fontRegular, Typeface.NORMAL);
    silentPushTextView.setTypeface(fontRegular, Typeface.NORMAL);
    silentFromTextView.setTypeface(fontRegular, Typeface.NORMAL);
    silentToTextView.setTypeface(fontRegular, Typeface.NORMAL);
    silentFromValueTextView.setTypeface(fontRegular, Typeface.NORMAL);
    silentToValueTextView.setTypeface(fontRegular, Typeface.NORMAL);
    notificationTextView.setTypeface(fontRegular, Typeface.NORMAL);
    // The four clickable views share the single onClick, which tells them apart by reference. The
    // two switches likewise share onCheckedChanged.
    helpButton.setOnClickListener(this);
    categoriesRow.setOnClickListener(this);
    silentFromRow.setOnClickListener(this);
    silentToRow.setOnClickListener(this);
    notificationSwitch.setOnCheckedChangeListener(this);
    silentSwitch.setOnCheckedChangeListener(this);
    return view;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-reading everything on resume also refreshes the screen after coming back from the
    // categories fragment through the back stack.
    init();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * Sets up initial view layout
   */
  private void init() {
    initNightOrDiurnalMode();
    // setChecked fires the listener attached in onCreateView when the state changes, and that
    // writes the value it was given back to preferences.
    notificationSwitch.setChecked(PreferencesManager.getInstance(activity).isEnableNotification());
    silentSwitch.setChecked(PreferencesManager.getInstance(activity).isEnableSilentNotification());
    // Each part is zero-padded to two digits, giving a 24-hour "HH:mm" label. Example: stored hour
    // 7 and minute 5 give "07:05", and 22 and 0 give "22:00".
    String fromTime = String.format("%02d", PreferencesManager.getInstance(activity).getSilentModeHoursFrom()) + ":" + String.format("%02d", PreferencesManager.getInstance(activity).getSilentModeMinuteFrom());
    String toTime = String.format("%02d", PreferencesManager.getInstance(activity).getSilentModeHoursTo()) + ":" + String.format("%02d", PreferencesManager.getInstance(activity).getSilentModeMinuteTo());
    silentFromValueTextView.setText(fromTime);
    silentToValueTextView.setText(toTime);
  }

  /**
   * Init view based on day/night mode
   */
  private void initNightOrDiurnalMode(){
    // Both branches style the same set of views, so a view added to one branch must be added to
    // the other. Otherwise it keeps whichever theme was applied last.
    if(PreferencesManager.getInstance(activity).isNightMode()){
      categoriesContainer.setBackgroundResource(R.drawable.settings_round_rect_white);
      categoriesBorderBottomView.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
      silentPushBorderBottomView.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
      silentFromBorderBottomView.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
      notificationBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
      categoriesArrow.setImageResource(R.drawable.arrow_white);
      titleTextView.setTextColor(activity.getResources().getColor(R.color.night_settings_title));
      categoriesTitleTextView.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
      silentPushTextView.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
      silentFromTextView.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
      silentToTextView.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
      notificationTextView.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
      silentFromValueTextView.setTextColor(activity.getResources().getColor(R.color.night_settings_row_value));
      silentToValueTextView.setTextColor(activity.getResources().getColor(R.color.night_settings_row_value));
      helpTextView.setTextColor(activity.getResources().getColor(R.color.night_settings_row_help));
    }else{
      categoriesContainer.setBackgroundResource(R.drawable.settings_round_rect_orange);
      categoriesBorderBottomView.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
      silentPushBorderBottomView.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
      silentFromBorderBottomView.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
      notificationBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
      categoriesArrow.setImageResource(R.drawable.arrow);
      titleTextView.setTextColor(activity.getResources().getColor(R.color.settings_title));
      categoriesTitleTextView.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
      silentPushTextView.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
      silentFromTextView.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
      silentToTextView.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
      notificationTextView.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
      silentFromValueTextView.setTextColor(activity.getResources().getColor(R.color.settings_row_value));
      silentToValueTextView.setTextColor(activity.getResources().getColor(R.color.settings_row_value));
      helpTextView.setTextColor(activity.getResources().getColor(R.color.settings_row_help));
    }
  }

  @Override public void onClick(View view) {
    if(view == helpButton){
      showHideHelp();
    }else if(view == silentFromRow){
      // The picker opens at the stored start time. On confirm, the hour and minute are saved first
      // and then the label is rebuilt from preferences, in the same "HH:mm" format init uses.
      showTimePicker(PreferencesManager.getInstance(activity).getSilentModeHoursFrom(), PreferencesManager.getInstance(activity).getSilentModeMinuteFrom(), new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
          PreferencesManager.getInstance(activity).setSilentModeHoursFrom(hourOfDay);
          PreferencesManager.getInstance(activity).setSilentModeMinuteFrom(minute);
          // The label is built from the values read back from preferences, not from the callback
          // arguments, so it shows what was stored.
          String fromTime = String.format("%02d", PreferencesManager.getInstance(activity).getSilentModeHoursFrom()) + ":" + String.format("%02d", PreferencesManager.getInstance(activity).getSilentModeMinuteFrom());
          silentFromValueTextView.setText(fromTime);
        }
      });
    }else if(view == silentToRow){
      // Same flow as the start row, for the end of the silent period, with its own preference keys
      // and label.
      showTimePicker(PreferencesManager.getInstance(activity).getSilentModeHoursTo(), PreferencesManager.getInstance(activity).getSilentModeMinuteTo(), new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
          PreferencesManager.getInstance(activity).setSilentModeHoursTo(hourOfDay);
          PreferencesManager.getInstance(activity).setSilentModeMinuteTo(minute);
          String toTime = String.format("%02d", PreferencesManager.getInstance(activity).getSilentModeHoursTo()) + ":" + String.format("%02d", PreferencesManager.getInstance(activity).getSilentModeMinuteTo());
          silentToValueTextView.setText(toTime);
        }
      });
    }else if(view == categoriesRow){
      openCategoriesNotficiationSettings();
    }
  }

  @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Each switch maps to one preference. The master switch and the silent switch are stored
    // independently, and neither changes the other.
    if(buttonView == silentSwitch){
      PreferencesManager.getInstance(activity).setEnableSilentNotification(isChecked);
    }else if(buttonView == notificationSwitch){
      PreferencesManager.getInstance(activity).setEnableNotification(isChecked);
    }
  }

  /**
   * Shows/hides notifications help
   */
  private void showHideHelp(){
    // The help panel and the settings list are never shown together. Each tap on the help button
    // swaps them, using the help panel's current visibility as the state, so the first tap depends
    // on the visibility set in the layout.
    if(helpLayout.getVisibility() == View.VISIBLE){
      helpLayout.setVisibility(View.GONE);
      categoriesLayout.setVisibility(View.VISIBLE);
    }else{
      helpLayout.setVisibility(View.VISIBLE);
      categoriesLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Shows timepicker dialog to configure silent mode
   */
  private void showTimePicker(int mHour, int mMinute, TimePickerDialog.OnTimeSetListener listener){
    // The final true argument makes the picker use a 24-hour clock, which matches the "HH:mm"
    // labels. Hour and minute are passed in as the picker's starting time.
    TimePickerDialog mTimePicker = new TimePickerDialog(activity, R.style.App_DialogTheme, listener, mHour, mMinute, true);
    mTimePicker.show();
  }

  /**
   * Navigates to categories notifications list
   */
  private void openCategoriesNotficiationSettings(){
    // Replaces whatever is in settings_container with a new categories fragment and adds the
    // transaction to the back stack under this TAG. Pressing back restores this screen, and its
    // onResume then re-reads the preferences.
    activity.getFragmentManager().beginTransaction().addToBackStack(TAG).replace(R.id.settings_container, new SettingsNotificationsCategoriesFragment(), "SettingsNotificationsCategoriesFragment").commit();
  }

  /**
   * Control night or day mode
   */
  public void setNightOrDayMode() {
    // Public so the containing settings screen can re-theme this section right away when night
    // mode changes, without re-reading the switch or time values.
    initNightOrDiurnalMode();
  }
}
