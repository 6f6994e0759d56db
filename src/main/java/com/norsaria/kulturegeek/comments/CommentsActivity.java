/*
 * Hosts the comments screen: it sets up the toolbar and a progress spinner, reads the post id from
 * the launching intent, and places a CommentsFragment for that post in the comments container. The
 * fragment drives the toolbar through showToolbarProgress and hideToolbarProgress, which swap the
 * spinner with the refresh menu item. Night or day mode changes are forwarded to the fragment
 * found by its tag. Screen rotation is locked or unlocked from preferences on every resume.
 */
package com.norsaria.kulturegeek.comments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.norsaria.kulturegeek.KultureGeekActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.utils.ScreenUtils;

public class CommentsActivity extends KultureGeekActivity {

    /**
     * Intent extra key for the post id as a long; when the extra is absent, the fragment gets
     * CommentsFragment.NO_POST.
     */
    public static final String KEY_POST_ID = "post_id";

    private Toolbar mToolbar;

    private ProgressBar toolbarProgressView;

    /**
     * Set only once the options menu is inflated, so it stays null until then, and the show and
     * hide helpers below check for that.
     */
    private MenuItem toolbarSettingsActionRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comments);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        getSupportActionBar().setTitle("");

        toolbarProgressView = (ProgressBar) findViewById(R.id.toolbar_progress);
        // Tints the indeterminate spinner drawable by multiplying it with a fixed light grey.
        toolbarProgressView.getIndeterminateDrawable().setColorFilter(0xFFDDDDDD, PorterDuff.Mode.MULTIPLY);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.comments, menu);
        toolbarSettingsActionRefresh = menu.findItem(R.id.action_refresh);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow closes this screen; the call to super still runs afterwards.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on each resume, so a rotation setting changed in the settings screen takes effect
        // when the user comes back.
        initRotate();
    }

    @Override
    public void onToolbarClickEvent() {

    }

    private void init() {
        Bundle extras = getIntent().getExtras();
        long idPost;
        // Without extras no fragment is added, and the container stays empty.
        if (extras != null) {
            idPost = extras.getLong(KEY_POST_ID, CommentsFragment.NO_POST);
            CommentsFragment fragment = new CommentsFragment();
            fragment.setIdPost(idPost);
            // Replaces the fragment that a recreated activity gets back, which has lost its post id.
            getFragmentManager().beginTransaction().replace(R.id.comments_container, fragment, CommentsFragment.TAG)
                    .commit();
        }
    }

    private void initRotate() {
        boolean rotation = PreferencesManager.getInstance(this).isEnableRotation();
        if (rotation) {
            ScreenUtils.setUnspecifiedOrientation(this);
        } else {
            ScreenUtils.setOrientationPortrait(this);
        }
    }

    public void showToolbarProgress() {
        toolbarProgressView.setVisibility(View.VISIBLE);
        // The refresh item stays hidden for as long as the spinner shows and comes back when the
        // spinner hides.
        hideToobarActionSettings();
    }

    public void hideToolbarProgress() {
        toolbarProgressView.setVisibility(View.GONE);
        showToobarActionSettings();
    }

    public boolean toolbarProgressIsVisible() {
        return toolbarProgressView.getVisibility() == View.VISIBLE;
    }

    public void showToobarActionSettings() {
        if (toolbarSettingsActionRefresh != null) {
            toolbarSettingsActionRefresh.setVisible(true);
        }
    }

    public void hideToobarActionSettings() {
        if (toolbarSettingsActionRefresh != null) {
            toolbarSettingsActionRefresh.setVisible(false);
        }
    }

    @Override
    public void setNightModeEvent() {
        setNightOrDayMode();
    }

    @Override
    public void setDayModeEvent() {
        setNightOrDayMode();
    }

    private void setNightOrDayMode() {
        // The lookup by tag can return null when no fragment was added, for example when the
        // activity started without extras.
        if (getFragmentManager().findFragmentByTag(CommentsFragment.TAG) != null) {
            CommentsFragment commentFragment = (CommentsFragment) getFragmentManager().
                    findFragmentByTag(CommentsFragment.TAG);
            commentFragment.setNightOrDayMode();
        }
    }
}
