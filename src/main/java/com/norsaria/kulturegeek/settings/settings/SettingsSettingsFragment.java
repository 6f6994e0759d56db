/*
 * Builds the settings screen: it inflates the layout, caches each row view in a field, registers
 * itself as click and checked-change listener, then loads the stored values from
 * PreferencesManager into the switches and text fields. Each switch change is written straight
 * back to PreferencesManager, and the email and username fields are saved when they lose focus.
 * The stored night flag drives initNightOrDiurnalMode, which recolours the toolbar, rows, panels
 * and window background. It runs on every resume and whenever the night switch flips. Article and
 * favourite counts come from NewsProvider on a background AsyncTask, and the text size row swaps
 * in SettingsTextSizeFragment. Lifecycle order matters: onAttach stores the activity that
 * onCreateView and every later method read.
 */
package com.norsaria.kulturegeek.settings.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.cache.CacheInformation;
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.kulturegeek.data.providers.NewsProvider;
import com.norsaria.kulturegeek.notification.GCMNotificationManager;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.settings.settings.textsize.SettingsTextSizeFragment;
import com.norsaria.kulturegeek.utils.Utils;
import com.norsaria.utils.ScreenUtils;
import com.norsaria.utils.SoftwareUtils;

import java.util.Locale;

/**
 * Acts as the only click and checked-change listener for its own views, so onClick and
 * onCheckedChanged tell sources apart by comparing the view reference against the cached fields.
 */
public class SettingsSettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Also used as the back stack entry name when the text size screen is opened.
	 */
	public final static String TAG = "SettingsSettingsFragment";

	/**
	 * Host activity captured in onAttach; resources, preferences, the content resolver and the
	 * fragment manager are all reached through it, so it has to be set before onCreateView runs.
	 */
	private Activity activity;
	/**
	 * Loaded from an asset file each time the view is created; this light face is applied only to
	 * the four section titles.
	 */
	private Typeface fontLight;
	/**
	 * Regular face used for row labels, value fields and help texts.
	 */
	private Typeface fontRegular;

	/**
	 * Looked up in the activity's layout rather than the fragment's view, so the host activity
	 * must contain a view with this id.
	 */
	private Toolbar toolbar;
	/**
	 * Rounded panels whose background drawable is switched between the white and orange variants
	 * by initNightOrDiurnalMode.
	 */
	private LinearLayout userInfoContainer;
	private RelativeLayout mainSettingsContainer;
	private RelativeLayout refreshDataSettingsContainer;
	private RelativeLayout cacheManagerSettingsContainer;
	private RelativeLayout appInfoSettingsContainer;
	/**
	 * Row holding the auto night mode switch; init hides it for users who are not premium.
	 */
	private LinearLayout autoNightModeContainer;
	
	/**
	 * Section titles, tinted with the title colour of the current theme.
	 */
	private TextView generalSettingsTitle;
	private TextView refreshDataTitle;
	private TextView cacheManagerTitle;
	private TextView appInformationTitle;
	
	/**
	 * Row labels, all recoloured together with the row label colour of the current theme.
	 */
	private TextView emailLabel;
	private TextView pseudoLabel;
	private TextView enableRotationLabel;
	private TextView thumbnailNewsLabel;
	private TextView nightModeLabel;
	private TextView autoNightModeLabel;
	private TextView textSizeLabel;
	private TextView refreshDataLabel;
	private TextView countArticleLabel;
	private TextView autoCleanArticleLabel;
	private TextView appVersionLabel;
	private TextView osVersionLabel;
	private TextView deviceLabel;
	private TextView pushTokenLabel;
	
	/**
	 * Separator lines under rows; their background takes the separator colour of the current
	 * theme.
	 */
	private View emailBorderBottomView;
	private View enableRotationBorderBottomView;
	private View thumnailnewsBorderBottom;
	private View nightModeBorderBottom;
	private View autoNightModeBorderBottom;
	private View countArticlesBorderBottom;
	private View appVersionBorderBottom;
	private View osVersionBorderBottom;
	private View pushTokenBorderBottom;
	
	/**
	 * Help texts, filled from HTML string resources in onCreateView.
	 */
	private TextView mainSettingsHelpTextView;
	private TextView refreshDataSettingsHelpTextView;
	private TextView cacheManagerSettingsHelpTextView;
	private TextView appInfoSettingsHelpTextView;
	
	/**
	 * Each help button toggles its section between the help panel and the settings panel.
	 */
	private ImageButton mainSettingsHelpButton;
	private ImageButton refreshDataSettingsHelpButton;
	private ImageButton cacheManagerSettingsHelpButton;
	private ImageButton appInfoSettingsHelpButton;
	
	/**
	 * Settings panels, set to GONE while the matching help panel is shown.
	 */
	private LinearLayout mainSettingsLayout;
	private LinearLayout refreshDataSettingsLayout;
	private LinearLayout cacheManagerSettingsLayout;
	private LinearLayout appInfoSettingsLayout;
	
	/**
	 * Help panels; after a toggle exactly one of each help/settings pair is VISIBLE and the other
	 * GONE.
	 */
	private LinearLayout mainSettingsHelpLayout;
	private LinearLayout refreshDataSettingsHelpLayout;
	private LinearLayout cacheManagerSettingsHelpLayout;
	private LinearLayout appInfoSettingsHelpLayout;
	
	/**
	 * Saved through focus listeners that onResume installs, not on each keystroke.
	 */
	private EditText emailEditText;
	private EditText usernameEditText;
	
	/**
	 * Each switch mirrors one boolean preference; onCheckedChanged writes every change back.
	 */
	private SwitchCompat enableRotateSwitch;
	private SwitchCompat thumbnailArticlesSwitch;
	private SwitchCompat nightModeSwitch;
	private SwitchCompat autoNightModeSwitch;
	private SwitchCompat refreshAfterResumeSwitch;
	private SwitchCompat autoCleanSwitch;
	
	/**
	 * Shows the article and favourite counts once the background task finishes; until then it
	 * keeps the layout's text.
	 */
	private TextView nbArticlesTextView;
	private TextView appVersionTextView;
	private TextView osVersionTextView;
	private TextView deviceTextView;
	/**
	 * Shows the token returned by GCMNotificationManager, set once in init.
	 */
	private TextView pushTokenTextView;
	
    /**
     * Tapping this row opens the text size screen; the arrow beside it switches between the
     * arrow_white and arrow drawables with the theme.
     */
    private LinearLayout textSizeRow;
    private ImageView textSizeArrowImageView;
    
	/**
	 * Inflates without attaching to the container, since the framework adds the returned view,
	 * then fills every field, registers the listeners and calls init to load stored state. It
	 * reads activity, so it relies on onAttach having run first, which the fragment lifecycle
	 * ensures.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_settings_fragment, container, false);
		
		// Font 
		fontLight = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue_ultra_light.ttf");
		fontRegular = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue.ttf");
		
		// Toolbar
		toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		
		// Titles
		generalSettingsTitle = (TextView) view.findViewById(R.id.settings_settings_general_settings_title);
		refreshDataTitle = (TextView) view.findViewById(R.id.settings_settings_refresh_data_title);
		cacheManagerTitle = (TextView) view.findViewById(R.id.settings_settings_cache_manager_title);
		appInformationTitle = (TextView) view.findViewById(R.id.settings_settings_app_information_title);
		
		// Only the titles get the light face; labels, values and help texts below get the regular
		// one.
		generalSettingsTitle.setTypeface(fontLight, Typeface.NORMAL);
		refreshDataTitle.setTypeface(fontLight, Typeface.NORMAL);
		cacheManagerTitle.setTypeface(fontLight, Typeface.NORMAL);
		appInformationTitle.setTypeface(fontLight, Typeface.NORMAL);
		
		// Labels
		emailLabel = (TextView) view.findViewById(R.id.settings_settings_email_label);
		pseudoLabel = (TextView) view.findViewById(R.id.settings_settings_pseudo_label);
		enableRotationLabel = (TextView) view.findViewById(R.id.settings_settings_enable_rotation_label);
		thumbnailNewsLabel = (TextView) view.findViewById(R.id.settings_settings_thumbnail_news_label);
		nightModeLabel = (TextView) view.findViewById(R.id.settings_settings_night_mode_label);
		autoNightModeLabel = (TextView) view.findViewById(R.id.settings_settings_auto_night_mode_label);
		textSizeLabel = (TextView) view.findViewById(R.id.settings_settings_text_size_label);
		refreshDataLabel = (TextView) view.findViewById(R.id.settings_settings_refresh_data_label);
		countArticleLabel = (TextView) view.findViewById(R.id.settings_settings_count_articles_label);
		autoCleanArticleLabel = (TextView) view.findViewById(R.id.settings_settings_auto_clean_label);
		appVersionLabel = (TextView) view.findViewById(R.id.settings_settings_app_version_label);
		osVersionLabel = (TextView) view.findViewById(R.id.settings_settings_os_version_label);
		deviceLabel = (TextView) view.findViewById(R.id.settings_settings_device_label);
		// The label views are found again just below only to set their typeface, along with the
		// email, pseudo, article count and push token value views.
		pushTokenLabel = (TextView) view.findViewById(R.id.settings_settings_push_token_label);
		
		((TextView) view.findViewById(R.id.settings_settings_email_label)).setTypeface(fontRegular, Typeface.NORMAL);
		((TextView) view.findViewById(R.id.settings_settings_email_value)).setTypeface(fontRegular, Typeface.NORMAL);
		((TextView) view.findViewById(R.id.settings_settings_pseudo_label)).setTypeface(fontRegular, Typeface.NORMAL);
		((TextView) view.findViewById(R.id.settings_settings_pseudo_value)).setTypeface(fontRegular, Typeface.NORMAL);
		((TextView) view.findViewById(R.id.settings_settings_enable_rotation_label)).setTypeface(fontRegular, Typeface.NORMAL);
		((TextView) view.findViewById(R.id.settings_settings_thumbnail_news_label)).setTypeface(fontRegular, Typeface.NORMAL);
		((TextView) view.findViewById(R.id.settings_settings_night_mode_label)).setTypeface(fontRegular, Typeface.NORMAL);
		((TextView) view.findViewById(R.id.settings_settings_text_size_label)).setTypeface(fontRegular, Typeface.NORMAL);
		((TextView) view.findViewById(R.id.settings_settings_refresh_data_label)).setTypeface(fontRegular, Typeface.NORMAL);
		((TextView) view.findViewById(R.id.settings_settings_count_articles_label)).setTypeface(fontRegular, Typeface.NORMAL);
		((TextView) view.findViewById(R.id.settings_settings_count_articles_value)).setTypeface(fontRegular, Typeface.NORMAL);
		((TextView) view.findViewById(R.id.settings_settings_auto_clean_label)).setTypeface(fontRegular, Typeface.NORMAL);
		((TextView) view.findViewById(R.id.settings_settings_app_version_label)).setTypeface(fontRegular, Typeface.NORMAL);
		((TextView) view.findViewById(R.id.settings_settings_os_version_label)).setTypeface(fontRegular, Typeface.NORMAL);
		((TextView) view.findViewById(R.id.settings_settings_device_label)).setTypeface(fontRegular, Typeface.NORMAL);
		((TextView) view.findViewById(R.id.settings_settings_push_token_label)).setTypeface(fontRegular, Typeface.NORMAL);
		((TextView) view.findViewById(R.id.settings_settings_push_token_value)).setTypeface(fontRegular, Typeface.NORMAL);
		
		// Help buttons
		mainSettingsHelpButton = (ImageButton) view.findViewById(R.id.settings_settings_general_settings_help_btn);
		refreshDataSettingsHelpButton = (ImageButton) view.findViewById(R.id.settings_settings_refresh_data_help_btn);
		cacheManagerSettingsHelpButton = (ImageButton) view.findViewById(R.id.settings_settings_cache_manager_help_btn);
		appInfoSettingsHelpButton = (ImageButton) view.findViewById(R.id.settings_settings_app_information_help_btn);
		
		// Containers
		userInfoContainer = (LinearLayout) view.findViewById(R.id.settings_settings_user_info_container);
		mainSettingsContainer = (RelativeLayout) view.findViewById(R.id.settings_settings_general_settings_container);
		refreshDataSettingsContainer = (RelativeLayout) view.findViewById(R.id.settings_settings_refresh_data_container);
		cacheManagerSettingsContainer = (RelativeLayout) view.findViewById(R.id.settings_settings_cache_manager_container);
		appInfoSettingsContainer = (RelativeLayout) view.findViewById(R.id.settings_settings_app_information_container);
		autoNightModeContainer = (LinearLayout) view.findViewById(R.id.settings_settings_auto_night_mode_container);
		
		mainSettingsLayout = (LinearLayout) view.findViewById(R.id.settings_settings_general_settings);
		refreshDataSettingsLayout = (LinearLayout) view.findViewById(R.id.settings_settings_refresh_data);
		cacheManagerSettingsLayout = (LinearLayout) view.findViewById(R.id.settings_settings_cache_manager);
		appInfoSettingsLayout = (LinearLayout) view.findViewById(R.id.settings_settings_app_information);
		
		mainSettingsHelpLayout = (LinearLayout) view.findViewById(R.id.settings_settings_general_settings_help);
		refreshDataSettingsHelpLayout = (LinearLayout) view.findViewById(R.id.settings_settings_refresh_data_help);
		cacheManagerSettingsHelpLayout = (LinearLayout) view.findViewById(R.id.settings_settings_cache_manager_help);
		appInfoSettingsHelpLayout = (LinearLayout) view.findViewById(R.id.settings_settings_app_information_help);
		
		// Border Bottom
		emailBorderBottomView = (View) view.findViewById(R.id.settings_settings_email_border_bottom);
		enableRotationBorderBottomView = (View) view.findViewById(R.id.settings_settings_enable_rotation_border_bottom);
		thumnailnewsBorderBottom = (View) view.findViewById(R.id.settings_settings_thumbnail_news_border_bottom);
		nightModeBorderBottom = (View) view.findViewById(R.id.settings_settings_night_mode_border_bottom);
		autoNightModeBorderBottom = (View) view.findViewById(R.id.settings_settings_auto_night_mode_border_bottom);
		countArticlesBorderBottom = (View) view.findViewById(R.id.settings_settings_count_articles_border_bottom);
		appVersionBorderBottom = (View) view.findViewById(R.id.settings_settings_app_version_border_bottom);
		osVersionBorderBottom = (View) view.findViewById(R.id.settings_settings_os_version_border_bottom);
		pushTokenBorderBottom = (View) view.findViewById(R.id.settings_settings_push_token_border_bottom);
		
		// Articles counter
		nbArticlesTextView = (TextView) view.findViewById(R.id.settings_settings_count_articles_value);
		
		// Text size
        textSizeRow = (LinearLayout) view.findViewById(R.id.settings_settings_text_size_row);
        
		// Texts
		mainSettingsHelpTextView = (TextView) view.findViewById(R.id.settings_settings_general_settings_help_text);
		refreshDataSettingsHelpTextView = (TextView) view.findViewById(R.id.settings_settings_refresh_data_help_text);
		cacheManagerSettingsHelpTextView = (TextView) view.findViewById(R.id.settings_settings_cache_manager_help_text);
		appInfoSettingsHelpTextView = (TextView) view.findViewById(R.id.settings_settings_app_information_help_text);
		
		mainSettingsHelpTextView.setTypeface(fontRegular, Typeface.NORMAL);
		refreshDataSettingsHelpTextView.setTypeface(fontRegular, Typeface.NORMAL);
		cacheManagerSettingsHelpTextView.setTypeface(fontRegular, Typeface.NORMAL);
		appInfoSettingsHelpTextView.setTypeface(fontRegular, Typeface.NORMAL);
		
		// The strings are parsed as HTML so markup inside the resources renders as styled text;
		// the general section uses its premium help string.
		mainSettingsHelpTextView.setText(Html.fromHtml(activity.getResources().getString(R.string.settings_general_settings_premium_help)));
		refreshDataSettingsHelpTextView.setText(Html.fromHtml(activity.getResources().getString(R.string.settings_refresh_data_help)));
		cacheManagerSettingsHelpTextView.setText(Html.fromHtml(activity.getResources().getString(R.string.settings_cache_manager_help)));
		appInfoSettingsHelpTextView.setText(Html.fromHtml(activity.getResources().getString(R.string.settings_app_information_help)));
		
		// Edit Text
		emailEditText = (EditText) view.findViewById(R.id.settings_settings_email_value);
		usernameEditText = (EditText) view.findViewById(R.id.settings_settings_pseudo_value);
		
		// Switch
		enableRotateSwitch = (SwitchCompat)	view.findViewById(R.id.settings_settings_enable_rotation_switch);
		thumbnailArticlesSwitch = (SwitchCompat) view.findViewById(R.id.settings_settings_thumbnail_news_switch);
		nightModeSwitch = (SwitchCompat) view.findViewById(R.id.settings_settings_night_mode_switch);
		autoNightModeSwitch = (SwitchCompat) view.findViewById(R.id.settings_settings_auto_night_mode_switch);
		refreshAfterResumeSwitch = (SwitchCompat) view.findViewById(R.id.settings_settings_refresh_data_switch);
		autoCleanSwitch = (SwitchCompat) view.findViewById(R.id.settings_settings_auto_clean_switch);
		
		// Info
		appVersionTextView = (TextView) view.findViewById(R.id.settings_settings_app_version_value);
		osVersionTextView = (TextView) view.findViewById(R.id.settings_settings_os_version_value);
		deviceTextView = (TextView) view.findViewById(R.id.settings_settings_device_value);
		pushTokenTextView = (TextView) view.findViewById(R.id.settings_settings_push_token_value);
		
		textSizeArrowImageView = (ImageView) view.findViewById(R.id.settings_settings_text_size_arrow);
		
		// OnClick Listeners
		textSizeRow.setOnClickListener(this);
		// Only these five views route to onClick; any other view reaching it falls through every
		// branch and does nothing.
		mainSettingsHelpButton.setOnClickListener(this);
		refreshDataSettingsHelpButton.setOnClickListener(this);
		cacheManagerSettingsHelpButton.setOnClickListener(this);
		appInfoSettingsHelpButton.setOnClickListener(this);
		
		// OnCheckedChange Listeners
		enableRotateSwitch.setOnCheckedChangeListener(this);
		// Listeners are registered before init restores the stored values, which affects what init
		// triggers.
		thumbnailArticlesSwitch.setOnCheckedChangeListener(this);
		nightModeSwitch.setOnCheckedChangeListener(this);
		autoNightModeSwitch.setOnCheckedChangeListener(this);
		refreshAfterResumeSwitch.setOnCheckedChangeListener(this);
		autoCleanSwitch.setOnCheckedChangeListener(this);
		
		// Because the listeners are already set, each restored switch that differs from its layout
		// default fires onCheckedChanged and writes the same value back. For the rotation switch
		// this also applies the orientation at once; for the night switch it recolours the screen.
		init();
		
		return view;
	}
	
	/**
	 * The framework calls this before onCreateView, so the activity reference is ready for view
	 * setup. This is the Activity overload of onAttach.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	/**
	 * Reapplies the theme each time the fragment comes back, which picks up a night flag changed
	 * elsewhere, and reinstalls the focus listeners. setOnFocusChangeListener replaces any
	 * previous listener, so repeated resumes do not stack them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		initNightOrDiurnalMode();
		initEditTextEvents();
	}
	
	/**
	 * Hides the soft keyboard so it does not stay open over whatever screen follows.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		// Hide keyboard
        SoftwareUtils.hideKeyboard(activity);
	}
	
	/**
	 * Dispatches by reference equality against the cached views: the four help buttons toggle
	 * their section, and the text size row opens the text size screen.
	 */
	@Override
	public void onClick(View v) {
		if(v == mainSettingsHelpButton) {
			showHideMainSettingsHelp();
			
		} else if(v == refreshDataSettingsHelpButton) {
			showHideRefreshDataHelp();
		
		} else if(v == cacheManagerSettingsHelpButton) {
			showHideCacheManagerHelp();
			
		} else if(v == appInfoSettingsHelpButton) {
			showHideAppInformationHelp();
		} else if(v == textSizeRow) {
			showTextSizeSettings();
		}
	}
	
	/**
	 * Fills every value once per view creation: the premium gate, device info, switch states,
	 * saved email and username, push token, and finally the article count task. It runs after the
	 * listeners are set, so switch restores can echo back into preferences.
	 */
	private void init() {		
		// For a user who is not premium, the auto night mode preference is cleared before the
		// switch is read below, so the hidden switch shows the cleared value.
		if(!CacheInformation.getInstance(activity).isPremium()) {
			PreferencesManager.getInstance(activity).setAutoNightMode(false);
			autoNightModeContainer.setVisibility(View.GONE);
		}
		
		// Info
		appVersionTextView.setText(SoftwareUtils.getSoftwareVersion(activity));
		// Prefixes the platform release string, e.g. a release of 5.1 displays as Android 5.1.
		osVersionTextView.setText("Android " + android.os.Build.VERSION.RELEASE);
		
		// Format manufacturer name
		String manufacturer = Build.MANUFACTURER;
		// Skips an empty manufacturer, where substring(0,1) would throw. Otherwise only the first
		// character is upper-cased with the default locale: xyz becomes Xyz, and the rest keeps
		// its case.
		if(manufacturer.length() > 0) {
			manufacturer = manufacturer.substring(0,1).toUpperCase(Locale.getDefault()) + manufacturer.substring(1).toString();
		}
		
		// Device is shown as the formatted manufacturer, a space, then the model.
		deviceTextView.setText(manufacturer +" "+android.os.Build.MODEL);
		
		// Switch
		enableRotateSwitch.setChecked(PreferencesManager.getInstance(activity).isEnableRotation());
		// setChecked notifies onCheckedChanged only when the state actually changes, so a value
		// equal to the layout default is silent and any other is written back to
		// PreferencesManager.
		thumbnailArticlesSwitch.setChecked(PreferencesManager.getInstance(activity).isThumbnailNews());
		nightModeSwitch.setChecked(PreferencesManager.getInstance(activity).isNightMode());
		autoNightModeSwitch.setChecked(PreferencesManager.getInstance(activity).isAutoNightMode());
		refreshAfterResumeSwitch.setChecked(PreferencesManager.getInstance(activity).isRefreshAfterResume());
		autoCleanSwitch.setChecked(PreferencesManager.getInstance(activity).isAutoClean());
		
		// EditText
		emailEditText.setText(PreferencesManager.getInstance(activity).getEmail());
		// Shown as stored; edits reach PreferencesManager only through saveEnteredEmail and
		// saveEnteredUsername when a field loses focus.
		usernameEditText.setText(PreferencesManager.getInstance(activity).getUsername());
		
		// Push Token
		pushTokenTextView.setText(GCMNotificationManager.getInstance(activity).getToken());
		
		// Articles Stats
		loadArticlesStats();
	}
	
	 /**
	  * Applies one of two full palettes chosen by the stored night flag, covering toolbar, titles,
	  * labels, help texts, values, hints, panels, separators, the text size arrow and the
	  * activity's content background. Both branches set the same views, so a view added to one
	  * branch must also be added to the other, or it keeps the previous theme's colour. It
	  * dereferences the cached views, so it needs onCreateView to have run.
	  */
	 private void initNightOrDiurnalMode() {
    	if(PreferencesManager.getInstance(activity).isNightMode()) {
    		// Syncing the switch can fire onCheckedChanged, which stores the flag and calls this
    		// method again; on that nested call setChecked finds the state unchanged and does not
    		// notify, so the recursion stops after one level.
    		nightModeSwitch.setChecked(true);
        	// The toolbar belongs to the activity, so this colour is applied outside the
        	// fragment's own view.
        	toolbar.setBackgroundColor(getResources().getColor(R.color.night_action_bar_bg));
        	
        	generalSettingsTitle.setTextColor(activity.getResources().getColor(R.color.night_settings_title));
    		refreshDataTitle.setTextColor(activity.getResources().getColor(R.color.night_settings_title));
    		cacheManagerTitle.setTextColor(activity.getResources().getColor(R.color.night_settings_title));
    		appInformationTitle.setTextColor(activity.getResources().getColor(R.color.night_settings_title));
    		
    		emailLabel.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
    		pseudoLabel.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
			enableRotationLabel.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
			thumbnailNewsLabel.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
			nightModeLabel.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
			autoNightModeLabel.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
			textSizeLabel.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
			refreshDataLabel.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
			countArticleLabel.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
			autoCleanArticleLabel.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
			appVersionLabel.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
			osVersionLabel.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
			deviceLabel.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
			pushTokenLabel.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));            
    		
    		mainSettingsHelpTextView.setTextColor(activity.getResources().getColor(R.color.night_settings_row_help));
    		refreshDataSettingsHelpTextView.setTextColor(activity.getResources().getColor(R.color.night_settings_row_help));
    		cacheManagerSettingsHelpTextView.setTextColor(activity.getResources().getColor(R.color.night_settings_row_help));
    		appInfoSettingsHelpTextView.setTextColor(activity.getResources().getColor(R.color.night_settings_row_help));
    		
    		nbArticlesTextView.setTextColor(activity.getResources().getColor(R.color.night_settings_row_value));
    		appVersionTextView.setTextColor(activity.getResources().getColor(R.color.night_settings_row_value));
    		osVersionTextView.setTextColor(activity.getResources().getColor(R.color.night_settings_row_value));
    		deviceTextView.setTextColor(activity.getResources().getColor(R.color.night_settings_row_value));
    		emailEditText.setTextColor(activity.getResources().getColor(R.color.night_settings_row_value));
    		usernameEditText.setTextColor(activity.getResources().getColor(R.color.night_settings_row_value));
    		emailEditText.setHintTextColor(activity.getResources().getColor(R.color.night_settings_row_value_hint));
    		usernameEditText.setHintTextColor(activity.getResources().getColor(R.color.night_settings_row_value_hint));
    		pushTokenTextView.setTextColor(activity.getResources().getColor(R.color.night_settings_row_value));
    		
    		// Night mode puts the white rounded drawable on the panels; day mode uses the orange
    		// one.
    		userInfoContainer.setBackgroundResource(R.drawable.settings_round_rect_white);
    		mainSettingsContainer.setBackgroundResource(R.drawable.settings_round_rect_white);
    		refreshDataSettingsContainer.setBackgroundResource(R.drawable.settings_round_rect_white);
    		cacheManagerSettingsContainer.setBackgroundResource(R.drawable.settings_round_rect_white);
    		appInfoSettingsContainer.setBackgroundResource(R.drawable.settings_round_rect_white);
    		emailBorderBottomView.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
			enableRotationBorderBottomView.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
			thumnailnewsBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
			nightModeBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
			autoNightModeBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
			countArticlesBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
			appVersionBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
			osVersionBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
			pushTokenBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));

			// Swaps the arrow on the text size row to the drawable matching the dark background.
			textSizeArrowImageView.setImageResource(R.drawable.arrow_white);
    		
			// Colours the activity's content root rather than the fragment view, so the whole
			// screen behind the panels follows the theme.
			activity.getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundColor(getResources().getColor(R.color.night_default_screen_bg));
		} else {
			// Day branch: the same views as the night branch, set from the non-night colour
			// resources.
			nightModeSwitch.setChecked(false);
			toolbar.setBackgroundColor(getResources().getColor(R.color.action_bar_bg));
			
			generalSettingsTitle.setTextColor(activity.getResources().getColor(R.color.settings_title));
    		refreshDataTitle.setTextColor(activity.getResources().getColor(R.color.settings_title));
    		cacheManagerTitle.setTextColor(activity.getResources().getColor(R.color.settings_title));
    		appInformationTitle.setTextColor(activity.getResources().getColor(R.color.settings_title));
    		
    		emailLabel.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
    		pseudoLabel.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
			enableRotationLabel.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
			thumbnailNewsLabel.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
			nightModeLabel.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
			autoNightModeLabel.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
			textSizeLabel.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
			refreshDataLabel.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
			countArticleLabel.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
			autoCleanArticleLabel.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
			appVersionLabel.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
			osVersionLabel.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
			deviceLabel.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
			pushTokenLabel.setTextColor(activity.getResources().getColor(R.color.settings_row_label));            
    		
    		mainSettingsHelpTextView.setTextColor(activity.getResources().getColor(R.color.settings_row_help));
    		refreshDataSettingsHelpTextView.setTextColor(activity.getResources().getColor(R.color.settings_row_help));
    		cacheManagerSettingsHelpTextView.setTextColor(activity.getResources().getColor(R.color.settings_row_help));
    		appInfoSettingsHelpTextView.setTextColor(activity.getResources().getColor(R.color.settings_row_help));
    		
    		nbArticlesTextView.setTextColor(activity.getResources().getColor(R.color.settings_row_value));
    		appVersionTextView.setTextColor(activity.getResources().getColor(R.color.settings_row_value));
    		osVersionTextView.setTextColor(activity.getResources().getColor(R.color.settings_row_value));
    		deviceTextView.setTextColor(activity.getResources().getColor(R.color.settings_row_value));
    		emailEditText.setTextColor(activity.getResources().getColor(R.color.settings_row_value));
    		usernameEditText.setTextColor(activity.getResources().getColor(R.color.settings_row_value));
    		emailEditText.setHintTextColor(activity.getResources().getColor(R.color.settings_row_value_hint));
    		usernameEditText.setHintTextColor(activity.getResources().getColor(R.color.settings_row_value_hint));
    		pushTokenTextView.setTextColor(activity.getResources().getColor(R.color.settings_row_value));
    		
    		userInfoContainer.setBackgroundResource(R.drawable.settings_round_rect_orange);
    		mainSettingsContainer.setBackgroundResource(R.drawable.settings_round_rect_orange);
    		refreshDataSettingsContainer.setBackgroundResource(R.drawable.settings_round_rect_orange);
    		cacheManagerSettingsContainer.setBackgroundResource(R.drawable.settings_round_rect_orange);
    		appInfoSettingsContainer.setBackgroundResource(R.drawable.settings_round_rect_orange);
    		
    		emailBorderBottomView.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
			enableRotationBorderBottomView.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
			thumnailnewsBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
			nightModeBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
			autoNightModeBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
			countArticlesBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
			appVersionBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
			osVersionBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
			pushTokenBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));

			// Day counterpart of the arrow swap above.
			textSizeArrowImageView.setImageResource(R.drawable.arrow);
    		
			activity.getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundColor(getResources().getColor(R.color.default_screen_bg));
		}
    }
	
	/**
	 * Installs listeners that save a field when it loses focus; gaining focus does nothing. Called
	 * from onResume, so it runs only after the view exists.
	 */
	private void initEditTextEvents() {
		emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					// true asks for a warning popup if the address is rejected.
					saveEnteredEmail(true);
				}
			}
		});
		
		usernameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					// The flag passed here has no effect on the username path.
					saveEnteredUsername(true);
				}
			}
		});
	}
	
	/**
	 * Three outcomes: empty text clears the stored email, a value that fully matches
	 * Patterns.EMAIL_ADDRESS is stored, and any other value is rejected and the field reset to the
	 * stored email, so the field never keeps an unsaved value. The text is not trimmed, so a field
	 * of only spaces counts as non-empty and is rejected like any other invalid value.
	 */
	private void saveEnteredEmail(boolean showPopup) {
		String email = emailEditText.getText().toString();
		
		if(email.length() > 0) {			
			// matches() needs the whole text to fit the pattern; a valid address with leading or
			// trailing spaces therefore fails.
			boolean validEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches();
			if(!validEmail) {
				// The popup is a warning dialog shown through the activity's fragment manager; the
				// stored value is restored whether or not it is shown.
				if(showPopup) {
					Utils.showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_WARNING,
							activity.getResources().getString(R.string.error_email_invalid), null);
				}
				
				// Put current email
				emailEditText.setText(PreferencesManager.getInstance(activity).getEmail());
			} else {	
				PreferencesManager.getInstance(activity).setEmail(email);
			}
		} else {
			PreferencesManager.getInstance(activity).setEmail("");
		} 
	}
	
	private void saveEnteredUsername(boolean showPopup) {
		// Trims before checking, so "  abc " is stored as "abc"; the field itself keeps the
		// untrimmed text because only the empty case rewrites it.
		String username = usernameEditText.getText().toString().trim();
		
		if(username.length() > 0) {
			PreferencesManager.getInstance(activity).setUsername(username);
		} else {
			// A field of only spaces trims to empty, so the field is cleared and the stored
			// username emptied.
			usernameEditText.setText("");
			PreferencesManager.getInstance(activity).setUsername("");
		} 
	}
	
	/**
	 * Flips the general section: if its help panel is visible, it goes GONE and the settings come
	 * back; otherwise the reverse. GONE rather than INVISIBLE means the hidden panel takes no
	 * space.
	 */
	private void showHideMainSettingsHelp() {
		if(mainSettingsHelpLayout.getVisibility() == View.VISIBLE) {
			mainSettingsHelpLayout.setVisibility(View.GONE);
			mainSettingsLayout.setVisibility(View.VISIBLE);
		} else {
			mainSettingsHelpLayout.setVisibility(View.VISIBLE);
			mainSettingsLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same toggle for the refresh data section.
	 */
	private void showHideRefreshDataHelp() {
		if(refreshDataSettingsHelpLayout.getVisibility() == View.VISIBLE) {
			refreshDataSettingsHelpLayout.setVisibility(View.GONE);
			refreshDataSettingsLayout.setVisibility(View.VISIBLE);
		} else {
			refreshDataSettingsHelpLayout.setVisibility(View.VISIBLE);
			refreshDataSettingsLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same toggle for the cache manager section.
	 */
	private void showHideCacheManagerHelp() {
		if(cacheManagerSettingsHelpLayout.getVisibility() == View.VISIBLE) {
			cacheManagerSettingsHelpLayout.setVisibility(View.GONE);
			cacheManagerSettingsLayout.setVisibility(View.VISIBLE);
		} else {
			cacheManagerSettingsHelpLayout.setVisibility(View.VISIBLE);
			cacheManagerSettingsLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same toggle for the app information section.
	 */
	private void showHideAppInformationHelp() {
		if(appInfoSettingsHelpLayout.getVisibility() == View.VISIBLE) {
			appInfoSettingsHelpLayout.setVisibility(View.GONE);
			appInfoSettingsLayout.setVisibility(View.VISIBLE);
		} else {
			appInfoSettingsHelpLayout.setVisibility(View.VISIBLE);
			appInfoSettingsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Persists each switch as soon as it changes, including changes made through setChecked in
	 * init or initNightOrDiurnalMode, not only taps.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView == enableRotateSwitch) {			
			PreferencesManager.getInstance(activity).setEnableRotation(isChecked);
			
			// Checked leaves orientation unspecified so the activity can rotate; unchecked locks
			// it to portrait, both applied to the host activity immediately.
			if(isChecked) {
				ScreenUtils.setUnspecifiedOrientation(activity);
			} else {
				ScreenUtils.setOrientationPortrait(activity);
			}
		} else if(buttonView == thumbnailArticlesSwitch) {
			PreferencesManager.getInstance(activity).setThumbnailNews(isChecked);
		} else if(buttonView == nightModeSwitch) {
			PreferencesManager.getInstance(activity).setNightMode(isChecked);
			// Recolours at once so the change is visible without leaving the screen.
			initNightOrDiurnalMode();
		} else if(buttonView == autoNightModeSwitch) {
			// Only stored here; nothing in this fragment acts on the auto night mode flag.
			PreferencesManager.getInstance(activity).setAutoNightMode(isChecked);
		} else if(buttonView == refreshAfterResumeSwitch) {
			PreferencesManager.getInstance(activity).setRefreshAfterResume(isChecked);
		} else if(buttonView == autoCleanSwitch) {
			PreferencesManager.getInstance(activity).setAutoClean(isChecked);
		}
	}
	
	/**
	 * Counts rows off the main thread in doInBackground, then writes the label on the UI thread in
	 * onPostExecute; the two counters are fields so the results carry over between the phases.
	 */
	private class LoadArticlesStatsTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays 0 when a query returns a null cursor.
		 */
		int countArticles = 0;
		int countFavorites = 0;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The two queries run one after the other on the worker thread, each opening and
			// closing its own cursor.
			countArticles = countArticles();
			countFavorites = countFavorites();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// An IllegalStateException here is printed and swallowed, leaving the label with its
			// previous text.
			try {
				// Both counts are turned into strings for the format arguments, e.g. 120 articles
				// and 8 favourites become "120" and "8".
				nbArticlesTextView.setText(activity.getResources().getString(R.string.settings_articles_stats, countArticles + "", countFavorites + ""));
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Queries NewsProvider with no projection, selection or sort order and returns the cursor's
	 * row count; a null cursor yields 0, and the cursor is closed once counted.
	 */
	private int countArticles() {
		ContentResolver cr = activity.getContentResolver();
		
		// null projection asks the provider for all columns, though only the row count is read.
		String[] projection = null;
		String where =  null;  
		String[] whereArgs = null;
		String sortOrder = null;
		
		Cursor cursor = cr.query(NewsProvider.CONTENT_URI, projection, where, whereArgs, sortOrder);
		
		int nbArticles = 0;
		if(cursor != null) {
			nbArticles = cursor.getCount();
			cursor.close();
		}
		
		return nbArticles;
	}
	
	/**
	 * Same as countArticles but limited to rows whose favorite column equals 1, with the value
	 * bound through the placeholder rather than written into the clause.
	 */
	private int countFavorites() {
		ContentResolver cr = activity.getContentResolver();
		String[] projection = null;
		String where = "favorite = ?";
		String[] whereArgs = {"1"};
		String sortOrder = null;
		
		Cursor cursor = cr.query(NewsProvider.CONTENT_URI, projection, where, whereArgs, sortOrder);
		
		int nbFavorites = 0;
		if(cursor != null) {
			nbFavorites = cursor.getCount();
			cursor.close();
		}
		
		return nbFavorites;
	}
	
	/**
	 * Creates a new task on each call, since a single AsyncTask instance can only be executed
	 * once.
	 */
	private void loadArticlesStats() {
		new LoadArticlesStatsTask().execute();
	}
	
	/**
	 * Replaces the content of the activity's settings_container with a new
	 * SettingsTextSizeFragment tagged with its class name, and records the transaction on the back
	 * stack under TAG so Back returns to this screen.
	 */
	private void showTextSizeSettings() {
	    activity.getFragmentManager()
			.beginTransaction()
			.addToBackStack(TAG)
			.replace(R.id.settings_container, new SettingsTextSizeFragment(), "SettingsTextSizeFragment")
			.commit();
	}
	
	/**
	 * Public entry point for code outside the fragment to reapply the palette after the night flag
	 * changes; it needs the view to exist, since the theme method touches the cached views.
	 */
	public void setNightOrDayMode() {
		initNightOrDiurnalMode();
	}
}
