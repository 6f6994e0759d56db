/*
 * Shows the linked Twitter account in settings and lets the user log in or out. Each onResume, and
 * each call to setNightOrDayMode(), runs init(). init() recolours the rows for night or day mode
 * and then fills the account row. A logged-in user gets a placeholder name that
 * TwitterHelperMethods later replaces asynchronously; a logged-out user gets a "none" value.
 * Tapping the login/logout row either starts TwitterLoginActivity or asks for confirmation and
 * logs out, after which init() refreshes the rows.
 */
package com.norsaria.kulturegeek.settings.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.twitter.login.TwitterLoginActivity;
import com.norsaria.kulturegeek.twitter.methods.TwitterHelperMethods;

import twitter4j.User;

public class SettingsTwitterFragment extends Fragment implements View.OnClickListener {
	
	/* TAG */
	public static final String TAG = "SettingsTwitterFragment";
	
	/* Views */
	private LinearLayout twitterContainer;
	private LinearLayout accountRow, loginLogoutRow;
	private View accountBorderBottom;
	private TextView accountNameLabel, accountNameValue;
	private TextView loginLogoutLabel;
	private ImageView loginLogoutArrow;
	
	/* Fonts */
	private Typeface fontRegular;
	
	/* Others */
	private Activity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_twitter_fragment, container, false);
			
		// This needs the activity stored by onAttach, which runs before onCreateView; the typeface
		// is loaded from assets on each view creation.
		fontRegular = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue.ttf");
		
		twitterContainer = (LinearLayout) view.findViewById(R.id.settings_twitter_container);
		
		accountRow = (LinearLayout) view.findViewById(R.id.settings_twitter_account_row);
		loginLogoutRow = (LinearLayout) view.findViewById(R.id.settings_twitter_login_logout_row);
		
		accountBorderBottom = view.findViewById(R.id.settings_twitter_account_row_border_bottom);
		
		accountNameLabel = (TextView) view.findViewById(R.id.settings_twitter_account_name_label);
		accountNameValue = (TextView) view.findViewById(R.id.settings_twitter_account_name_value);
		loginLogoutLabel = (TextView) view.findViewById(R.id.settings_twitter_login_logout_label);
		loginLogoutArrow = (ImageView) view.findViewById(R.id.settings_twitter_login_logout_arrow);
		
		accountNameLabel.setTypeface(fontRegular, Typeface.NORMAL);
		accountNameValue.setTypeface(fontRegular, Typeface.NORMAL);
		loginLogoutLabel.setTypeface(fontRegular, Typeface.NORMAL);
		
		// Only this row is clickable, and onClick compares the tapped view against it.
		loginLogoutRow.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		
		this.activity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Reading the login state here rather than in onCreateView means that returning from
		// TwitterLoginActivity refreshes the account row and the button label.
		init();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void init() {
		// Both branches set the same six view properties, so switching modes leaves no colour or
		// arrow from the other theme.
		if(PreferencesManager.getInstance(activity).isNightMode()) {
			twitterContainer.setBackgroundResource(R.drawable.settings_round_rect_white);
			
			accountBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
			
			accountNameLabel.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
			accountNameValue.setTextColor(activity.getResources().getColor(R.color.night_settings_row_value));
			loginLogoutLabel.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
			loginLogoutArrow.setImageResource(R.drawable.arrow_white);
		} else {
			twitterContainer.setBackgroundResource(R.drawable.settings_round_rect_orange);
			
			accountBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
			
			accountNameLabel.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
			accountNameValue.setTextColor(activity.getResources().getColor(R.color.settings_row_value));
			loginLogoutLabel.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
			loginLogoutArrow.setImageResource(R.drawable.arrow);
		}
		
		// This runs after the colours are set, so the text written by getUserAccount() goes into
		// already-styled views.
		getUserAccount();
	}
	
	private void getUserAccount() {
		// The action label and the account value are switched together: logged in shows the logout
		// action, logged out shows the login action.
		if(TwitterLoginActivity.isActive(activity)) {
			loginLogoutLabel.setText(activity.getString(R.string.settings_twitter_logout));
			
			// This placeholder shows until the lookup answers, and it stays if the lookup fails or
			// reports a login error.
			accountNameValue.setText(activity.getResources().getString(R.string.unknown));
			
			TwitterHelperMethods.getUserLogin(activity, activity, new TwitterHelperMethods.GetUserLoginListener() {
            	@Override
            	public void getUserLoginSucceed(User user) {
            		// Any IllegalStateException thrown while updating the views from these
            		// callbacks is printed and ignored.
            		try {
	            		accountNameValue.setText(user.getName());
		                
	            		// Once the user's name has been fetched, the host activity's result is
	            		// marked as OK.
	            		activity.setResult(Activity.RESULT_OK);
            		} catch(IllegalStateException e) {
            			e.printStackTrace();
            		}
            	}
            	@Override
            	public void getUserLoginFailed() {
            		try {
            			accountNameValue.setText(activity.getResources().getString(R.string.unknown));
            		} catch(IllegalStateException e) {
            			e.printStackTrace();
            		}
                }
            	@Override
            	public void getUserLoginErrorLogin() {
            		try {
            			accountNameValue.setText(activity.getResources().getString(R.string.unknown));
            		} catch(IllegalStateException e) {
            			e.printStackTrace();
            		}
                }
            });
		} else {
			accountNameValue.setText(activity.getResources().getString(R.string.none));
			loginLogoutLabel.setText(activity.getString(R.string.settings_twitter_login));
		}
	}
	
	@Override
	public void onClick(View view) {
		if(view == loginLogoutRow) {
			// The login state is read at tap time, so the chosen action matches the current
			// session even if the label is stale.
			if(TwitterLoginActivity.isActive(activity)) {
				logout();
			} else {
				login();
			}
		}
	}
	
	private void logout() {
		AlertDialog.Builder confirmLogout;
        
        // From Lollipop on, the dialog uses the Material light alert theme; older releases use the
        // activity's default dialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	confirmLogout = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			confirmLogout = new AlertDialog.Builder(activity);
		}
        
        confirmLogout.setMessage(getResources().getString(R.string.settings_twitter_logout_confirm_msg));
        // A null listener means Cancel only dismisses the dialog.
        confirmLogout.setNegativeButton(activity.getString(R.string.cancel), null);
        confirmLogout.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int whichButton) {
        		TwitterLoginActivity.logOutOfTwitter(activity);
        		
        		// init() re-runs the styling and the account check, so the rows switch to the
        		// logged-out state at once.
        		init();
            }
        });
        
        confirmLogout.show();
	}
	
	private void login() {
		// No result is awaited here; onResume picks up the new login state when the user comes
		// back.
		Intent i = new Intent(activity, TwitterLoginActivity.class);
        activity.startActivity(i);
	}

	public void setNightOrDayMode() {
		init();
	}
}
