/*
 * Shows one TwitterFragment under a toolbar that carries a back arrow, a progress spinner and a
 * follow action. onCreate applies the saved rotation preference, sets up the toolbar, then adds
 * the fragment under the tag "TwitterFragment", and that same tag is later used to pass night and
 * day mode changes to it. Callers drive the spinner through showToolbarProgress and
 * hideToolbarProgress, which also hide or show the follow action. The follow action asks for
 * confirmation, then calls TwitterHelperMethods.followUser and reports the outcome in a popup.
 */
package com.norsaria.kulturegeek.twitter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.norsaria.kulturegeek.KultureGeekActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.twitter.methods.TwitterHelperMethods;
import com.norsaria.kulturegeek.utils.Utils;
import com.norsaria.utils.ScreenUtils;

public class TwitterActivity extends KultureGeekActivity {

    private Toolbar mToolbar;
    public static final String TAG = "TwitterActivity";
    /**
     * Assigned in onCreate, so the progress methods below need onCreate to have run first.
     */
    private ProgressBar toolbarProgressView; // Loader
    /**
     * Stays null until onCreateOptionsMenu runs, which can come after the fragment starts loading,
     * so each toggle method checks for null.
     */
    private MenuItem followUsActionBtn; // Follow

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_twitter);

        // Applies the rotation preference before the layout is inflated.
        initRotate();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        // Cleared so that no text title shows in the toolbar.
        getSupportActionBar().setTitle("");

        // Toolbar progress view
        toolbarProgressView = (ProgressBar) findViewById(R.id.toolbar_progress);
        // Toolbar progress view set loader color
        toolbarProgressView.getIndeterminateDrawable().setColorFilter(0xffdddddd, PorterDuff.Mode.MULTIPLY);

        // Show back arrow in toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.twitter, menu);

        // Kept so the progress methods can hide or show this action later.
        followUsActionBtn = menu.findItem(R.id.action_twitter);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar back arrow closes the activity.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_twitter) {

            // Alert dialog message and choice
            AlertDialog.Builder confirmFollow;

            // Init dialog depend android styling
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and above, the dialog uses the Material light alert theme; older
                // versions use the default dialog theme.
                confirmFollow = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                confirmFollow = new AlertDialog.Builder(this);
            }

            confirmFollow.setMessage(getResources().getString(R.string.twitter_follow_ask)); // Confirm message
            // A null listener makes the cancel button only dismiss the dialog.
            confirmFollow.setNegativeButton(getString(R.string.cancel), null); // Cancel button
            confirmFollow.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() { // Ok button
                @Override
                public void onClick(DialogInterface dialog, final int whichButton) {
                    // Follow twitter user
                    TwitterHelperMethods.followUser(TwitterActivity.this, TwitterActivity.this, "SampleNewsAccount", new TwitterHelperMethods.FollowUserListener() {
                        @Override
                        public void followUserSucceed() {
                            Utils.showPopup(getFragmentManager(), PopupDialogFragment.TYPE_TWITTER, getResources().getString(R.string.success_twitter_follow), null);
                        }

                        @Override
                        public void followUserFailed() {
                            Utils.showPopup(getFragmentManager(), PopupDialogFragment.TYPE_TWITTER, getResources().getString(R.string.error_twitter_follow), null);
                        }

                        @Override
                        public void followUserErrorLogin() {
                            Utils.showPopup(getFragmentManager(), PopupDialogFragment.TYPE_TWITTER, getResources().getString(R.string.error_twitter_login), null);
                        }
                    });
                }
            });

            confirmFollow.show();
        }

        // Both handled branches still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /*
    * -----------------------------------------------------------------------
    * Lifecycle Methods
    * -----------------------------------------------------------------------
    */

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void init() {
        // Main twitter fragment creation
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.twitter_container, new TwitterFragment(), "TwitterFragment")
                .commit();
    }

    private void initRotate() {
        // Check is enable rotate
        if (PreferencesManager.getInstance(this).isEnableRotation()) {
            // When rotation is enabled, the system may choose the orientation; otherwise the
            // screen is locked to portrait.
            ScreenUtils.setUnspecifiedOrientation(this);
        } else {
            ScreenUtils.setOrientationPortrait(this);
        }
    }

    /*
    * ------------------------------------------------------------
    * Toolbar progress View methods
    * ------------------------------------------------------------
    */

    public void showToolbarProgress() {
        toolbarProgressView.setVisibility(View.VISIBLE);
        hideToobarActionFollowUs();
    }

    public void hideToolbarProgress() {
        toolbarProgressView.setVisibility(View.GONE);
        showToobarActionFollowUs();
    }


    public void showToobarActionFollowUs() {
        if (followUsActionBtn != null)
            followUsActionBtn.setVisible(true);
    }

    public void hideToobarActionFollowUs() {
        if (followUsActionBtn != null)
            followUsActionBtn.setVisible(false);
    }

    public boolean toolbarProgressIsVisible() {
        // Returns false for both INVISIBLE and GONE; only VISIBLE counts as shown.
        return toolbarProgressView.getVisibility() == View.VISIBLE ? true : false;
    }

    /**
     * -------------------------------------------------------------------------------
     * KulturgeekActivity capture toolbar click event
     **/
    @Override
    public void onToolbarClickEvent() {
    }

    /**
     * -------------------------------------------------------------------------------
     * KulturgeekActivity event methods
     **/
    @Override
    public void setNightModeEvent() {
        // Both the night and day events run the same routine, and the fragment works out the
        // current mode itself.
        setNightOrDayMode();
    }

    @Override
    public void setDayModeEvent() {
        setNightOrDayMode();
    }

    private void setNightOrDayMode() {
        // Set night or day mode
        if (getFragmentManager().findFragmentByTag("TwitterFragment") != null) {
            TwitterFragment twitterFragment = (TwitterFragment) getFragmentManager().findFragmentByTag("TwitterFragment");
            twitterFragment.setNightOrDayMode();
        }
    }
}
