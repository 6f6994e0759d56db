/*
 * Builds the Facebook section of the settings screen: a row showing the connected account name and
 * a row that logs in or out, coloured to match the night or day preference. The fragment relies on
 * the lifecycle order onAttach, then onCreateView, then onResume, because every view lookup and
 * resource read goes through the activity saved in onAttach. Each resume re-applies the theme,
 * registers the fragment with the shared FacebookManager as a login listener and redraws the
 * account rows. A tap on the action row either starts a login or asks for logout confirmation. The
 * manager's loginSuccess and logout callbacks redraw the rows, and loginError shows a popup.
 */
package com.norsaria.kulturegeek.settings.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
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
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.kulturegeek.facebook.FacebookManager;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.utils.Utils;

public class SettingsFacebookFragment extends Fragment implements View.OnClickListener, FacebookManager.FacebookLoginListener {
  public static final String TAG = "SettingsFacebookFragment";

  private LinearLayout facebookContainer;
  private LinearLayout accountRow;
  private LinearLayout loginLogoutRow;
  private View accountBorderBottom;
  private ImageView loginLogoutArrow;
  private TextView accountNameLabel;
  private TextView accountNameValue;
  private TextView loginLogoutLabel;
  private Typeface fontRegular;

  /**
   * Set in onAttach and used by every method, both to reach the FacebookManager and
   * PreferencesManager singletons and to read resources.
   */
  private Activity activity;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.settings_facebook_fragment, container, false);
    // The font comes from the app assets each time the view is built, and only the three text
    // labels get it.
    fontRegular = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue.ttf");
    facebookContainer = (LinearLayout) view.findViewById(R.id.settings_facebook_container);
    accountRow = (LinearLayout) view.findViewById(R.id.settings_facebook_account_row);
    loginLogoutRow = (LinearLayout) view.findViewById(R.id.settings_facebook_login_logout_row);
    accountBorderBottom = view.findViewById(R.id.settings_facebook_account_row_border_bottom);
    accountNameLabel = (TextView) view.findViewById(R.id.settings_facebook_account_name_label);
    accountNameValue = (TextView) view.findViewById(R.id.settings_facebook_account_name_value);
    loginLogoutLabel = (TextView) view.findViewById(R.id.settings_facebook_login_logout_label);
    loginLogoutArrow = (ImageView) view.findViewById(R.id.settings_facebook_login_logout_arrow);
    accountNameLabel.setTypeface(fontRegular, Typeface.NORMAL);
    accountNameValue.setTypeface(fontRegular, Typeface.NORMAL);
    loginLogoutLabel.setTypeface(fontRegular, Typeface.NORMAL);
    // The login/logout row is the only view given a click listener, and onClick checks for it by
    // identity.
    loginLogoutRow.setOnClickListener(this);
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
    // Theme and account state are applied on every resume, so a change in night mode or login
    // state made while the fragment was paused shows when it returns.
    init();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Released only here: a login result can arrive before the next resume.
    FacebookManager.getInstance(activity).removeFacebookListener(this);
  }

  /**
   * Sets up initial view layout
   */
  private void init() {
    initNightOrDayMode();
    // Registering here makes loginSuccess, loginError and logout reach this fragment when the
    // manager reports a result.
    FacebookManager.getInstance(activity).addFacebookLoginListener(this);
    showUserAccount();
  }

  /**
   * Init view based on day/night mode
   */
  private void initNightOrDayMode() {
    if(PreferencesManager.getInstance(activity).isNightMode()){
      facebookContainer.setBackgroundResource(R.drawable.settings_round_rect_white);
      accountBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_settings_separator));
      accountNameLabel.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
      accountNameValue.setTextColor(activity.getResources().getColor(R.color.night_settings_row_value));
      loginLogoutLabel.setTextColor(activity.getResources().getColor(R.color.night_settings_row_label));
      loginLogoutArrow.setImageResource(R.drawable.arrow_white);
    }else{
      facebookContainer.setBackgroundResource(R.drawable.settings_round_rect_orange);
      accountBorderBottom.setBackgroundColor(activity.getResources().getColor(R.color.settings_separator));
      accountNameLabel.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
      accountNameValue.setTextColor(activity.getResources().getColor(R.color.settings_row_value));
      loginLogoutLabel.setTextColor(activity.getResources().getColor(R.color.settings_row_label));
      loginLogoutArrow.setImageResource(R.drawable.arrow);
    }
  }

  /**
   * Shows the facebook user name and the login/logout label
   */
  private void showUserAccount() {

    // If logged in, shows the stored name and the logout label. Otherwise shows the "none" text
    // and the login label. Example: a logged-in user with name "" ends up with the "unknown" text,
    // not an empty value.
    if(FacebookManager.getInstance(activity).userIsLogin()){
      String userName = FacebookManager.getInstance(activity).getUserName();
      accountNameValue.setText(userName);
      if(userName.length()==0){
        accountNameValue.setText(activity.getResources().getString(R.string.unknown));
      }else{
        accountNameValue.setText(userName);
      }
      loginLogoutLabel.setText(activity.getString(R.string.settings_twitter_logout));
    }else{
      accountNameValue.setText(activity.getResources().getString(R.string.none));
      loginLogoutLabel.setText(activity.getString(R.string.settings_twitter_login));
    }
  }

  @Override public void onClick(View view) {
    if(view == loginLogoutRow){
      // Login state is read again at tap time, so the action matches the current session. Login
      // starts at once, while logout first goes through a confirmation dialog.
      if(!FacebookManager.getInstance(activity).userIsLogin()){
        loginAccount();
      }else{
        logoutAccount();
      }
    }
  }

  /**
   * Shows a confirmation message to logout the user
   */
  private void logoutAccount(){
    AlertDialog.Builder confirmLogout;
    // On API 21 and above the dialog uses the Material light alert theme; older devices get the
    // default dialog theme.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      confirmLogout = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
    } else {
      confirmLogout = new AlertDialog.Builder(activity);
    }
    confirmLogout.setMessage(getResources().getString(R.string.settings_facebook_logout_confirm_msg));
    // A null listener means Cancel only dismisses the dialog and changes nothing.
    confirmLogout.setNegativeButton(activity.getString(R.string.cancel), null);
    confirmLogout.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton){
        // Only asks the manager to log out. The rows are redrawn when the manager calls logout()
        // on this listener.
        FacebookManager.getInstance(activity).facebookLogout();
      }
    });
    confirmLogout.show();
  }

  /**
   * Starts the facebook login
   */
  private void loginAccount() {
    FacebookManager.getInstance(activity).facebookLogin();
  }

  /**
   * The name parts passed in are not used. showUserAccount reads the name from the manager again.
   */
  @Override public void loginSuccess(String email, String firstname, String lastname) {
    showUserAccount();
  }

  @Override public void loginError() {
    Utils.showPopup(getFragmentManager(),PopupDialogFragment.TYPE_FACEBOOK, activity.getString(R.string.error_facebook_login), null);
  }

  /**
   * Runs after a confirmed logout, so the rows switch back to the "none" text and the login label.
   */
  @Override public void logout() {
    showUserAccount();
  }

  /**
   * Control night or day mode
   */
  public void setNightOrDayMode() {
    // Public so the containing settings screen can re-theme this section when night mode is
    // toggled, without waiting for a resume.
    initNightOrDayMode();
  }
}
