/*
 * Hosts the app's main screen: a navigation pane on one side and a container that holds either a
 * category news list or the favorites list, behind a splash image shown on first start. On the
 * first resume a timer waits five seconds and then shows the general news list. After that, each
 * menu tag goes through displayItem, which either swaps the list fragment in the container or
 * starts a separate activity. Other methods find the current list by its fragment tag to apply
 * night mode or toolbar taps. Incoming view intents whose path carries a news id are opened in the
 * simple reader instead.
 */
package com.norsaria.kulturegeek;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsaria.kulturegeek.cache.CacheInformation;
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.kulturegeek.data.DataManager;
import com.norsaria.kulturegeek.donation.DonationActivity;
import com.norsaria.kulturegeek.facebook.FacebookManager;
import com.norsaria.kulturegeek.model.Category;
import com.norsaria.kulturegeek.model.News;
import com.norsaria.kulturegeek.navigationpane.NavigationPaneFragment;
import com.norsaria.kulturegeek.news.list.NewsListFragment;
import com.norsaria.kulturegeek.news.list.favorite.FavoriteNewsListFragment;
import com.norsaria.kulturegeek.news.reader.NewsReaderActivity;
import com.norsaria.kulturegeek.news.simplereader.SimpleReaderActivity;
import com.norsaria.kulturegeek.notification.GCMNotificationManager;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.settings.SettingsActivity;
import com.norsaria.kulturegeek.specialoffers.SpecialOffersActivity;
import com.norsaria.kulturegeek.tutorial.TutorialActivity;
import com.norsaria.kulturegeek.twitter.TwitterActivity;
import com.norsaria.kulturegeek.utils.Utils;
import com.norsaria.kulturegeek.web.WebViewActivity;
import com.norsaria.utils.ScreenUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives menu taps from NavigationPaneFragment and publish outcomes from FacebookManager. It
 * also acts as the scroll listener source that lists use to show or hide the pane.
 */
public class MainActivity extends KultureGeekActivity implements NavigationPaneFragment.ItemClickListener, FacebookManager.FacebookPublishListener{

    public static final String TAG = "KultureGeek";
    /**
     * Static, so it outlives this activity instance within the process. Once the timer has fired,
     * later instances skip the splash and restore content straight away.
     */
    private static boolean splashScreenAlreadyStarted = false;

	private Toolbar mToolbar;
	private NavigationPaneFragment navigationPaneFragment;
	private ProgressBar toolbarProgressView;
	private ImageView splashScreenImageView;
	private LinearLayout contentLayout;
	private MenuItem toolbarSettingsActionBtn;
	/**
	 * Empty means no menu item has been shown yet; onResume tests its length to choose the default
	 * general news list.
	 */
	private String lastItemSelected = "";
	/**
	 * Non-null once the splash delay has been scheduled, so repeated resumes of this instance
	 * schedule it only once.
	 */
	private Timer timer;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        getSupportActionBar().setTitle("");

        toolbarProgressView = (ProgressBar) findViewById(R.id.toolbar_progress);
        // Tints the indeterminate spinner by multiplying its colours with a fixed light colour so
        // it stands out on the toolbar.
        toolbarProgressView.getIndeterminateDrawable().setColorFilter(0xffdddddd, android.graphics.PorterDuff.Mode.MULTIPLY);

		splashScreenImageView = (ImageView) findViewById(R.id.splashscreen_bg);
		contentLayout = (LinearLayout) findViewById(R.id.content_container);

		setupNavigationPane();

		getSupportActionBar().setDisplayShowHomeEnabled(true);

		GCMNotificationManager.getInstance(this).init(this);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		toolbarSettingsActionBtn = menu.findItem(R.id.action_settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();

        boolean result;
		// The home button pops the fragment back stack and reports true only if something was
		// popped.
		if (id == android.R.id.home){
		    result = getFragmentManager().popBackStackImmediate();
        }else{
            // Settings starts its own activity, but the call still falls through to super so the
            // default handling and return value apply.
            if (id == R.id.action_settings) {// start the settings activity
                showSettingsActivity();
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume in the process shows the splash and leaves content to the timer task.
		// Later resumes restore orientation and content directly.
		if (!splashScreenAlreadyStarted) {
			displaySplashScreen();
		}else {
			initRotate();

			// Falls back to the general news list when nothing was chosen yet or the container is
			// empty, for example after the fragment was lost.
			if ((getLastItemSelected().length() == 0) || (getFragmentManager().findFragmentById(R.id.container) == null)) {
				displayItem("secondary_menu_news_general");
			}else {
				// These tags only start another activity and leave the container unchanged. On
				// return, the pane is asked to select whichever list is actually still in the
				// container, either news or favorites.
				if ((getLastItemSelected().equals("main_menu_twitter"))
						|| (getLastItemSelected().equals("main_menu_keynote"))
						|| (getLastItemSelected().equals("main_menu_comparison"))
						|| (getLastItemSelected().equals("main_menu_donation"))
						|| (getLastItemSelected().equals("main_menu_good_plans"))) {
					// restore last news fragment opened
					if (getFragmentManager().findFragmentByTag("NewsListFragment") != null) {
						// Back to news
						navigationPaneFragment.selectItem("secondary_menu_news_general");
					}else if (getFragmentManager().findFragmentByTag("FavoriteNewsListFragment") != null) {
						// Back to favorites
						navigationPaneFragment.selectItem("main_menu_favorite");
					}
				}
            }
		}

		// Cleanup runs on every resume while the auto-clean preference is on. Both deletions run
		// as background tasks.
		if (PreferencesManager.getInstance(this).isAutoClean()){
			removeOldTweets();
			removeOldArticles();
		}
        // Registered on each resume so publish results come back to this activity's popups.
        FacebookManager.getInstance(MainActivity.this).addFacebookPublishListener(MainActivity.this);
		initNightDayMode();
	}

    @Override
    public void onStart() {
        super.onStart();
        KultureGeekApplication application = (KultureGeekApplication) getApplication();
        // Sends one screen-view hit, named after TAG, every time the activity becomes visible.
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    public void onStop() {
        super.onStop();
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the Facebook callback manager before the superclass handles them, so
        // login or share results that started here reach FacebookManager.
        FacebookManager.getInstance(MainActivity.this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void initNightDayMode() {
		// Only the container's background follows the preference. The list fragments are
		// recoloured separately through setNightMode.
		if (PreferencesManager.getInstance(this).isNightMode()) {
			findViewById(R.id.container).setBackgroundColor(getResources().getColor(R.color.night_default_screen_bg));
		}else {
			findViewById(R.id.container).setBackgroundColor(getResources().getColor(R.color.default_screen_bg));
		}
	}

	@Override
	public void setNightModeEvent() {
		setNightMode(true);
	}

	@Override
	public void setDayModeEvent() {
		setNightMode(false);
	}

    @Override
    public void onToolbarClickEvent() {
        if (getFragmentManager().findFragmentByTag("NewsListFragment") != null) {
            NewsListFragment newsListFragment = (NewsListFragment) getFragmentManager().findFragmentByTag("NewsListFragment");
            newsListFragment.setNoReadArticlesFirstOrDefault();
        }
    }

    private void setNightMode(boolean nightMode) {
		// At most one of the two list fragments sits in the container, because each is added with
		// replace. The mode goes to whichever is present.
		if (getFragmentManager().findFragmentByTag("NewsListFragment") != null) {
			NewsListFragment newsListFragment = (NewsListFragment) getFragmentManager().findFragmentByTag("NewsListFragment");
			newsListFragment.setNightMode(nightMode);
		}else if (getFragmentManager().findFragmentByTag("FavoriteNewsListFragment") != null) {
			FavoriteNewsListFragment newsListFragment = (FavoriteNewsListFragment) getFragmentManager().findFragmentByTag("FavoriteNewsListFragment");
			newsListFragment.setNightMode(nightMode);
		}
		// Recolours the container after the list so both follow the new setting.
		initNightDayMode();
	}


	private void initRotate(){
		if (PreferencesManager.getInstance(this).isEnableRotation()) {
			// Rotation is unlocked only when the preference allows it; otherwise the screen is
			// held in portrait.
			ScreenUtils.setUnspecifiedOrientation(this);
		}else {
			ScreenUtils.setOrientationPortrait(this);
		}
	}

	/**
	 * setup navigation pane
	 */
	public void setupNavigationPane() {
		navigationPaneFragment = new NavigationPaneFragment();
		// The pane gets the tag "NavigationPaneFragment" and its own layout slot, separate from
		// the content container.
		getFragmentManager().beginTransaction().add(R.id.navigation_pane, navigationPaneFragment, "NavigationPaneFragment").commit();
		// Registering this activity lets pane taps reach onItemClick.
		navigationPaneFragment.addItemClickListener(this);
	}

	public String getLastItemSelected() {
    return lastItemSelected;
  }

  public void setLastItemSelected(String lastItemSelected) {
    this.lastItemSelected = lastItemSelected;
  }

	public void onItemClick(String tag) {
		// A tap on the item already shown is ignored, so the current list is not rebuilt.
		if (!lastItemSelected.equals(tag)) {
			displayItem(tag);
		}
	}

	/**
	 * display the fragment following his tag
	 */
	public void displayItem(String tag) {
        // Runs first so a launch from a view intent for a known article jumps to the reader.
        // Passing true opens it only when the article is found in DataManager.
        executeActionViewIntent(true);
		splashScreenImageView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);

		hideToolbarProgress();
		// Stored before dispatch, so onResume and onItemClick see the new tag even when the tag
		// starts another activity.
		lastItemSelected = tag;

		if (tag.equals("main_menu_donation") ||
				tag.equals("main_menu_good_plans") ||
					tag.equals("main_menu_keynote") ||
						tag.equals("main_menu_twitter") ||
							tag.equals("main_menu_comparison")) {
		}

		// Each news tag maps to one Category constant. The donation, special offers, comparison,
		// keynote and twitter tags start activities instead, and an unknown tag changes nothing in
		// the container.
		if (tag.equals("secondary_menu_news_general")) {
			displayNewsCategory(Category.GENERAL);
		}else if (tag.equals("secondary_menu_news_geek")) {
			displayNewsCategory(Category.GEEK);
		}else if (tag.equals("secondary_menu_news_hardware")) {
			displayNewsCategory(Category.HARDWARE);
		}else if (tag.equals("secondary_menu_news_hs")) {
			displayNewsCategory(Category.HS);
		}else if (tag.equals("secondary_menu_news_iaddict")) {
			displayNewsCategory(Category.IADDICT);
		}else if (tag.equals("secondary_menu_news_internet")) {
			displayNewsCategory(Category.INTERNET);
		}else if (tag.equals("secondary_menu_news_kulture_geek")) {
			displayNewsCategory(Category.KULTURE_GEEK);
		}else if (tag.equals("secondary_menu_news_mobile_apps")) {
			displayNewsCategory(Category.MOBILE_APPS);
		}else if (tag.equals("secondary_menu_news_mobiles")) {
			displayNewsCategory(Category.MOBILES);
		}else if (tag.equals("secondary_menu_news_os")) {
			displayNewsCategory(Category.OS);
		}else if (tag.equals("secondary_menu_news_science")) {
			displayNewsCategory(Category.SCIENCE);
		}else if (tag.equals("secondary_menu_news_soft")) {
			displayNewsCategory(Category.SOFT);
		}else if (tag.equals("secondary_menu_news_promos")) {
			displayNewsCategory(Category.PROMOS);
		}else if (tag.equals("main_menu_donation")) {
            showDonationActivity();
		}else if (tag.equals("main_menu_good_plans")) {
			showSpecialOffersActivity();
		}else if (tag.equals("secondary_menu_news_tests")) {
			displayNewsCategory(Category.TESTS);
		}else if (tag.equals("secondary_menu_news_tutorials")) {
			displayNewsCategory(Category.TUTORIALS);
		}else if (tag.equals("secondary_menu_news_video_games")) {
			displayNewsCategory(Category.VIDEO_GAMES);
		}else if (tag.equals("secondary_menu_news_video")) {
			displayNewsCategory(Category.VIDEOS);
		}else if (tag.equals("main_menu_favorite")) {
			displayFavoriteNews();
		}else if (tag.equals("main_menu_comparison")) {
			showComparisonActivity();
		}else if (tag.equals("main_menu_keynote")) {
			showKeynoteActivity();
		}else if (tag.equals("main_menu_twitter")) {
			showTwitterActivity();
		}
		// The tutorial is started on top of the first content only while the cache flag says first
		// launch. The flag is then cleared so it appears once.
		if (CacheInformation.getInstance(this).isFirstLaunch()){
			showTutorialActivity();
			CacheInformation.getInstance(this).setFirstLaunch(false);
		}
	}

	private void showTutorialActivity(){
		Intent intent = new Intent(this, TutorialActivity.class);
		startActivity(intent);
	}

	/**
	 * Display current news category
	 */
	private void displayNewsCategory(int category) {
		NewsListFragment fragment = new NewsListFragment();
		fragment.setCategory(category);
		// The tag "NewsListFragment" is what onResume, setNightMode and onToolbarClickEvent look
		// up. Replace removes any favorites list already in the container.
		getFragmentManager().beginTransaction().replace(R.id.container, fragment, "NewsListFragment").commit();
	}

	/**
	 * Display favorite news category
	 */
	private void displayFavoriteNews() {
		FavoriteNewsListFragment fragment = new FavoriteNewsListFragment();
		// Tagged "FavoriteNewsListFragment" for the same lookups, and it replaces any category
		// list in the container.
		getFragmentManager().beginTransaction().replace(R.id.container, fragment, "FavoriteNewsListFragment").commit();

	}

	/**
	 * Start keynote activity
	 */
	private void showKeynoteActivity(){
		Intent browserIntent = new Intent(this, WebViewActivity.class);
		// The web view activity reads the page to load from the "url" extra.
		browserIntent.putExtra("url", "http://apple-news.example/keynote/mobile.php");
		startActivity(browserIntent);
	}

	/**
	 * Start comparison deals activity
	 */
	private void showComparisonActivity(){
		Intent browserIntent = new Intent(this, WebViewActivity.class);
		browserIntent.putExtra("url", "http://tech-news.example/deals/app.php");
		startActivity(browserIntent);
	}

	/**
	 * Show navigation pane
	 */
	public void showNavigationPane() {
		// Looked up on each call, and null-checked because the layout may not contain the pane.
		FrameLayout navigationPaneLayout = (FrameLayout) findViewById(R.id.navigation_pane);
		if (navigationPaneLayout != null) {
			navigationPaneLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hide navigation pane
	 */
	public void hideNavigationPane() {
		FrameLayout navigationPaneLayout = (FrameLayout) findViewById(R.id.navigation_pane);
		if (navigationPaneLayout != null) {
			navigationPaneLayout.setVisibility(View.GONE);
		}
	}


	/**
	 * Show Toolbar progress
	 */
	public void showToolbarProgress() {
		toolbarProgressView.setVisibility(View.VISIBLE);
		// The spinner and the settings action share the toolbar, so showing one hides the other.
		hideToobarActionSettings();
	}

	/**
	 * Hide Toolbar progress
	 */
	public void hideToolbarProgress() {
		toolbarProgressView.setVisibility(View.GONE);
		// This also makes the settings action visible again; displayItem relies on it when new
		// content is shown.
		showToobarActionSettings();
	}

	/**
	 * @return if toolbar progress is visible
	 */
	public boolean toolbarProgressIsVisible() {
		// Reflects only the spinner's visibility, not whether any load is still running.
		return (toolbarProgressView.getVisibility() == View.VISIBLE);
	}


	/**
	 * Show toolbar action settings
	 */
	public void showToobarActionSettings() {
		// Null until onCreateOptionsMenu has run, so early calls do nothing.
		if (toolbarSettingsActionBtn != null) {
			toolbarSettingsActionBtn.setVisible(true);
		}
	}

	/**
	 * Hide toolbar action settings
	 */
	public void hideToobarActionSettings() {
		if (toolbarSettingsActionBtn != null) {
			toolbarSettingsActionBtn.setVisible(false);
		}
	}

	/**
	 * Open article
	 */
	public void openNews(int category, long idNews, boolean noReadNewsFirst) {
			// The reader gets the category and the unread-first flag so it can browse the same
			// list the article came from.
			Intent intent = new Intent(this, NewsReaderActivity.class);
			intent.putExtra("news_id", idNews);
			intent.putExtra("category_id", category);
			intent.putExtra("no_read_news_first", noReadNewsFirst);
			startActivity(intent);
	}

	/**
	 * Open Single activity
	 */
	private void openSingleNews(long idNews) {
		// Only the id is passed, unlike openNews, because articles opened from a link have no
		// category context.
		Intent intent = new Intent(this, SimpleReaderActivity.class);
		intent.putExtra("news_id", idNews);
		startActivity(intent);
	}

	/**
	 * Open favorite news activity
	 */
	public void openFavoriteNews(long idNews) {
		// The "favorite" extra replaces the category, so the reader works from the favorites
		// instead.
		Intent intent = new Intent(this, NewsReaderActivity.class);
		intent.putExtra("news_id", idNews);
		intent.putExtra("favorite", true);
		startActivity(intent);
	}

    public void executeActionViewIntent(boolean openIfExistInMemoryCache){
        // Acts only on a view intent that has data. Other launches leave the normal menu flow
        // untouched.
        if ((getIntent().getAction() != null) && getIntent().getAction().equals(Intent.ACTION_VIEW) && (getIntent().getData() != null)) {
            Uri data = getIntent().getData();
            List<String> params = data.getPathSegments();
            long idNews = 0;
            if (params.size() > 0) {
                // Takes the first path segment and strips "news-". For example, "news-1234"
                // becomes "1234" and parses to 1234, while a segment that is not a number leaves
                // the id at 0.
                String sIdNews = params.get(0).replace("news-", "");
                try{
                    idNews  = Long.parseLong(sIdNews);
                }catch(NumberFormatException nfe){}
            }

            final long fIdNews = idNews;
            // An id of 0 or less means nothing usable was found, so nothing is opened.
            if (fIdNews > 0) {
                // The lookup runs on a new thread, and the reader opens and this activity finishes
                // only when DataManager returns the article.
                if (openIfExistInMemoryCache) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            News news = DataManager.getInstance(MainActivity.this).getNews(fIdNews);
                            if (news != null) {
                                openSingleNews(fIdNews);
                                finish();
                            }
                        }
                    });
                    thread.start();
                }else{
                    // Without the lookup the article opens at once, and finishing removes the main
                    // screen from the back stack.
                    openSingleNews(idNews);
                    finish();
                }
            }
        }
    }
	/**
	 * Show tweets activity
	 */
	private void showTwitterActivity() {
		Intent intent = new Intent(this, TwitterActivity.class);
		startActivity(intent);
	}


	/**
	 * Show settings screen
	 *
	 */
	private void showSettingsActivity() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

    /**
     * Show donation screen
     *
     */
    public void showDonationActivity() {
        Intent intent = new Intent(this, DonationActivity.class);
        startActivity(intent);
    }

	/**
	 * Show special offers screen
	 */
	private void showSpecialOffersActivity() {
		Intent intent = new Intent(this, SpecialOffersActivity.class);
		startActivity(intent);
	}
	/**
	 * Async task remove old tweets
	 */
	private void removeOldTweets() {
		// Deleting old tweets goes through DataManager in the background so the main thread stays
		// responsive.
		new RemoveOldTweetsTask().execute();
	}


	/**
	 * Async task remove old tweets task
	 */
	private class RemoveOldTweetsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... unused) {
			// The activity is passed as the context for both the DataManager instance and the
			// deletion.
			DataManager.getInstance(MainActivity.this).deleteOldTweets(MainActivity.this);
			return null;
		}

		protected void onPostExecute(Void unused) {
		}
	}


	/**
	 * Remove old articles
	 */
	private void removeOldArticles() {
		// Runs like removeOldTweets, but deletes old articles instead.
		new RemoveOldArticlesTask().execute();
	}


	/**
	 * Async task remove old articles
	 */
	private class RemoveOldArticlesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... unused) {
			// The deletion happens on the task's worker thread; the result is null because nothing
			// is reported back.
			DataManager.getInstance(MainActivity.this).deleteOldArticles(MainActivity.this);
			return null;
		}

		protected void onPostExecute(Void unused) {
		}
	}


	/**
	 * Display splash screen
	 */
	private void displaySplashScreen() {
		splashScreenImageView.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		// The timer is created once per instance, so a resume during the splash does not schedule
		// a second task.
		if (timer == null){
			timer = new Timer();
			// The delay is 5000 ms, after which the task swaps the splash for the general news
			// list.
			timer.schedule(task, 5000);
		}
		// The splash is held in portrait. The timer task later calls initRotate to apply the
		// user's rotation preference.
		ScreenUtils.setOrientationPortrait(MainActivity.this);
	}


	/**
	 * TimerTask init splashscreen
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// Timer tasks run on the timer's thread, so view and fragment work is posted to the UI
			// thread.
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A fragment commit after the activity has saved its state throws
					// IllegalStateException. It is printed and swallowed here instead of crashing
					// the app.
					try{
						initRotate();
						displayItem("secondary_menu_news_general");
						splashScreenImageView.setImageDrawable(null);
						System.gc();
					}catch(IllegalStateException e){
						e.printStackTrace();
					}
				}
			});
			// Set on the timer thread right after posting, so later resumes skip the splash even
			// if the posted work has not run yet.
			splashScreenAlreadyStarted = true;
		}
	};

    @Override
    public void publishSucceed() {
        // The success, failure and login-error outcomes each show a popup of the same type with a
        // different message.
        Utils.showPopup(getFragmentManager(), PopupDialogFragment.TYPE_FACEBOOK, getResources().getString(R.string.success_facebook_publish), null);
    }

    @Override
    public void publishFailed() {
        Utils.showPopup(getFragmentManager(), PopupDialogFragment.TYPE_FACEBOOK, getResources().getString(R.string.error_facebook_publish), null);
    }

    /**
     * A cancelled publish or cancelled login shows nothing.
     */
    @Override
    public void publishCanceled() {

    }

    @Override
    public void publishCancelLogin() {

    }

    @Override
    public void publishErrorLogin() {
        Utils.showPopup(getFragmentManager(), PopupDialogFragment.TYPE_FACEBOOK, getResources().getString(R.string.error_facebook_login), null);
    }

    public AbsListView.OnScrollListener onScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// At the top of the list, the pane is shown only once the first row is flush with
				// the top. For example, a row partly scrolled to top -40 keeps the pane as it is.
				if (firstVisibleItem == 0) {
					View v = view.getChildAt(0);
					// An empty list has no child, so the offset counts as 0 and the pane is shown.
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0) {
						MainActivity.this.showNavigationPane();
					}
				} else if (totalItemCount - visibleItemCount > firstVisibleItem) {
					MainActivity.this.hideNavigationPane();
				}
			}
		};
	}

}
