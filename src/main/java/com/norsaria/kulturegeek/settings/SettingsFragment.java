/*
 * Builds a settings screen of tappable rows and routes each tap to another screen or to an
 * external app. onAttach stores the host activity. onCreateView then uses it to load two fonts,
 * look up every row, icon, arrow, separator and container, and register this fragment as the one
 * click listener for all of them. onResume and the public setNightOrDayMode both call init, which
 * reads the night-mode preference and recolors the views that onCreateView found. onClick compares
 * the tapped view with the stored fields. It then starts an activity, replaces a container through
 * a back-stacked fragment transaction, or toggles one of two help panels.
 */
package com.norsaria.kulturegeek.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.about.AboutFragment;
import com.norsaria.kulturegeek.donation.DonationActivity;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.settings.facebook.SettingsFacebookFragment;
import com.norsaria.kulturegeek.settings.notifications.SettingsNotificationsFragment;
import com.norsaria.kulturegeek.settings.settings.SettingsSettingsFragment;
import com.norsaria.kulturegeek.settings.twitter.SettingsTwitterFragment;
import com.norsaria.kulturegeek.tutorial.TutorialActivity;
import com.norsaria.kulturegeek.utils.Utils;
import com.norsaria.kulturegeek.web.WebViewActivity;
import com.norsaria.utils.SoftwareUtils;

/**
 * A single OnClickListener serves every row and both help buttons, so a new row needs a field, a
 * lookup and a listener registration in onCreateView, plus a branch in onClick.
 */
public class SettingsFragment extends Fragment  implements View.OnClickListener
{
		/**
		 * Used as the back-stack entry name by each of the five fragment transactions below, so
		 * popping by this name reverses any of them.
		 */
		public static final String TAG = "SettingsFragment";

		/**
		 * Null until onAttach runs. onCreateView, init and every click handler dereference it, so
		 * none of them may run before the fragment is attached.
		 */
		private Activity activity;
		
		/**
		 * Section and row titles. onCreateView sets their typeface once, and init sets their text
		 * color on every call.
		 */
		private TextView aboutTitleView;
		private TextView beginFanOnFacebookTitleView;
		private TextView socialMediaTitleView;
		private TextView donationTitleView;
		private TextView followUsOnTwitterTitleView;
		private TextView keynoteTitleView;
		private TextView markApplicationTitleView;
		private TextView notificationsTitleView;
		private TextView tutorialTitleView;
		private TextView settingsTitleView;
		private TextView facebookTitleView;
		private TextView twitterTitleView;
		private TextView helpText;
		private TextView socialMediaHelpText;
		
		private ImageView aboutImageView;
		private ImageView beginFanOnFacebookImageView;
		private ImageView donationImageView;
		private ImageView followUsOnTwitterImageView;
		private ImageView keynoteImageView;
		private ImageView markApplicationImageView;
		private ImageView notificationsImageView;
		private ImageView tutorialImageView;
		private ImageView settingsImageView;
		private ImageView facebookImageView;
		private ImageView twitterImageView;
		/**
		 * Row arrows, switched by init between the white and the default arrow drawable depending
		 * on the night-mode preference.
		 */
		private ImageView settingsArrow;
		private ImageView twitterArrow;
		private ImageView facebookArrow;
		private ImageView aboutArrow;
		private ImageView donationArrow;
		private ImageView markAppArrow;
		private ImageView totorialArrow;
		private ImageView beginFanOnFacebookArrow;
		private ImageView followUsOnTwitterArrow;
		private ImageView keynoteArrow;
		private ImageView sortNotificationsArrow;
		
		/**
		 * These two buttons do not navigate. Each toggles a help panel against the list it
		 * describes.
		 */
		private ImageButton helpButton;
		private ImageButton socialMediaHelpButton;
		
		/**
		 * Two pairs that showHideHelp and showHideSocialMediaHelp keep mutually exclusive:
		 * helpLayout with settingsLayout, and socialMediaHelpLayout with socialMediaLayout.
		 */
		private LinearLayout helpLayout;
		private LinearLayout settingsLayout;
		private LinearLayout socialMediaLayout;
		private LinearLayout socialMediaHelpLayout;
		
		private LinearLayout aboutRow;
		private LinearLayout beginFanOnFacebookRow;
		private LinearLayout donationRow;
		private LinearLayout followUsOnTwitterRow;
		private LinearLayout keynoteRow;
		private LinearLayout markAppRow;
		private LinearLayout notificationsRow;
		private LinearLayout totorialRow;
		private LinearLayout settingsRow;
		private LinearLayout facebookRow;
		private LinearLayout twitterRow;
		
		/**
		 * Rounded section backgrounds that init swaps between a white and an orange drawable.
		 */
		private RelativeLayout socialMediaContainer;

		
		private LinearLayout keynoteContainer;
		private LinearLayout othersContainer;
		private RelativeLayout settingsContainer;
		
		
		/**
		 * The seven separator lines that init recolors. A new separator must be added to both
		 * branches of init, or it keeps its layout color in one of the modes.
		 */
		private View facebookRowBottom;
		private View settingsRowBorderBottom;
		private View tutorialRowBottom;
		private View followUsOnTwitterRowBottom;
		private View beginFanOnFacebookRowBottom;
		private View markAppRowBottom;
		private View donationRowBottom;
		
		private TextView titleView;
		
		
		/**
		 * Created again from assets on every onCreateView call and used only for title typefaces.
		 */
		private Typeface fontLight;
		private Typeface fontRegular;

		/**
		 * Runs after onAttach, so activity is already set here. It applies no colors itself: until
		 * init runs in onResume, the views show whatever the XML layout defines.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			// attachToRoot is false because the fragment framework adds the returned view to the
			// container itself. Passing true would attach it twice.
			View view = inflater.inflate(R.layout.settings_fragment, container, false);
						
			// createFromAsset throws a RuntimeException when the named font is not in the assets
			// folder, which would abort view creation.
			fontLight = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue_ultra_light.ttf");
			fontRegular = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue.ttf");

			
			titleView = (TextView) view.findViewById(R.id.settings_title);
			
			socialMediaTitleView = (TextView) view.findViewById(R.id.settings_social_media_title);
			aboutTitleView = (TextView) view.findViewById(R.id.settings_about_title);
			beginFanOnFacebookTitleView = (TextView) view.findViewById(R.id.settings_begin_fan_on_facebook_title);
			donationTitleView = (TextView) view.findViewById(R.id.settings_donation_title);
			followUsOnTwitterTitleView = (TextView) view.findViewById(R.id.settings_follow_us_on_twitter_title);
			keynoteTitleView = (TextView) view.findViewById(R.id.settings_keynote_title);
			markApplicationTitleView = (TextView) view.findViewById(R.id.settings_mark_application_title);
			notificationsTitleView = (TextView) view.findViewById(R.id.settings_notifications_title);
			tutorialTitleView = (TextView) view.findViewById(R.id.settings_tutorial_title);
			settingsTitleView = (TextView) view.findViewById(R.id.settings_settings_title);
			facebookTitleView = (TextView) view.findViewById(R.id.settings_facebook_title);
			twitterTitleView = (TextView) view.findViewById(R.id.settings_twitter_title);
			
				
			// The page title and the social media heading get the light face. Every row title
			// below gets the regular face.
			titleView.setTypeface(fontLight, Typeface.NORMAL);
			
			socialMediaTitleView.setTypeface(fontLight, Typeface.NORMAL);
			aboutTitleView.setTypeface(fontRegular, Typeface.NORMAL);
			beginFanOnFacebookTitleView.setTypeface(fontRegular, Typeface.NORMAL);
			donationTitleView.setTypeface(fontRegular, Typeface.NORMAL);
			followUsOnTwitterTitleView.setTypeface(fontRegular, Typeface.NORMAL);
			keynoteTitleView.setTypeface(fontRegular, Typeface.NORMAL);
			markApplicationTitleView.setTypeface(fontRegular, Typeface.NORMAL);
			notificationsTitleView.setTypeface(fontRegular, Typeface.NORMAL);
			tutorialTitleView.setTypeface(fontRegular, Typeface.NORMAL);
			settingsTitleView.setTypeface(fontRegular, Typeface.NORMAL);
			facebookTitleView.setTypeface(fontRegular, Typeface.NORMAL);
			twitterTitleView.setTypeface(fontRegular, Typeface.NORMAL);
			
			aboutImageView = (ImageView) view.findViewById(R.id.settings_about_image);
			beginFanOnFacebookImageView = (ImageView) view.findViewById(R.id.settings_begin_fan_on_facebook_image);
			donationImageView = (ImageView) view.findViewById(R.id.settings_donation_image);
			followUsOnTwitterImageView = (ImageView) view.findViewById(R.id.settings_follow_us_on_twitter_image);
			keynoteImageView = (ImageView) view.findViewById(R.id.settings_keynote_image);
			markApplicationImageView = (ImageView) view.findViewById(R.id.settings_mark_application_image);
			notificationsImageView = (ImageView) view.findViewById(R.id.settings_notifications_image);
			tutorialImageView = (ImageView) view.findViewById(R.id.settings_tutorial_image);
			settingsImageView = (ImageView) view.findViewById(R.id.settings_settings_image);
			facebookImageView = (ImageView) view.findViewById(R.id.settings_facebook_image);
			twitterImageView = (ImageView) view.findViewById(R.id.settings_twitter_image);
			
			helpButton = (ImageButton) view.findViewById(R.id.settings_help_btn);
			socialMediaHelpButton = (ImageButton) view.findViewById(R.id.settings_social_media_help_btn);
			
			helpLayout = (LinearLayout) view.findViewById(R.id.settings_help);
			socialMediaHelpLayout = (LinearLayout) view.findViewById(R.id.settings_social_media_help);
			
			
			helpText = (TextView) view.findViewById(R.id.settings_help_text);
			socialMediaHelpText = (TextView) view.findViewById(R.id.settings_social_media_help_text);
			
			settingsContainer = (RelativeLayout) view.findViewById(R.id.settings_container);
			keynoteContainer = (LinearLayout) view.findViewById(R.id.settings_keynote_container);
			othersContainer = (LinearLayout) view.findViewById(R.id.settings_others_container);
			socialMediaContainer = (RelativeLayout) view.findViewById(R.id.settings_social_media_container);
			
			settingsRowBorderBottom = (View) view.findViewById(R.id.settings_settings_row_border_bottom);
			tutorialRowBottom = (View) view.findViewById(R.id.settings_tutorial_row_border_bottom);
			followUsOnTwitterRowBottom = (View) view.findViewById(R.id.settings_follow_us_on_twitter_row_border_bottom);
			beginFanOnFacebookRowBottom = (View) view.findViewById(R.id.settings_begin_fan_on_facebook_row_border_bottom);
			markAppRowBottom = (View) view.findViewById(R.id.settings_mark_application_row_border_bottom);
			donationRowBottom = (View) view.findViewById(R.id.settings_donation_row_border_bottom);
			facebookRowBottom = (View) view.findViewById(R.id.settings_facebook_row_border_bottom);
			
			settingsArrow = (ImageView) view.findViewById(R.id.settings_settings_arrow);
			sortNotificationsArrow = (ImageView) view.findViewById(R.id.settings_notifications_arrow);
			keynoteArrow = (ImageView) view.findViewById(R.id.settings_keynote_arrow);
			totorialArrow= (ImageView) view.findViewById(R.id.settings_tutorial_arrow);
			followUsOnTwitterArrow = (ImageView) view.findViewById(R.id.settings_follow_us_on_twitter_arrow);
			beginFanOnFacebookArrow = (ImageView) view.findViewById(R.id.settings_begin_fan_on_facebook_arrow);
			markAppArrow = (ImageView) view.findViewById(R.id.settings_mark_application_arrow);
			donationArrow = (ImageView) view.findViewById(R.id.settings_donation_arrow);
			aboutArrow = (ImageView) view.findViewById(R.id.settings_about_arrow);
			facebookArrow = (ImageView) view.findViewById(R.id.settings_facebook_arrow);
			twitterArrow = (ImageView) view.findViewById(R.id.settings_twitter_arrow);
			
			settingsLayout = (LinearLayout) view.findViewById(R.id.settings);
			socialMediaLayout = (LinearLayout) view.findViewById(R.id.settings_social_media);
			
			settingsRow = (LinearLayout) view.findViewById(R.id.settings_settings_row);
			notificationsRow = (LinearLayout) view.findViewById(R.id.settings_notifications_row);
			keynoteRow = (LinearLayout) view.findViewById(R.id.settings_keynote_row);
			totorialRow = (LinearLayout) view.findViewById(R.id.settings_tutorial_row);
			followUsOnTwitterRow = (LinearLayout) view.findViewById(R.id.settings_follow_us_on_twitter_row);
			beginFanOnFacebookRow = (LinearLayout) view.findViewById(R.id.settings_begin_fan_on_facebook_row);
			markAppRow = (LinearLayout) view.findViewById(R.id.settings_mark_application_row);
			donationRow = (LinearLayout) view.findViewById(R.id.settings_donation_row);
			aboutRow = (LinearLayout) view.findViewById(R.id.settings_about_row);
			facebookRow = (LinearLayout) view.findViewById(R.id.settings_facebook_row);
			twitterRow = (LinearLayout) view.findViewById(R.id.settings_twitter_row);
			
			// Registering the fragment itself means onClick receives every tap and must tell the
			// sources apart by reference.
			helpButton.setOnClickListener(this);
			socialMediaHelpButton.setOnClickListener(this);
			
			settingsRow.setOnClickListener(this);
			notificationsRow.setOnClickListener(this);
			keynoteRow.setOnClickListener(this);
			totorialRow.setOnClickListener(this);
			followUsOnTwitterRow.setOnClickListener(this);
			beginFanOnFacebookRow.setOnClickListener(this);
			markAppRow.setOnClickListener(this);
			donationRow.setOnClickListener(this);
			aboutRow.setOnClickListener(this);
			facebookRow.setOnClickListener(this);
			twitterRow.setOnClickListener(this);
			
			

			// Only the layout is returned here. Colors and icons for the current mode are applied
			// later by init, once onResume runs.
			return view;
		}
		
		// Applies night or day colors and icons to every row of the screen
		private void init()
		{
			// The preference is read on every call, so a mode change made elsewhere shows on the
			// next onResume or setNightOrDayMode call. The next line works without it.
			if (PreferencesManager.getInstance(activity).isNightMode())
			{
				// Night mode puts the four section containers on a white rounded rectangle, and
				// the else branch uses an orange one.
				settingsContainer.setBackgroundResource(R.drawable.settings_round_rect_white);
				keynoteContainer.setBackgroundResource(R.drawable.settings_round_rect_white);
				othersContainer.setBackgroundResource(R.drawable.settings_round_rect_white);
				socialMediaContainer.setBackgroundResource(R.drawable.settings_round_rect_white);
				
				settingsRowBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
				tutorialRowBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
				followUsOnTwitterRowBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
				beginFanOnFacebookRowBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
				markAppRowBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
				donationRowBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
				facebookRowBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
				
				settingsArrow.setImageResource(R.drawable.arrow_white);
				sortNotificationsArrow.setImageResource(R.drawable.arrow_white);
				keynoteArrow.setImageResource(R.drawable.arrow_white);
				totorialArrow.setImageResource(R.drawable.arrow_white);
				followUsOnTwitterArrow.setImageResource(R.drawable.arrow_white);
				beginFanOnFacebookArrow.setImageResource(R.drawable.arrow_white);
				markAppArrow.setImageResource(R.drawable.arrow_white);
				donationArrow.setImageResource(R.drawable.arrow_white);
				aboutArrow.setImageResource(R.drawable.arrow_white);
				facebookArrow.setImageResource(R.drawable.arrow_white);
				twitterArrow.setImageResource(R.drawable.arrow_white);
				
				titleView.setTextColor(activity.getResources().getColor(R.color.night_settings_title));
				
				socialMediaTitleView.setTextColor(activity.getResources().getColor(R.color.night_settings_title));
				aboutTitleView.setTextColor(activity.getResources().getColor(R.color.night_settings_title));
				beginFanOnFacebookTitleView.setTextColor(activity.getResources().getColor(R.color.night_settings_title));
				donationTitleView.setTextColor(activity.getResources().getColor(R.color.night_settings_title));
				followUsOnTwitterTitleView.setTextColor(activity.getResources().getColor(R.color.night_settings_title));
				keynoteTitleView.setTextColor(activity.getResources().getColor(R.color.night_settings_title));
				markApplicationTitleView.setTextColor(activity.getResources().getColor(R.color.night_settings_title));
				notificationsTitleView.setTextColor(activity.getResources().getColor(R.color.night_settings_title));
				tutorialTitleView.setTextColor(activity.getResources().getColor(R.color.night_settings_title));
				settingsTitleView.setTextColor(activity.getResources().getColor(R.color.night_settings_title));
				facebookTitleView.setTextColor(activity.getResources().getColor(R.color.night_settings_title));
				twitterTitleView.setTextColor(activity.getResources().getColor(R.color.night_settings_title));
				
				
				aboutImageView.setImageResource(R.drawable.night_settings_tutorial);
				beginFanOnFacebookImageView.setImageResource(R.drawable.night_settings_facebook_icon);
				donationImageView.setImageResource(R.drawable.night_settings_donation_icon);
				followUsOnTwitterImageView.setImageResource(R.drawable.night_settings_twitter_icon);
				keynoteImageView.setImageResource(R.drawable.night_settings_keynote);
				markApplicationImageView.setImageResource(R.drawable.night_settings_mark_icon);
				notificationsImageView.setImageResource(R.drawable.night_settings_notifications_icon);
				tutorialImageView.setImageResource(R.drawable.night_settings_tutorial);
				settingsImageView.setImageResource(R.drawable.night_settings_icon);
				facebookImageView.setImageResource(R.drawable.night_settings_facebook_icon);
				twitterImageView.setImageResource(R.drawable.night_settings_twitter_icon);
				
				// The help texts use their own row-help color, separate from the title color.
				helpText.setTextColor(activity.getResources().getColor(R.color.night_settings_row_help));
				socialMediaHelpText.setTextColor(activity.getResources().getColor(R.color.night_settings_row_help));

				
				// Recolors the activity window's content root, not just this fragment. The
				// background therefore spans the whole screen and stays after this fragment is
				// replaced, until something sets it again.
				activity.getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundColor(getResources().getColor(R.color.night_default_screen_bg));
								
			}
			else
			{
				// Mirrors the night branch step for step with day resources. Both branches must
				// touch the same set of views, or a view keeps the previous mode's look after a
				// switch.
				settingsContainer.setBackgroundResource(R.drawable.settings_round_rect_orange);
				keynoteContainer.setBackgroundResource(R.drawable.settings_round_rect_orange);
				othersContainer.setBackgroundResource(R.drawable.settings_round_rect_orange);
				socialMediaContainer.setBackgroundResource(R.drawable.settings_round_rect_orange);
				
				settingsRowBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
				tutorialRowBottom.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
				followUsOnTwitterRowBottom.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
				beginFanOnFacebookRowBottom.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
				markAppRowBottom.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
				donationRowBottom.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
				facebookRowBottom.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
				
				settingsArrow.setImageResource(R.drawable.arrow);
				sortNotificationsArrow.setImageResource(R.drawable.arrow);
				keynoteArrow.setImageResource(R.drawable.arrow);
				totorialArrow.setImageResource(R.drawable.arrow);
				followUsOnTwitterArrow.setImageResource(R.drawable.arrow);
				beginFanOnFacebookArrow.setImageResource(R.drawable.arrow);
				markAppArrow.setImageResource(R.drawable.arrow);
				donationArrow.setImageResource(R.drawable.arrow);
				aboutArrow.setImageResource(R.drawable.arrow);
				facebookArrow.setImageResource(R.drawable.arrow);
				twitterArrow.setImageResource(R.drawable.arrow);
				
				titleView.setTextColor(activity.getResources().getColor(R.color.settings_title));
				
				socialMediaTitleView.setTextColor(activity.getResources().getColor(R.color.settings_title));
				aboutTitleView.setTextColor(activity.getResources().getColor(R.color.settings_title));
				beginFanOnFacebookTitleView.setTextColor(activity.getResources().getColor(R.color.settings_title));
				donationTitleView.setTextColor(activity.getResources().getColor(R.color.settings_title));
				followUsOnTwitterTitleView.setTextColor(activity.getResources().getColor(R.color.settings_title));
				keynoteTitleView.setTextColor(activity.getResources().getColor(R.color.settings_title));
				markApplicationTitleView.setTextColor(activity.getResources().getColor(R.color.settings_title));
				notificationsTitleView.setTextColor(activity.getResources().getColor(R.color.settings_title));
				tutorialTitleView.setTextColor(activity.getResources().getColor(R.color.settings_title));
				settingsTitleView.setTextColor(activity.getResources().getColor(R.color.settings_title));
				facebookTitleView.setTextColor(activity.getResources().getColor(R.color.settings_title));
				twitterTitleView.setTextColor(activity.getResources().getColor(R.color.settings_title));
				
				aboutImageView.setImageResource(R.drawable.settings_tutorial);
				beginFanOnFacebookImageView.setImageResource(R.drawable.settings_facebook_icon);
				donationImageView.setImageResource(R.drawable.settings_donation_icon);
				followUsOnTwitterImageView.setImageResource(R.drawable.settings_twitter_icon);
				keynoteImageView.setImageResource(R.drawable.settings_keynote);
				markApplicationImageView.setImageResource(R.drawable.settings_mark_icon);
				notificationsImageView.setImageResource(R.drawable.settings_notifications_icon);
				tutorialImageView.setImageResource(R.drawable.settings_tutorial);
				settingsImageView.setImageResource(R.drawable.settings_icon);
				facebookImageView.setImageResource(R.drawable.settings_facebook_icon);
				twitterImageView.setImageResource(R.drawable.settings_twitter_icon);

				
				helpText.setTextColor(activity.getResources().getColor(R.color.settings_row_help));
				socialMediaHelpText.setTextColor(activity.getResources().getColor(R.color.settings_row_help));
				
				// Resets the window content background to the day color, undoing the night color
				// set in the other branch.
				activity.getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundColor(getResources().getColor(R.color.default_screen_bg));


			}
		}
		
		/**
		 * This Activity overload is the one that stores the host. Because it runs before
		 * onCreateView, the asset lookups there can rely on activity.
		 */
		@Override
	    public void onAttach(Activity activity) 
		{
	        super.onAttach(activity);

	        this.activity = activity;
		}

		/**
		 * Reapplies the theme on each resume. Returning from a sub-screen or another activity
		 * where night mode was changed therefore updates this screen without recreating it.
		 */
		@Override
		public void onResume()
		{
			super.onResume();
			
			this.init();
		}

		/**
		 * Only delegates to the superclass. This fragment does nothing of its own when paused.
		 */
		@Override
	    public void onPause() 
		{
			super.onPause();
	    }
		
		/**
		 * Tests the view against each field in turn with ==, so the first match wins. A view not
		 * listed here is ignored, because no branch matches and nothing happens.
		 */
		@Override
		public void onClick(View v) 
		{
			if (v == settingsRow)
			{
				this.openSettings();
			}
			else if (v == notificationsRow)
			{
				this.displayNotificationsSettings();
			}
			else if (v == keynoteRow)
			{
				this.displayKeynote();
			}
			else if (v == totorialRow)
			{
				this.openTutorial();
			}
			else if (v == followUsOnTwitterRow)
			{
				// Delegates entirely to Utils with the host activity as context. This fragment
				// sees no result.
				Utils.followUsOnTwitter(activity);
			}
			else if (v == beginFanOnFacebookRow)
			{
				// Utils builds the intent from the two string arguments. startActivity throws
				// ActivityNotFoundException if no installed app can handle it.
				Intent intent = Utils.getOpenFacebookIntent(activity, "ExampleNews.example", "FACEBOOK_PAGE_ID");
				activity.startActivity(intent);
			}
			else if (v == markAppRow)
			{
				// Hands the host activity to SoftwareUtils, which decides how the store listing is
				// opened.
				SoftwareUtils.openPlayStore(activity);
			}
			else if (v == donationRow)
			{
				this.openDonation();
			}
			else if (v == aboutRow)
			{
				this.displayAbout();
			}
			else if (v == helpButton)
			{
				this.showHideHelp();
			}
			else if (v == socialMediaHelpButton)
			{
				this.showHideSocialMediaHelp();
			}
			else if (v == facebookRow)
			{
				this.openFacebookSettings();
			}
			else if (v == twitterRow)
			{
				this.openTwitterSettings();
			}
		}
		
		/**
		 * Starts DonationActivity with an explicit intent and no extras, on top of the host
		 * activity.
		 */
		private void openDonation() 
		{

			Intent intent = new Intent(activity, DonationActivity.class);
			activity.startActivity(intent);
		}

		/**
		 * Same pattern as openDonation, for TutorialActivity.
		 */
		private void openTutorial() 
		{
			Intent intent = new Intent(activity, TutorialActivity.class);
			activity.startActivity(intent);
		}

		/**
		 * Like the other four fragment transactions here, this runs through the host activity's
		 * fragment manager rather than a child manager.
		 */
		private void openFacebookSettings() 
		{
			// replace removes the fragments currently in the settings_container view and adds the
			// new one. addToBackStack(TAG) lets Back undo this. commit is asynchronous and throws
			// IllegalStateException if called after the activity has saved its state.
			activity.getFragmentManager().beginTransaction().addToBackStack(TAG).replace(R.id.settings_container, new SettingsFacebookFragment(), "SettingsFacebookFragment").commit();	

		}
		
		private void openTwitterSettings() 
		{
			// Same transaction as openFacebookSettings, differing only in the fragment class and
			// its lookup tag.
			activity.getFragmentManager().beginTransaction().addToBackStack(TAG).replace(R.id.settings_container, new SettingsTwitterFragment(), "SettingsTwitterFragment").commit();	

		}

		private void openSettings() 
		{
			// The lookup tag given here is the fragment's class name, so the fragment can later be
			// found with findFragmentByTag.
			activity.getFragmentManager().beginTransaction().addToBackStack(TAG).replace(R.id.settings_container, new SettingsSettingsFragment(), "SettingsSettingsFragment").commit();	
		}
		
		
		private void displayKeynote()
		{
			// Opens the keynote page in-app through WebViewActivity rather than an external
			// browser. The receiving activity must read the address under the "url" extra key.
			Intent browserIntent = new Intent(activity, WebViewActivity.class);
			browserIntent.putExtra("url", "http://news.example/keynote/mobile.php");
			// Calls the fragment's own startActivity, unlike the other handlers that go through
			// activity. This needs the fragment to be attached when the tap arrives.
			startActivity(browserIntent);
		}
		
		/**
		 * Example: if helpLayout is VISIBLE, it becomes GONE and settingsLayout becomes VISIBLE.
		 * GONE and INVISIBLE both fall to the else branch, which shows the help and hides the
		 * list.
		 */
		private void showHideHelp()
		{
			if (helpLayout.getVisibility() == View.VISIBLE)
			{
				helpLayout.setVisibility(View.GONE);
				settingsLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				helpLayout.setVisibility(View.VISIBLE);
				settingsLayout.setVisibility(View.GONE);
			}				
		}
		
		/**
		 * Same toggle as showHideHelp for the social media pair, so the help text and the social
		 * media list are never shown together after a tap.
		 */
		private void showHideSocialMediaHelp()
		{
			if (socialMediaHelpLayout.getVisibility() == View.VISIBLE)
			{
				socialMediaHelpLayout.setVisibility(View.GONE);
				socialMediaLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				socialMediaHelpLayout.setVisibility(View.VISIBLE);
				socialMediaLayout.setVisibility(View.GONE);
			}
		}
		
		private void displayNotificationsSettings()
		{
			// Shows the notification sub-screen in the same container, using the same back-stack
			// entry name as the other sub-screens.
			activity.getFragmentManager().beginTransaction().addToBackStack(TAG).replace(R.id.settings_container, new SettingsNotificationsFragment(), "SettingsNotificationsFragment").commit();	
		}
		
		private void displayAbout()
		{
			// Puts AboutFragment in the settings container, so Back returns to this list rather
			// than leaving the activity.
			activity.getFragmentManager().beginTransaction().addToBackStack(TAG).replace(R.id.settings_container, new AboutFragment(), "AboutFragment").commit();	
		}

		/**
		 * A public way to reapply the theme without a resume. It must only be called after
		 * onCreateView has run, because init dereferences every view field set there.
		 */
		public void setNightOrDayMode() 
		{
			this.init();		
		}
}
