/*
 * Android settings screen where the user picks which news categories may send push notifications.
 * It builds sixteen switch rows in code: a general "all" row and one row per category. The rows
 * mirror `categoriesAuthorized`, a working set of category ids stored as decimal strings, which is
 * read from `PreferencesManager` and edited as switches change. Choosing the validate menu item
 * sends one `GCMNotificationManager.updateCategory` call for each entry of
 * `PreferencesManager.LIST_CATEGORIES` and counts the callbacks. When the last one returns, the
 * toolbar is restored and the set is saved. `onAttach` must run before `onCreateView`, because
 * every later step reads resources and preferences through the stored activity.
 */
package com.norsaria.kulturegeek.settings.notifications.categories;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvezo.pushnotifications.PushNotifications;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.customviews.layout.SwitchRowLayout;
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.kulturegeek.model.Category;
import com.norsaria.kulturegeek.notification.GCMNotificationManager;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.settings.SettingsActivity;
import com.norsaria.kulturegeek.utils.Utils;

import java.util.Set;

public class SettingsNotificationsCategoriesFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    public static final String TAG = "SettingsNotificationsCategoriesFragment";

    /**
     * Host activity, stored in `onAttach`. It supplies resources, assets and the
     * `PreferencesManager` / `GCMNotificationManager` instances, and it is cast to
     * `SettingsActivity` to show and hide the toolbar progress indicator.
     */
    private Activity activity;
    private ImageButton helpButton;
    private TextView titleTextView;
    private TextView helpTextView;
    private RelativeLayout categoriesContainerLayout;
    private LinearLayout categoriesLayout;
    private LinearLayout helpLayout;
    /**
     * Validate action, assigned only in `onCreateOptionsMenu`, so it stays null until the options
     * menu has been built. It is hidden while a validation round runs and shown again when the
     * round ends.
     */
    private MenuItem toolbarValidateBtn;

    private Typeface fontLight;
    private Typeface fontRegular;

    /**
     * Working set of enabled category ids, each the `String.valueOf` of a `Category` constant. It
     * is loaded lazily in `initSwitchRows` only while null, so later redraws keep the user's
     * unsaved edits. It is written back to preferences only when a validation round completes.
     */
    private Set<String> categoriesAuthorized = null;
    /**
     * Number of `updateCategory` callbacks, successes and failures alike, received in the current
     * validation round. `validate` resets it to 0. `onCheckedChanged` uses the value 0 to mean no
     * round has run yet, and only then reveals the validate button itself.
     */
    private int nbUpdatedCategories = 0;
    /**
     * Set by any failure callback in the current round and read when the last callback arrives, so
     * one error popup covers the whole round. `validate` clears it before sending.
     */
    private boolean onUpdateFailed = false;

    /**
     * One row per category plus `switchRowGeneralLayout`, the "all categories" row. All sixteen
     * are created in `addSwitchRows`, and the HS row is the last one on screen.
     */
    private SwitchRowLayout switchRowInfoKultureGeekLayout;
    private SwitchRowLayout switchRowGeekLayout;
    private SwitchRowLayout switchRowHSLayout;
    private SwitchRowLayout switchRowHardwareLayout;
    private SwitchRowLayout switchRowTutorialsLayout;
    private SwitchRowLayout switchRowTestsLayout;
    private SwitchRowLayout switchRowSoftwareLayout;
    private SwitchRowLayout switchRowVideoGameLayout;
    private SwitchRowLayout switchRowMobileAppsLayout;
    private SwitchRowLayout switchRowMobilesLayout;
    private SwitchRowLayout switchRowInternetLayout;
    private SwitchRowLayout switchRowPromoLayout;
    private SwitchRowLayout switchRowScienceLayout;
    private SwitchRowLayout switchRowVideosLayout;
    private SwitchRowLayout switchRowOSLayout;
    private SwitchRowLayout switchRowGeneralLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the framework adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.settings_notifications_categories_fragment, container, false);

        // Both typefaces are loaded from app assets each time the view is created. The light face
        // is for the title and the regular face for the help text.
        fontLight = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue_ultra_light.ttf");
        fontRegular = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue.ttf");

        titleTextView = (TextView) view.findViewById(R.id.settings_notifications_categories_title);
        helpButton = (ImageButton) view.findViewById(R.id.settings_notifications_categories_help_btn);
        categoriesContainerLayout = (RelativeLayout) view.findViewById(R.id.settings_notifications_categories_container);
        categoriesLayout = (LinearLayout) view.findViewById(R.id.settings_notifications_categories);
        // Must come after `categoriesLayout` is found, because the rows are added into it. Must
        // come before `initSwitchRows`, which dereferences every row field.
        addSwitchRows();

        helpLayout = (LinearLayout) view.findViewById(R.id.settings_notifications_categories_help);
        helpTextView = (TextView) view.findViewById(R.id.settings_notifications_categories_help_text);

        titleTextView.setTypeface(fontLight);
        helpTextView.setTypeface(fontRegular);

        helpButton.setOnClickListener(this);

        // Loads the working set if needed and checks the matching switches, with listeners
        // detached while doing so, then attaches this fragment as the listener.
        initSwitchRows();

        // Without this the fragment's menu, and so the validate action, would never be inflated.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The validate item starts hidden. It only becomes visible once a switch changes or a
        // validation round finishes, so nothing is sent until the user edits something.
        inflater.inflate(R.menu.settings_notifications_categories, menu);
        toolbarValidateBtn = menu.findItem(R.id.action_settings_notifications_categories_validate);
        toolbarValidateBtn.setVisible(false);
        ((SettingsActivity) activity).hideToolbarProgress();
    }

    /**
     * Returns true only for the validate action, so any other item is reported as not handled
     * here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_settings_notifications_categories_validate:
                validate();
                result = true;
                break;
        }

        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        // The `Activity` overload of `onAttach` is used, and the reference is kept for the
        // fragment's lifetime.
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public void onResume() {
        // Theme colours are reapplied on every resume via `init`, so a night-mode change made
        // elsewhere is picked up when returning to this screen.
        super.onResume();

        init();
    }

    @Override
    public void onPause() {
        // No work of its own beyond the superclass call.
        super.onPause();
    }

    /**
     * Sends one update per known category. A category is excluded when its id is absent from the
     * working set. Completion is detected by counting callbacks up to `LIST_CATEGORIES.length`, so
     * the last callback, of either kind, shows the button again, hides progress and persists the
     * set. Example with three categories where the second fails: the counter goes 1, 2, 3 and the
     * flag is set at 2. At 3 one error popup appears, then the set is saved with the failed
     * category reverted.
     */
    private void validate() {
        // The button is hidden and progress shown for the whole round, which keeps a second round
        // from starting while callbacks are still pending.
        toolbarValidateBtn.setVisible(false);
        ((SettingsActivity) activity).showToolbarProgress();
        // Both counters are reset before any request is sent, so callbacks from this round start
        // counting at zero.
        nbUpdatedCategories = 0;
        onUpdateFailed = false;
        // Captured as final so the anonymous handlers below can compare the count against it.
        final int nbCategories = PreferencesManager.LIST_CATEGORIES.length;

        for(final String sCategory : PreferencesManager.LIST_CATEGORIES) {
            boolean exclude = true;
            // An id stays excluded unless the working set contains its exact string form.
            if(categoriesAuthorized.contains(sCategory)) {
                exclude = false;
            }
            // `Integer.parseInt` requires each `LIST_CATEGORIES` entry to be a decimal integer
            // string. A `NumberFormatException` would stop the loop before the remaining requests
            // are sent, and the round would never reach its count.
            GCMNotificationManager.getInstance(activity).updateCategory(Integer.parseInt(sCategory), exclude, new PushNotifications.CategoryUpdateHandler() {
                @Override
                public void onUpdated() {
                    nbUpdatedCategories++;
                    // Uses `>=` against the total so the callback that brings the count to the
                    // total runs the completion block.
                    if(nbUpdatedCategories >= nbCategories) {

                        // A failure earlier in the round is reported here, once, when the final
                        // callback happens to be a success.
                        if(onUpdateFailed) {
                            Utils.showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_ERROR, activity.getResources().getString(R.string.error_update_register_unregister_gcm), null);
                        }
                        // The toolbar calls sit in their own try/catch, so an
                        // `IllegalStateException` from them is only logged. The preference save
                        // below still runs.
                        try {
                            toolbarValidateBtn.setVisible(true);
                            ((SettingsActivity) activity).hideToolbarProgress();
                        }
                        catch(IllegalStateException e) {
                            e.printStackTrace();
                        }
                        // Persists the working set, including any reverts made by failure
                        // callbacks, only after every category has answered.
                        PreferencesManager.getInstance(activity).setCategoriesAuthorized(categoriesAuthorized);
                    }
                }

                @Override
                public void onUpdateFailed(String error) {
                    // Failures count toward the total too, so one error cannot leave the round
                    // waiting forever.
                    nbUpdatedCategories++;
                    onUpdateFailed = true;

                    /* Restore value from preferences */
                    synchronized (categoriesAuthorized) {
                        // Reverts only this category to its saved state. If the saved preferences
                        // contain it, it is re-added; otherwise it is removed. Example: the user
                        // turned a category on that was not saved, and its update failed, so it
                        // leaves the working set and its switch goes back off.
                        if (PreferencesManager.getInstance(activity).getCategoriesAuthorized().contains(sCategory)) {
                            categoriesAuthorized.add(sCategory);
                        } else {
                            categoriesAuthorized.remove(sCategory);
                        }
                        try {
                            // Redraws every switch from the reverted set. `initSwitchRows`
                            // detaches listeners first, so this redraw does not run
                            // `onCheckedChanged` or edit the set again.
                            initSwitchRows();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }

                    // The final callback was itself a failure, so the error popup is shown without
                    // checking the flag.
                    if(nbUpdatedCategories >= nbCategories) {
                        Utils.showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_ERROR, activity.getResources().getString(R.string.error_update_register_unregister_gcm), null);
                        try {
                            toolbarValidateBtn.setVisible(true);
                            ((SettingsActivity) activity).hideToolbarProgress();
                        }
                        catch(IllegalStateException e) {
                            e.printStackTrace();
                        }
                        // Saves the set the same way the success path does, so the stored state is
                        // identical whichever callback arrives last.
                        PreferencesManager.getInstance(activity).setCategoriesAuthorized(categoriesAuthorized);
                    }
                }
            });
        }
    }

    private void addSwitchRows() {
        // A single params object is shared by all rows: full width, height wrapping the row
        // content.
        LinearLayout.LayoutParams switchRowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each row is a `SwitchRowLayout`, which exposes the label, switch and bottom border views
        // that the other methods style and read.
        switchRowGeneralLayout = new SwitchRowLayout(activity);
        switchRowMobilesLayout = new SwitchRowLayout(activity);
        switchRowOSLayout = new SwitchRowLayout(activity);
        switchRowMobileAppsLayout = new SwitchRowLayout(activity);
        switchRowGeekLayout = new SwitchRowLayout(activity);
        switchRowInternetLayout = new SwitchRowLayout(activity);
        switchRowVideoGameLayout = new SwitchRowLayout(activity);
        switchRowSoftwareLayout = new SwitchRowLayout(activity);
        switchRowHardwareLayout = new SwitchRowLayout(activity);
        switchRowPromoLayout = new SwitchRowLayout(activity);
        switchRowScienceLayout = new SwitchRowLayout(activity);
        switchRowTestsLayout = new SwitchRowLayout(activity);
        switchRowTutorialsLayout = new SwitchRowLayout(activity);
        switchRowVideosLayout = new SwitchRowLayout(activity);
        switchRowInfoKultureGeekLayout = new SwitchRowLayout(activity);
        switchRowHSLayout = new SwitchRowLayout(activity);

        // The `addView` order fixes the on-screen order: general row first, HS row last.
        // `initSwitchRows` relies on HS being last when it hides that row's separator.
        categoriesLayout.addView(switchRowGeneralLayout, switchRowLayoutParams);
        categoriesLayout.addView(switchRowMobilesLayout, switchRowLayoutParams);
        categoriesLayout.addView(switchRowOSLayout, switchRowLayoutParams);
        categoriesLayout.addView(switchRowMobileAppsLayout, switchRowLayoutParams);
        categoriesLayout.addView(switchRowGeekLayout, switchRowLayoutParams);
        categoriesLayout.addView(switchRowInternetLayout, switchRowLayoutParams);
        categoriesLayout.addView(switchRowVideoGameLayout, switchRowLayoutParams);
        categoriesLayout.addView(switchRowSoftwareLayout, switchRowLayoutParams);
        categoriesLayout.addView(switchRowHardwareLayout, switchRowLayoutParams);
        categoriesLayout.addView(switchRowPromoLayout, switchRowLayoutParams);
        categoriesLayout.addView(switchRowScienceLayout, switchRowLayoutParams);
        categoriesLayout.addView(switchRowTestsLayout, switchRowLayoutParams);
        categoriesLayout.addView(switchRowTutorialsLayout, switchRowLayoutParams);
        categoriesLayout.addView(switchRowVideosLayout, switchRowLayoutParams);
        categoriesLayout.addView(switchRowInfoKultureGeekLayout, switchRowLayoutParams);
        categoriesLayout.addView(switchRowHSLayout, switchRowLayoutParams);

        // Labels come from string resources; only the text is set here, while colours are applied
        // later in `initNightOrDiurnalMode`.
        switchRowGeneralLayout.getTextView().setText(activity.getResources().getString(R.string.news_all));
        switchRowMobilesLayout.getTextView().setText(activity.getResources().getString(R.string.news_mobiles));
        switchRowOSLayout.getTextView().setText(activity.getResources().getString(R.string.news_os));
        switchRowMobileAppsLayout.getTextView().setText(activity.getResources().getString(R.string.news_mobile_apps));
        switchRowGeekLayout.getTextView().setText(activity.getResources().getString(R.string.news_geek));
        switchRowInternetLayout.getTextView().setText(activity.getResources().getString(R.string.news_internet));
        switchRowVideoGameLayout.getTextView().setText(activity.getResources().getString(R.string.news_video_game));
        switchRowSoftwareLayout.getTextView().setText(activity.getResources().getString(R.string.news_soft));
        switchRowHardwareLayout.getTextView().setText(activity.getResources().getString(R.string.news_hardware));
        switchRowPromoLayout.getTextView().setText(activity.getResources().getString(R.string.news_special_offers));
        switchRowScienceLayout.getTextView().setText(activity.getResources().getString(R.string.news_science));
        switchRowTestsLayout.getTextView().setText(activity.getResources().getString(R.string.news_tests));
        switchRowTutorialsLayout.getTextView().setText(activity.getResources().getString(R.string.news_tutorials));
        switchRowVideosLayout.getTextView().setText(activity.getResources().getString(R.string.news_videos));
        switchRowInfoKultureGeekLayout.getTextView().setText(activity.getResources().getString(R.string.news_info_kulture_geek));
        switchRowHSLayout.getTextView().setText(activity.getResources().getString(R.string.news_hs));
    }

    /**
     * Only theme colours are refreshed on resume. The switch states are set once in `onCreateView`
     * and in failure callbacks.
     */
    private void init() {
        initNightOrDiurnalMode();
    }

    /**
     * Sets every switch from the working set. Listeners are detached first because each
     * `setChecked` below would otherwise call `onCheckedChanged`, adding or removing ids and
     * revealing the validate button as if the user had acted.
     */
    private void initSwitchRows() {
        switchRowGeneralLayout.getSwitchView().setOnCheckedChangeListener(null);
        switchRowMobilesLayout.getSwitchView().setOnCheckedChangeListener(null);
        switchRowOSLayout.getSwitchView().setOnCheckedChangeListener(null);
        switchRowMobileAppsLayout.getSwitchView().setOnCheckedChangeListener(null);
        switchRowGeekLayout.getSwitchView().setOnCheckedChangeListener(null);
        switchRowInternetLayout.getSwitchView().setOnCheckedChangeListener(null);
        switchRowVideoGameLayout.getSwitchView().setOnCheckedChangeListener(null);
        switchRowSoftwareLayout.getSwitchView().setOnCheckedChangeListener(null);
        switchRowHardwareLayout.getSwitchView().setOnCheckedChangeListener(null);
        switchRowPromoLayout.getSwitchView().setOnCheckedChangeListener(null);
        switchRowScienceLayout.getSwitchView().setOnCheckedChangeListener(null);
        switchRowTestsLayout.getSwitchView().setOnCheckedChangeListener(null);
        switchRowTutorialsLayout.getSwitchView().setOnCheckedChangeListener(null);
        switchRowVideosLayout.getSwitchView().setOnCheckedChangeListener(null);
        switchRowInfoKultureGeekLayout.getSwitchView().setOnCheckedChangeListener(null);
        switchRowHSLayout.getSwitchView().setOnCheckedChangeListener(null);

        // Reads preferences only the first time. Afterwards the same set, with the user's edits,
        // is reused, which lets failure callbacks redraw from it.
        if(categoriesAuthorized == null) {
            categoriesAuthorized = PreferencesManager.getInstance(activity).getCategoriesAuthorized();
        }

        // All switches are cleared first, so a category removed from the set ends up unchecked
        // even though the loop below only turns switches on.
        switchRowGeneralLayout.getSwitchView().setChecked(false);
        switchRowMobilesLayout.getSwitchView().setChecked(false);
        switchRowOSLayout.getSwitchView().setChecked(false);
        switchRowMobileAppsLayout.getSwitchView().setChecked(false);
        switchRowGeekLayout.getSwitchView().setChecked(false);
        switchRowInternetLayout.getSwitchView().setChecked(false);
        switchRowVideoGameLayout.getSwitchView().setChecked(false);
        switchRowSoftwareLayout.getSwitchView().setChecked(false);
        switchRowHardwareLayout.getSwitchView().setChecked(false);
        switchRowPromoLayout.getSwitchView().setChecked(false);
        switchRowScienceLayout.getSwitchView().setChecked(false);
        switchRowTestsLayout.getSwitchView().setChecked(false);
        switchRowTutorialsLayout.getSwitchView().setChecked(false);
        switchRowVideosLayout.getSwitchView().setChecked(false);
        switchRowInfoKultureGeekLayout.getSwitchView().setChecked(false);
        switchRowHSLayout.getSwitchView().setChecked(false);

        // Each stored id is matched against the string form of a `Category` constant. An id
        // matching none of them is ignored, and no switch is checked for it.
        for(final String categoryAuthorized : categoriesAuthorized) {
            if(categoryAuthorized.equals(String.valueOf(Category.GEEK))) {
                switchRowGeekLayout.getSwitchView().setChecked(true);
            }
            else if(categoryAuthorized.equals(String.valueOf(Category.HARDWARE))) {
                switchRowHardwareLayout.getSwitchView().setChecked(true);
            }
            else if(categoryAuthorized.equals(String.valueOf(Category.HS))) {
                switchRowHSLayout.getSwitchView().setChecked(true);
            }
            else if(categoryAuthorized.equals(String.valueOf(Category.INTERNET))) {
                switchRowInternetLayout.getSwitchView().setChecked(true);
            }
            else if(categoryAuthorized.equals(String.valueOf(Category.KULTURE_GEEK))) {
                switchRowInfoKultureGeekLayout.getSwitchView().setChecked(true);
            }
            else if(categoryAuthorized.equals(String.valueOf(Category.MOBILE_APPS))) {
                switchRowMobileAppsLayout.getSwitchView().setChecked(true);
            }
            else if(categoryAuthorized.equals(String.valueOf(Category.MOBILES))) {
                switchRowMobilesLayout.getSwitchView().setChecked(true);
            }
            else if(categoryAuthorized.equals(String.valueOf(Category.OS))) {
                switchRowOSLayout.getSwitchView().setChecked(true);
            }
            else if(categoryAuthorized.equals(String.valueOf(Category.PROMOS))) {
                switchRowPromoLayout.getSwitchView().setChecked(true);
            }
            else if(categoryAuthorized.equals(String.valueOf(Category.SCIENCE))) {
                switchRowScienceLayout.getSwitchView().setChecked(true);
            }
            else if(categoryAuthorized.equals(String.valueOf(Category.SOFT))) {
                switchRowSoftwareLayout.getSwitchView().setChecked(true);
            }
            else if(categoryAuthorized.equals(String.valueOf(Category.TESTS))) {
                switchRowTestsLayout.getSwitchView().setChecked(true);
            }
            else if(categoryAuthorized.equals(String.valueOf(Category.TUTORIALS))) {
                switchRowTutorialsLayout.getSwitchView().setChecked(true);
            }
            else if(categoryAuthorized.equals(String.valueOf(Category.VIDEO_GAMES))) {
                switchRowVideoGameLayout.getSwitchView().setChecked(true);
            }
            else if(categoryAuthorized.equals(String.valueOf(Category.VIDEOS))) {
                switchRowVideosLayout.getSwitchView().setChecked(true);
            }
        }

        // HS is the last row, so its bottom separator is made transparent.
        // `initNightOrDiurnalMode` colours the separators of the other fifteen rows but not this
        // one, so it stays transparent in both themes.
        switchRowHSLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));

        // Runs while listeners are still detached, so setting the general switch here does not
        // trigger `checkAllSwitch`. It still writes the all-categories flag to preferences.
        updateSwitchAllCategories();

        // Listeners are reattached only after every state is set, so from here on, only user or
        // programmatic changes reach `onCheckedChanged`.
        switchRowGeneralLayout.getSwitchView().setOnCheckedChangeListener(this);
        switchRowMobilesLayout.getSwitchView().setOnCheckedChangeListener(this);
        switchRowOSLayout.getSwitchView().setOnCheckedChangeListener(this);
        switchRowMobileAppsLayout.getSwitchView().setOnCheckedChangeListener(this);
        switchRowGeekLayout.getSwitchView().setOnCheckedChangeListener(this);
        switchRowInternetLayout.getSwitchView().setOnCheckedChangeListener(this);
        switchRowVideoGameLayout.getSwitchView().setOnCheckedChangeListener(this);
        switchRowSoftwareLayout.getSwitchView().setOnCheckedChangeListener(this);
        switchRowHardwareLayout.getSwitchView().setOnCheckedChangeListener(this);
        switchRowPromoLayout.getSwitchView().setOnCheckedChangeListener(this);
        switchRowScienceLayout.getSwitchView().setOnCheckedChangeListener(this);
        switchRowTestsLayout.getSwitchView().setOnCheckedChangeListener(this);
        switchRowTutorialsLayout.getSwitchView().setOnCheckedChangeListener(this);
        switchRowVideosLayout.getSwitchView().setOnCheckedChangeListener(this);
        switchRowInfoKultureGeekLayout.getSwitchView().setOnCheckedChangeListener(this);
        switchRowHSLayout.getSwitchView().setOnCheckedChangeListener(this);
    }

    private void initNightOrDiurnalMode() {
        // Night mode swaps the container background and text and separator colours for night
        // variants. Both branches touch the same views, except that the HS separator is left
        // alone. It needs the views from `onCreateView`, which exist when it runs from `onResume`
        // or `setNightOrDayMode`.
        if(PreferencesManager.getInstance(activity).isNightMode()) {
            categoriesContainerLayout.setBackgroundResource(R.drawable.settings_round_rect_white);
            titleTextView.setTextColor(activity.getResources().getColor(R.color.night_settings_title));
            helpTextView.setTextColor(activity.getResources().getColor(R.color.night_settings_row_help));
            switchRowGeneralLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
            switchRowMobilesLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
            switchRowOSLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
            switchRowMobileAppsLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
            switchRowGeekLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
            switchRowInternetLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
            switchRowVideoGameLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
            switchRowSoftwareLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
            switchRowHardwareLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
            switchRowPromoLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
            switchRowScienceLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
            switchRowTestsLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
            switchRowTutorialsLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
            switchRowVideosLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
            switchRowInfoKultureGeekLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
            switchRowHSLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
            switchRowGeneralLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
            switchRowMobilesLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
            switchRowOSLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
            switchRowMobileAppsLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
            switchRowGeekLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
            switchRowInternetLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
            switchRowVideoGameLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
            switchRowSoftwareLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
            switchRowHardwareLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
            switchRowPromoLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
            switchRowScienceLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
            switchRowTestsLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
            switchRowTutorialsLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
            switchRowVideosLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
            switchRowInfoKultureGeekLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
        } else {
            // Day branch: the same views as the night branch, using the non-night colour resources
            // and the orange container background.
            categoriesContainerLayout.setBackgroundResource(R.drawable.settings_round_rect_orange);
            titleTextView.setTextColor(activity.getResources().getColor(R.color.settings_title));
            helpTextView.setTextColor(activity.getResources().getColor(R.color.settings_row_help));
            switchRowGeneralLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.settings_row_label));
            switchRowMobilesLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.settings_row_label));
            switchRowOSLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.settings_row_label));
            switchRowMobileAppsLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.settings_row_label));
            switchRowGeekLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.settings_row_label));
            switchRowInternetLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.settings_row_label));
            switchRowVideoGameLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.settings_row_label));
            switchRowSoftwareLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.settings_row_label));
            switchRowHardwareLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.settings_row_label));
            switchRowPromoLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.settings_row_label));
            switchRowScienceLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.settings_row_label));
            switchRowTestsLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.settings_row_label));
            switchRowTutorialsLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.settings_row_label));
            switchRowVideosLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.settings_row_label));
            switchRowInfoKultureGeekLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.settings_row_label));
            switchRowHSLayout.getTextView().setTextColor(activity.getResources().getColor(R.color.settings_row_label));
            switchRowGeneralLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
            switchRowMobilesLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
            switchRowOSLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
            switchRowMobileAppsLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
            switchRowGeekLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
            switchRowInternetLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
            switchRowVideoGameLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
            switchRowSoftwareLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
            switchRowHardwareLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
            switchRowPromoLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
            switchRowScienceLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
            switchRowTestsLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
            switchRowTutorialsLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
            switchRowVideosLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
            switchRowInfoKultureGeekLayout.getBorderBottomView().setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reveals the validate button on the first change before any round has run. After a round,
        // the completion handlers have already made it visible.
        if(nbUpdatedCategories == 0) {
            toolbarValidateBtn.setVisible(true);
        }

        // The general switch writes the all-categories flag, then calls `checkAllSwitch`. When the
        // flag is true, that checks every category switch, and each switch that changes re-enters
        // this method and adds its id. Turning the general switch off unchecks nothing.
        if (buttonView == switchRowGeneralLayout.getSwitchView()) {
            PreferencesManager.getInstance(activity).setAllCategoriesAuthorized(isChecked);
            checkAllSwitch();
        }
        else if(buttonView == switchRowMobilesLayout.getSwitchView()) {
            // The set ignores duplicate adds and removes of missing ids, so repeated events for
            // the same switch leave it consistent.
            if(isChecked) {
                categoriesAuthorized.add(String.valueOf(Category.MOBILES));
            }
            else {
                categoriesAuthorized.remove(String.valueOf(Category.MOBILES));
            }
        }
        else if(buttonView == switchRowOSLayout.getSwitchView()) {
            if(isChecked) {
                categoriesAuthorized.add(String.valueOf(Category.OS));
            }
            else {
                categoriesAuthorized.remove(String.valueOf(Category.OS));
            }
        }
        else if(buttonView == switchRowMobileAppsLayout.getSwitchView()) {
            if(isChecked) {
                categoriesAuthorized.add(String.valueOf(Category.MOBILE_APPS));
            }
            else {
                categoriesAuthorized.remove(String.valueOf(Category.MOBILE_APPS));
            }
        }
        else if(buttonView == switchRowGeekLayout.getSwitchView()) {
            if(isChecked) {
                categoriesAuthorized.add(String.valueOf(Category.GEEK));
            }
            else {
                categoriesAuthorized.remove(String.valueOf(Category.GEEK));
            }
        }
        else if(buttonView == switchRowInternetLayout.getSwitchView()) {
            if(isChecked) {
                categoriesAuthorized.add(String.valueOf(Category.INTERNET));
            }
            else {
                categoriesAuthorized.remove(String.valueOf(Category.INTERNET));
            }
        }
        else if(buttonView == switchRowVideoGameLayout.getSwitchView()) {
            if(isChecked) {
                categoriesAuthorized.add(String.valueOf(Category.VIDEO_GAMES));
            }
            else {
                categoriesAuthorized.remove(String.valueOf(Category.VIDEO_GAMES));
            }
        }
        else if(buttonView == switchRowSoftwareLayout.getSwitchView()) {
            if(isChecked) {
                categoriesAuthorized.add(String.valueOf(Category.SOFT));
            }
            else {
                categoriesAuthorized.remove(String.valueOf(Category.SOFT));
            }
        }
        else if(buttonView == switchRowHardwareLayout.getSwitchView()) {
            if(isChecked) {
                categoriesAuthorized.add(String.valueOf(Category.HARDWARE));
            }
            else {
                categoriesAuthorized.remove(String.valueOf(Category.HARDWARE));
            }
        }
        else if(buttonView == switchRowPromoLayout.getSwitchView()) {
            if(isChecked) {
                categoriesAuthorized.add(String.valueOf(Category.PROMOS));
            }
            else {
                categoriesAuthorized.remove(String.valueOf(Category.PROMOS));
            }
        }
        else if(buttonView == switchRowScienceLayout.getSwitchView()) {
            if(isChecked) {
                categoriesAuthorized.add(String.valueOf(Category.SCIENCE));
            }
            else {
                categoriesAuthorized.remove(String.valueOf(Category.SCIENCE));
            }
        }
        else if(buttonView == switchRowTestsLayout.getSwitchView()) {
            if(isChecked) {
                categoriesAuthorized.add(String.valueOf(Category.TESTS));
            }
            else {
                categoriesAuthorized.remove(String.valueOf(Category.TESTS));
            }
        }
        else if(buttonView == switchRowTutorialsLayout.getSwitchView()) {
            if(isChecked) {
                categoriesAuthorized.add(String.valueOf(Category.TUTORIALS));
            }
            else {
                categoriesAuthorized.remove(String.valueOf(Category.TUTORIALS));
            }
        }
        else if(buttonView == switchRowVideosLayout.getSwitchView()) {
            if(isChecked) {
                categoriesAuthorized.add(String.valueOf(Category.VIDEOS));
            }
            else {
                categoriesAuthorized.remove(String.valueOf(Category.VIDEOS));
            }
        }
        else if(buttonView == switchRowInfoKultureGeekLayout.getSwitchView()) {
            if(isChecked) {
                categoriesAuthorized.add(String.valueOf(Category.KULTURE_GEEK));
            }
            else {
                categoriesAuthorized.remove(String.valueOf(Category.KULTURE_GEEK));
            }
        }
        else if(buttonView == switchRowHSLayout.getSwitchView()) {
            if(isChecked) {
                categoriesAuthorized.add(String.valueOf(Category.HS));
            }
            else {
                categoriesAuthorized.remove(String.valueOf(Category.HS));
            }
        }

        // After any change the general switch is recomputed from the set size. For example,
        // switching the general row off while every category is still checked leaves the set full,
        // so it is set back on.
        updateSwitchAllCategories();
    }

    /**
     * Decides the general switch and the stored all-categories flag by comparing only the set's
     * size with `LIST_CATEGORIES.length`, not its contents. When listeners are attached, changing
     * the general switch here re-enters `onCheckedChanged`.
     */
    private void updateSwitchAllCategories() {
        if(categoriesAuthorized.size() == PreferencesManager.LIST_CATEGORIES.length) {
            switchRowGeneralLayout.getSwitchView().setChecked(true);
            PreferencesManager.getInstance(activity).setAllCategoriesAuthorized(true);
        }
        else {
            switchRowGeneralLayout.getSwitchView().setChecked(false);
            PreferencesManager.getInstance(activity).setAllCategoriesAuthorized(false);
        }
    }

    /**
     * Acts only when the stored flag is true, and only ever checks switches. The general switch is
     * not touched, since it is the one that triggered this call.
     */
    private void checkAllSwitch() {
        if(PreferencesManager.getInstance(activity).isAllCategoriesAuthorized()) {
            switchRowMobilesLayout.getSwitchView().setChecked(true);
            switchRowOSLayout.getSwitchView().setChecked(true);
            switchRowMobileAppsLayout.getSwitchView().setChecked(true);
            switchRowGeekLayout.getSwitchView().setChecked(true);
            switchRowInternetLayout.getSwitchView().setChecked(true);
            switchRowVideoGameLayout.getSwitchView().setChecked(true);
            switchRowSoftwareLayout.getSwitchView().setChecked(true);
            switchRowHardwareLayout.getSwitchView().setChecked(true);
            switchRowPromoLayout.getSwitchView().setChecked(true);
            switchRowScienceLayout.getSwitchView().setChecked(true);
            switchRowTestsLayout.getSwitchView().setChecked(true);
            switchRowTutorialsLayout.getSwitchView().setChecked(true);
            switchRowVideosLayout.getSwitchView().setChecked(true);
            switchRowInfoKultureGeekLayout.getSwitchView().setChecked(true);
            switchRowHSLayout.getSwitchView().setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the help button is registered with this click listener, so other views are ignored.
        if(view == helpButton) {
            showHideHelp();
        }
    }

    /**
     * Toggles between the help text and the category list. Exactly one of the two is visible after
     * each call, whatever the starting state.
     */
    private void showHideHelp() {
        if(helpLayout.getVisibility() == View.VISIBLE) {
            helpLayout.setVisibility(View.GONE);
            categoriesLayout.setVisibility(View.VISIBLE);
        }
        else {
            helpLayout.setVisibility(View.VISIBLE);
            categoriesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Public entry that reapplies the theme colours to the existing views without touching switch
     * states.
     */
    public void setNightOrDayMode() {
        initNightOrDiurnalMode();
    }

    @Override
    public void onDestroy() {
        // Hides the toolbar progress indicator, so one started by `validate` does not stay visible
        // after this fragment is destroyed with callbacks still pending.
        super.onDestroy();
        ((SettingsActivity) activity).hideToolbarProgress();
    }
}
