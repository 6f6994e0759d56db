/*
 * Shows a category's news articles from the local content provider as a swipeable list, with up to
 * two ad rows in it. When the fragment resumes it restarts a cursor loader; onCreateLoader builds
 * the query from the category and sort preference, and onLoadFinished turns the rows into cells in
 * the shared cells list that NewsAdapter and NewsWrapper bind to row views. Pull-to-refresh, or
 * resuming with the refresh-after-resume preference set, starts an NewsExtractor task; on success
 * it restarts the loader. Swipes toggle favourites, open comments or competitions, or share; taps
 * open the article or an ad.
 */
package com.norsaria.kulturegeek.news.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsfire.adUnitJAR.sdk.AFAdSDK;
import com.norsaria.kulturegeek.KultureGeekActivity;
import com.norsaria.kulturegeek.MainActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.cache.CacheInformation;
import com.norsaria.kulturegeek.client.CommentLoader;
import com.norsaria.kulturegeek.client.ImageLoader;
import com.norsaria.kulturegeek.client.NewsExtractor;
import com.norsaria.kulturegeek.comments.CommentsActivity;
import com.norsaria.kulturegeek.competition.CompetitionActivity;
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.kulturegeek.customviews.popup.ReadNoReadPopupDialogFragment;
import com.norsaria.kulturegeek.data.DataManager;
import com.norsaria.kulturegeek.data.providers.NewsProvider;
import com.norsaria.kulturegeek.model.Ad;
import com.norsaria.kulturegeek.model.Category;
import com.norsaria.kulturegeek.model.News;
import com.norsaria.kulturegeek.model.cell.newslist.NewsListCell;
import com.norsaria.kulturegeek.model.cell.newslist.NewsListCellAd;
import com.norsaria.kulturegeek.model.cell.newslist.NewsListCellNews;
import com.norsaria.kulturegeek.parameters.ParametersManager;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.share.ShareManager;
import com.norsaria.kulturegeek.utils.Utils;
import com.norsaria.kulturegeek.web.WebViewActivity;
import com.norsaria.utils.DateUtils;
import com.wdullaer.swipeactionadapter.SwipeActionAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Must receive a category through setCategory before its loader first runs, since both the query
 * filter and refreshData read that field; until then it holds the int default of 0.
 */
public class NewsListFragment extends Fragment implements SwipeActionAdapter.SwipeActionListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener
{
	public static final String TAG = "NewsListFragment";
	private Activity activity = null;
	private ImageLoader imageLoader = null;
	private CommentLoader commentLoader = null;
	private Typeface fontLight = null;
	private Typeface font = null;
	private Typeface fontBold = null;
	private Typeface fontCondensedBold = null;
	/**
	 * Category id used as the query filter and passed to NewsExtractor and openNews;
	 * Category.GENERAL means no filter and Category.IADDICT means nothing to download.
	 */
	private int category;
	private ListView listView;
	private SwipeActionAdapter swipeAdapter;
	/**
	 * Wraps the cells list; swipeAdapter wraps this adapter, and the ListView is given
	 * swipeAdapter.
	 */
	private NewsAdapter adapter;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * True when unread articles are sorted before the rest; read from preferences in onCreateView
	 * and flipped by setNoReadArticlesFirstOrDefault.
	 */
	private boolean noReadNewsFirst = false;
	/**
	 * Holds the last download task even after it finishes, so callers test its status as well as
	 * null before starting another or hiding progress.
	 */
	private AsyncTask<?, ?, ?> loadNewsTask = null;
	/**
	 * Set in onResume and cleared in onPause; onSwipe ignores gestures while it is false.
	 */
	private boolean fragmentIsVisible = false;

	/**
	 * The same list instance is handed to NewsAdapter, so fillListCells changes its contents in
	 * place and never assigns a new list to this field.
	 */
	private List<NewsListCell> cells = new LinkedList<NewsListCell>();
	/**
	 * Ads for the cells at positions 4 and 9; null means no ad for that slot, and hasActions,
	 * populateFrom and onItemClick all test them by those two positions.
	 */
	private Ad ad1, ad2;

	/**
	 * Uses the activity stored in onAttach, which runs before this; the adapter itself is made
	 * later, in onViewCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.news_list_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.news_list);    
		// The sort choice is read once here; later changes go through
		// setNoReadArticlesFirstOrDefault, which keeps this field and the preference in step.
		this.noReadNewsFirst = (PreferencesManager.getInstance(activity).getNewsListTypeDipslay() == PreferencesManager.NEWS_LIST_TYPE_DISPLAY_TYPE_NO_READ_FIRST);        
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeColors(0xFFFF9900, 0xFFFF9900, 0xFFEC7A4F, 0xFFEC7A4F);

		// The four typefaces are created once per view and reused by every row bind in
		// NewsWrapper.populateFrom.
		fontLight = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue_light.ttf");
		font = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue.ttf");
		fontBold = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue_bold.ttf");
		fontCondensedBold = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue_condensed_bold.ttf");

		imageLoader = new ImageLoader(activity);
		commentLoader = new CommentLoader(activity);

		// Ads are chosen before the list is built, so the first fillListCells already knows
		// whether ad1 and ad2 exist.
		initAds();
		
		// Lets onCreateOptionsMenu run for this fragment; onResume also calls
		// invalidateOptionsMenu so it runs again each time the fragment comes back.
		setHasOptionsMenu(true);

		return view;
	}

	/**
	 * The list is set up here because the ListView found in onCreateView now exists; onResume,
	 * which restarts the loader that fills the adapter, comes after this.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initList();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * Restarting the loader on each resume re-reads the database, so changes made while the
	 * fragment was paused (read state, favourites) show up.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		activity.invalidateOptionsMenu();
		fragmentIsVisible = true;
		
		// start loaders
		commentLoader.start();

		// refresh data
	    refreshListView();
        	    
	    // refresh after resume
	    if (PreferencesManager.getInstance(activity).isRefreshAfterResume())
	    	refreshData();
	}

	/**
	 * Stops the comment loader and cancels any running download, then hides the progress so the
	 * pull gesture works again when the user returns.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		fragmentIsVisible = false;

		// stop loaders
		commentLoader.stop();

		// cancel load news task
		if (loadNewsTask != null)
		{
			// Cancelling does not clear the field; onRefresh and refreshData see a status other
			// than RUNNING and are free to start a new task.
			loadNewsTask.cancel(true);
			hideProgress();
		}
	}
	
	/**
	 * While the host MainActivity shows its toolbar progress, the toolbar settings action is
	 * hidden whenever the menu is rebuilt.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		if (activity instanceof MainActivity)
		{
			if(((MainActivity)activity).toolbarProgressIsVisible())
				((MainActivity)activity).hideToobarActionSettings();
		}
	}

	/**
	 * Returns 0 when the list has no child. The first child's height stands in for every row above
	 * it.
	 */
	public int getScrollY(AbsListView view)
	{
		int toReturn = 0;
		View c = view.getChildAt(0);
		if (c == null) 
			return 0;

		final int firstVisiblePosition = view.getFirstVisiblePosition();
		// For example, first visible position 2, child top -30 and height 100 gives 30 + 2 * 100 =
		// 230.
		toReturn = -c.getTop() + firstVisiblePosition * c.getHeight();

		// From the second row on, drawer_menu_height pixels are added to that sum, so 230 becomes
		// 230 plus that dimension.
		if (firstVisiblePosition >= 1)
			toReturn += activity.getResources().getDimensionPixelSize(R.dimen.drawer_menu_height);

		return toReturn;
	}

	/**
	 * Premium users return at once, so ad1 and ad2 keep their current values, null on a first run,
	 * and no ad rows are inserted.
	 */
	private void initAds()
	{
		boolean showAd = !CacheInformation.getInstance(activity).isPremium();
		if (!showAd)
			return;

		// Ads come either from the URLs and texts in ParametersManager or from the host activity's
		// ad views.
		boolean customAd = ParametersManager.getInstance(activity).isCustomAd();
		if (customAd)
		{ // if you have to initialize custom ads
			// Both ad URLs must be non-empty; if either is empty, both slots are cleared, so one
			// ad is never shown alone from custom settings.
			if (!ParametersManager.getInstance(activity).getNewsAd1URL().equals("") && !ParametersManager.getInstance(activity).getNewsAd2URL().equals(""))
				initCustomAds();
			else
			{
				ad2 = null;
				ad1 = null;
			}
		}
		else // not custom
			initAppsfireAds();
	}

	/**
	 * Builds both Ad objects from the stored settings only when both URLs are non-empty; otherwise
	 * ad1 and ad2 are left as they were.
	 */
	private void initCustomAds()
	{
		if (ParametersManager.getInstance(activity).getNewsAd1URL().length() > 0 && ParametersManager.getInstance(activity).getNewsAd2URL().length() > 0)
		{
			ad1 = new Ad(ParametersManager.getInstance(activity).getNewsAd1IconURL(), ParametersManager.getInstance(activity).getNewsAd1Category(), ParametersManager.getInstance(activity).getNewsAd1Cost(), ParametersManager.getInstance(activity).getNewsAd1URL(), ParametersManager.getInstance(activity).getNewsAd1Title());

			ad2 = new Ad(ParametersManager.getInstance(activity).getNewsAd2IconURL(), ParametersManager.getInstance(activity).getNewsAd2Category(), ParametersManager.getInstance(activity).getNewsAd2Cost(), ParametersManager.getInstance(activity).getNewsAd2URL(), ParametersManager.getInstance(activity).getNewsAd2Title());
		}
	}

	/**
	 * Casts the activity to KultureGeekActivity without a check, so this path needs that host.
	 * Each of the two calls to getAdView fills one slot.
	 */
	private void initAppsfireAds()
	{
		ad1 = ((KultureGeekActivity) activity).getAdView();
		ad2 = ((KultureGeekActivity) activity).getAdView();

		if (ad1 != null)
		{ // if it's ok for ad1
			// A price of "free" in any letter case is replaced by the localized free string; any
			// other price gets a euro sign appended, so "0.99" becomes "0.99€".
			if (ad1.getPriceText().toLowerCase(Locale.getDefault()).equals("free"))
				ad1.setPriceText(activity.getResources().getString(R.string.free));
			else
				ad1.setPriceText(ad1.getPriceText() + "€");
		}

		if (ad2 != null)
		{ // if it's ok for ad2
			if (ad2.getPriceText().toLowerCase(Locale.getDefault()).equals("free"))
				ad2.setPriceText(activity.getResources().getString(R.string.free));
			else
				ad2.setPriceText(ad2.getPriceText() + "€");
		}

		// If either slot is still null, the custom ads fill both slots when both URLs are set, and
		// a listener waits for onAdsLoaded to run the selection again.
		if (ad1 == null || ad2 == null)
		{ // if an ad is missing, fall back to custom ads and wait for the ads to load
			initCustomAds();
			((KultureGeekActivity) activity).setAdListener(new KultureGeekActivity.AdListener()
			{
				@Override
				public void onEngageSDKInitialized()
				{}

				@Override
				public void onAdUnitInitialized()
				{}

				@Override
				public void onLeaveApplication()
				{}

				@Override
				public void onAdsLoaded()
				{
					// Runs the whole ad selection again now that ads are available, then rebuilds
					// the cells so the ad rows are inserted.
					initAds();
					refreshListView();
				}

				@Override
				public void onNativeAdAvailable()
				{}

				@Override
				public void onModalAdPreDisplay()
				{}

				@Override
				public void onModalAdPreDismiss()
				{}

				@Override
				public void onModalAdFailedToDisplay(AFAdSDK.AFAdSDKError error)
				{}

				@Override
				public void onModalAdDisplayed()
				{}

				@Override
				public void onModalAdDismissed()
				{}

				@Override
				public void onModalAdAvailable()
				{}

				@Override
				public void onInStreamAdAvailable()
				{}
			});
		}
	}

	/**
	 * The swipe adapter wraps NewsAdapter, so positions in its callbacks are the same indexes as
	 * in the cells list.
	 */
	private void initList()
	{
		// Init the adapter and the swipe adapter 
		adapter = new NewsAdapter();
		// setListView hands the list to the swipe adapter, which needs it before the list gets its
		// adapter on the next step.
		swipeAdapter = new SwipeActionAdapter(adapter);
		swipeAdapter.setSwipeActionListener(this).setDimBackgrounds(true).setListView(listView);

		// Link the swipe adapter to the view
		listView.setAdapter(swipeAdapter);
    
		// Init the background in function of the swipe direction
		swipeAdapter.addBackground(-2, R.layout.news_list_cell_bg_left_far)
				          .addBackground(-1, R.layout.news_list_cell_bg_left)
				          .addBackground(2, R.layout.news_list_cell_bg_right_far)
				          .addBackground(1, R.layout.news_list_cell_bg_right)
				          .addBackground(-3, R.layout.news_list_cell_bg_left_very_far);
		// Taps go to onItemClick, while swipes come back through the SwipeActionListener methods.
		listView.setOnItemClickListener(this);
		if (activity instanceof MainActivity)
			listView.setOnScrollListener(((MainActivity)activity).onScrollListener());
	}
	
	/**
	 * Restarts loader 0, so onCreateLoader runs again with the current category and sort order.
	 * Returns at once if the fragment has not been attached.
	 */
	public void refreshListView()
	{
		if (activity == null) return;
		// Posted to the UI thread, so callers such as the download and ad callbacks can use it
		// from any thread.
		activity.runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				try
				{
			    getLoaderManager().restartLoader(0, null, NewsListFragment.this);
				}
				catch (IllegalStateException e)
				{
					// getLoaderManager throws IllegalStateException when the fragment is not
					// attached to an activity; the error is printed and the reload is skipped.
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Positions 4 and 9 are the ad slots set up by fillListCells, so swipes are turned off there
	 * whenever the matching ad exists.
	 */
	@Override
	public boolean hasActions(int position)
	{
		return !(ad1 != null && position == 4) && !(ad2 != null && position == 9);
	}

	/**
	 * Returning false keeps every swiped row in the list; the gesture only runs its action.
	 */
	@Override
	public boolean shouldDismiss(int position, int direction)
	{
			return false;
	}

	/**
	 * Each entry of positionList is paired with the entry at the same index in directionList. Ad
	 * cells are passed over, but the adapter is still refreshed.
	 */
	@Override
	public void onSwipe(int[] positionList, int[] directionList)
	{
		if (!fragmentIsVisible) return;
		for (int i = 0; i < positionList.length; i++)
		{
			int position = positionList[i];
			NewsListCell cell = adapter.getItem(position);
			// Only news cells carry an action; the sign of the direction picks the side and its
			// size picks how far the row was swiped.
			if (cell instanceof NewsListCellNews)
			{
				News news = ((NewsListCellNews) cell).getNews();
				
				// same direction values as the backgrounds set in initList()
				int direction = directionList[i];
				switch (direction)
				{
					// A short swipe in the positive direction toggles the favourite, whatever kind
					// of article it is.
					case 1:
						setFavorite(position,((NewsListCellNews) cell));
						break;
					// For articles that are not KultureGeek articles a far swipe also toggles the
					// favourite; otherwise it opens the competition or the comments screen.
					case 2:
						if (!news.isKultureGeekArticle())
							setFavorite(position,((NewsListCellNews) cell));
						else if(news.isKultureGeekCompetition())
							showCompetition(news.getId());
						else 
							showComments(news.getId());
						break;
					case 3:
						if (!news.isKultureGeekArticle())
							setFavorite(position,((NewsListCellNews) cell));
						else if(news.isKultureGeekCompetition())
							showCompetition(news.getId());
						else 
							showComments(news.getId());
						break;
					// Negative directions share the article through Twitter (-1), Facebook (-2) or
					// email (-3), matching the backgrounds registered in initList.
					case -1:
						ShareManager.getInstance(activity).shareNewsViaTwitter(news);
						break;
					case -2:
						ShareManager.getInstance(activity).shareNewsViaFacebook(news);
						break;
					case -3:
						ShareManager.getInstance(activity).shareNewsViaEmail(news);
						break;
					default:
					  break;
				}  
			}
			// Refreshing after each swipe redraws the darkened state and any favourite change made
			// above.
			swipeAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(int position)
	{}
	
	/**
	 * CommentsActivity gets the article id under the "post_id" extra.
	 */
	private void showComments(long idArticle)
	{
		Intent intent = new Intent(activity, CommentsActivity.class);
		intent.putExtra("post_id", idArticle);
		startActivity(intent);
	}
	
/**
 * CompetitionActivity gets the article id under the "competition_post_id" extra.
 */
private void showCompetition(long idArticle)
	{
		Intent intent = new Intent(activity,CompetitionActivity.class);
		intent.putExtra("competition_post_id", idArticle);
		startActivity(intent);
	}
	
	
	/**
	 * Saves the flipped favourite flag through DataManager first, and only if that reports success
	 * does it change the row shading, show a popup and update the in-memory News.
	 */
	private void setFavorite(int position,NewsListCellNews newsListCell)
	{
		long idNews = newsListCell.getNews().getId();
		boolean favorite = newsListCell.getNews().isFavorite();
		boolean updated = DataManager.getInstance(activity).setFavorite(idNews, !favorite);
		// When the update fails nothing else changes, so the row and the News object keep the
		// state that is still stored.
		if (updated)
		{
			if (!favorite)
			{
				swipeAdapter.addDarkenSwipeRightCell(position);
				Utils.showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_FAVORITE_ADD, activity.getString(R.string.success_news_favorite_add), null);
			}
			else
			{
				swipeAdapter.removeDarkenSwipeRightCell(position);
				Utils.showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_FAVORITE_DELETE, activity.getString(R.string.success_news_favorite_remove), null);
			}
			newsListCell.getNews().setFavorite(!favorite);
		}
	}

	/**
	 * Ignores id and bundle; the query depends only on the category and noReadNewsFirst fields.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
	{
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		// Category.GENERAL loads all rows without a category filter; any other value filters on category_id.
		if (category != Category.GENERAL)
		{
			selection = "category_id = ?";
			selectionArgs = new String[] {String.valueOf(category)};
		}
	
		// With unread articles first, no_read sorts descending and date breaks ties, newest first
		// inside each group.
		String sortOrder = "date DESC";
		if (noReadNewsFirst)
			sortOrder = "no_read DESC, date DESC";

		// Queries the "news_categories" path under NewsProvider's content URI. A null projection
		// asks for every column, which fillListCells reads by name.
		Uri rowUri = Uri.withAppendedPath(NewsProvider.CONTENT_URI, "news_categories");
		return new CursorLoader(activity, rowUri, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * A null cursor shows the progress; with data the cells are rebuilt.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		if (data == null)
			showProgress();
		else
		{
			fillListCells(data);
			// The progress stays on while a download is still running, so it is not hidden before
			// loadSuccess or loadFailed runs.
			if (loadNewsTask == null || loadNewsTask.getStatus() != AsyncTask.Status.RUNNING)
				hideProgress();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{}

	/**
	 * Reads the cursor from its first row, also when the loader delivers it again, and builds one
	 * news cell per distinct URL, then adds the ad cells.
	 */
	private void fillListCells(Cursor data)
	{
		// A closed cursor is skipped and the current cells stay as they are.
		if (data.isClosed()) return;
		// Moving to -1 makes the first moveToNext land on row 0, even if the cursor was read
		// before.
		data.moveToPosition(-1);
		List<String> listURL = new LinkedList<String>();

		List<NewsListCell> workingListCell = new LinkedList<NewsListCell>();
		// Every row is read, but only the first row for each URL in sort order becomes a cell;
		// listURL.contains scans the list once per row.
		while (data.moveToNext())
		{
			long id = data.getLong(data.getColumnIndex("_id"));
			String url = data.getString(data.getColumnIndex("url"));
			String title = data.getString(data.getColumnIndex("title"));
			String content = data.getString(data.getColumnIndex("content"));
			long date = data.getLong(data.getColumnIndex("date"));
			long modified = data.getLong(data.getColumnIndex("modified"));
			int commentCount = data.getInt(data.getColumnIndex("comment_count"));
			String commentStatus = data.getString(data.getColumnIndex("comment_status"));
			String thumbnail = data.getString(data.getColumnIndex("tumbnail"));
			String type = data.getString(data.getColumnIndex("type"));
			String authorNickname = data.getString(data.getColumnIndex("author_nickname"));
			long getFromWebServerDate = data.getLong(data.getColumnIndex("get_from_webserver_date"));
			// The no_read, favorite and z_category columns are stored as integers, and only the
			// value 1 counts as true.
			boolean noRead = data.getInt(data.getColumnIndex("no_read")) == 1;
			boolean favorite = data.getInt(data.getColumnIndex("favorite")) == 1;
			boolean zCategory = data.getInt(data.getColumnIndex("z_category")) == 1;

			// Each News gets a one-element category list; populateFrom takes its first entry for
			// the thumbnail loader.
			int category = data.getInt(data.getColumnIndex("category_id"));
			List <Integer> categories = new LinkedList<Integer>();
			categories.add(category);

			// if no duplicates entry
			if (!listURL.contains(url))
			{
				// Builds a News from the values read above; rows whose URL was already seen are
				// dropped and their values discarded.
				News news = new News(id,url, title, content, date, modified, commentCount, commentStatus, thumbnail, type, authorNickname, categories, getFromWebServerDate, noRead, favorite, zCategory);
				workingListCell.add(new NewsListCellNews(news));

				listURL.add(url);
			}
		}

		// ad
		int count = workingListCell.size();
		// count is taken before any insertion. With 12 news cells and both ads, the first ad goes
		// to index 4, the next five news cells shift to 5..9, and the second ad goes to index 9,
		// giving 14 cells; with 7 cells only the first ad is added.
		if (count > 4 && ad1 != null)
			workingListCell.add(4, new NewsListCellAd());
		if (count > 9 && ad2 != null)
			workingListCell.add(9, new NewsListCellAd());

		// Clearing and refilling the same list keeps the adapter's reference valid; the new cells
		// are fully built before the old ones are removed.
		cells.clear();
		cells.addAll(workingListCell);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Disables the pull gesture so another refresh cannot be started while one runs, and shows the
	 * toolbar progress when the host is a MainActivity.
	 */
	private void showProgress()
	{
		try
		{
		swipeLayout.setEnabled(false);
		if (activity instanceof MainActivity)
		  ((MainActivity) activity).showToolbarProgress();
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Also stops the pull spinner; IllegalStateException is printed and ignored, as in
	 * showProgress.
	 */
	private void hideProgress()
	{
		try
		{
			swipeLayout.setEnabled(true);
			swipeLayout.setRefreshing(false);

			if (activity instanceof MainActivity)
			((MainActivity) activity).hideToolbarProgress();
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Starts a network update for the current category, unless one is still running; the loader
	 * restart in loadSuccess then shows the new rows.
	 */
	private void refreshData()
	{
		// For Category.IADDICT there is nothing to download, so only the pull spinner is stopped
		// and no progress is shown.
		if (category == Category.IADDICT)
			// no category to update
			swipeLayout.setRefreshing(false);
		else
		{
		    showProgress();

		  	// When a task is still RUNNING the progress is shown, but no second task is started;
		  	// the running task's callbacks will hide it.
		  	if (loadNewsTask == null || loadNewsTask.getStatus() != AsyncTask.Status.RUNNING)
		  	{
		  	  loadNewsTask = NewsExtractor.loadNews(activity, category, new NewsExtractor.LoadNewsListener()
		  	  {
		  	  	@Override
		  	  	public void loadSuccess()
		  	  	{
		  	  		try
		  	  		{
		  	  		  // Runs before the reload so the MainActivity can act on its pending view
		  	  		  // intent once news has arrived.
		  	  		  if (activity instanceof MainActivity)
		  	  			((MainActivity) activity).executeActionViewIntent(false);
		  	  		  // Stores the time of this successful update in CacheInformation.
		  	  		  CacheInformation.getInstance(activity).setLastUpdateDate(System.currentTimeMillis());
		  	  		  refreshListView();
		  	  		  hideProgress();
		  	  		  // Restarts the comment loader so comment counts are fetched again for the
		  	  		  // reloaded rows.
		  	  		  commentLoader.restart();
		  	  		}
		  	  		catch (IllegalStateException e)
		  	  		{
		  	  			e.printStackTrace();
		  	  		}
		  	  	}

		  	  	// On failure the progress is hidden and an error popup is shown; the list keeps
		  	  	// its current rows.
		  	  	@Override
		  	  	public void loadFailed()
		  	  	{
		  	  		try
		  	  		{
		  	  			hideProgress();
		  	  			Utils.showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_ERROR, activity.getResources().getString(R.string.error_update_news_error), null);
		  	  		}
		  	  		catch(IllegalStateException e)
		  	  		{
		  	  			e.printStackTrace();
		  	  		}
		  	  	}
		  	  });
		  	}
		}
	}

	/**
	 * One row layout holds both a news part and an ad part, and populateFrom shows one part and
	 * hides the other.
	 */
	class NewsAdapter extends ArrayAdapter<NewsListCell>
	{
		NewsAdapter()
		{
			// Passes the fragment's cells list, so changes made by fillListCells show up after
			// notifyDataSetChanged.
			super(getActivity(), R.layout.news_list_cell, cells);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			NewsWrapper wrapper = null;
			// New rows get a NewsWrapper stored in their tag; recycled rows reuse it, so the view
			// lookups run once per inflated row.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.news_list_cell, parent, false);
				wrapper = new NewsWrapper(convertView);
				convertView.setTag(wrapper);
			}
			else
				wrapper = (NewsWrapper) convertView.getTag();

			// The position is passed along because ad slots and the swipe shading are keyed by
			// position.
			wrapper.populateFrom(getItem(position), position);

			return (convertView);
		}

	}

	/**
	 * Holds the child views of one row. Since rows are recycled, each bind must set every
	 * visibility, color and text it changes, in both branches.
	 */
	class NewsWrapper
	{
		// news
		private View newsSeparatorTop = null;
		private View newsSeparatorBottom = null;
		private RelativeLayout newsCellContent = null;
		private TextView titleView = null;
		private TextView authorDateCommentView = null;
		private ImageView thumbnailView = null;
		private ImageView newsView = null;
		private View borderLeft = null;

		// ad
		private View adSeparatorTop = null;
		private View adSeparatorBottom = null;
		private RelativeLayout newsCellAd = null;
		private TextView adTitleView = null;
		private TextView adCategoryView = null;
		private ImageView adThumbnailView = null;
		private Button adPriceBtn = null;
		private Button adDownloadBtn = null;

		/**
		 * Looks up both the news and the ad child views, since any row may later show either kind
		 * of cell.
		 */
		NewsWrapper(View row)
		{
			// news
			this.newsSeparatorTop = row.findViewById(R.id.news_list_cell_separator_top);
			this.newsSeparatorBottom = row.findViewById(R.id.news_list_cell_separator_bottom);
			this.newsCellContent = (RelativeLayout) row.findViewById(R.id.list_cell_news);
			this.titleView = (TextView) row.findViewById(R.id.news_list_cell_title);
			this.authorDateCommentView = (TextView) row.findViewById(R.id.news_list_cell_author_date_comment);
			this.thumbnailView = (ImageView) row.findViewById(R.id.news_list_cell_thumbnail);
			this.newsView = (ImageView) row.findViewById(R.id.news_list_cell_news_icon);
			this.borderLeft = (View) row.findViewById(R.id.news_list_cell_border_left);

			// ad
			this.adSeparatorTop = row.findViewById(R.id.news_list_cell_ad_separator_top);
			this.adSeparatorBottom = row.findViewById(R.id.news_list_cell_ad_separator_bottom);
			this.newsCellAd = (RelativeLayout) row.findViewById(R.id.list_cell_ad);
			this.adTitleView = (TextView) row.findViewById(R.id.news_list_cell_ad_title);
			this.adCategoryView = (TextView) row.findViewById(R.id.news_list_cell_ad_category);
			this.adThumbnailView = (ImageView) row.findViewById(R.id.news_list_cell_ad_thumbnail);
			this.adPriceBtn = (Button) row.findViewById(R.id.news_list_cell_ad_price_btn);
			this.adDownloadBtn = (Button) row.findViewById(R.id.news_list_cell_ad_download_btn);
		}

		/**
		 * Binds one cell to this row: for news it sets title, byline, thumbnail, border color and
		 * swipe state; for an ad it takes the ad for slot 4 or 9.
		 */
		@SuppressLint("SetJavaScriptEnabled")
		void populateFrom(NewsListCell cell, int position)
		{
			if (cell instanceof NewsListCellNews)
			{
				this.newsCellContent.setVisibility(RelativeLayout.VISIBLE); // show news
				this.newsCellAd.setVisibility(RelativeLayout.GONE); // hide ad

				News news = ((NewsListCellNews) cell).getNews();
				// set views visibility
				this.newsView.setVisibility(ImageView.GONE);
				// get datas
				String title = news.getTitle();
				String thumbnail = news.getThumbnail();
				String author = news.getAuthorNickname();
				long lDate = news.getDate();
				int nbComments = news.getCommentCount();

				// if news if not posted today, show date, else show time
				String sDate = "";
				// A date counts as today when day, month and year all match in the default time
				// zone; today's articles show "HH:mm", older ones "dd-MM-yyyy".
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date(lDate));
				Calendar today = Calendar.getInstance();
				if (today.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) && today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))
					sDate = DateUtils.convertDateToString(lDate, "HH:mm");
				else
					sDate = DateUtils.convertDateToString(lDate, "dd-MM-yyyy");

				// Zero comments use the no_comment string; 3 comments give "3 " followed by the
				// plural form chosen for 3.
				String sComment = activity.getResources().getString(R.string.no_comment);
				if (nbComments > 0)
					sComment = nbComments + " " + activity.getResources().getQuantityString(R.plurals.comment, nbComments);

				// Author, date and comment text are joined with " - " and shown in upper case.
				String authorDateCommentText = author + " - " + sDate + " - " + sComment;

				// The new icon, hidden above on every bind, is shown only when the article's fetch
				// time equals CacheInformation's last news backup date.
				boolean noRead = news.isNoRead();
				long lUpdateDate = news.getGetFromWebServerDate();
				long lLastUpdateDate = CacheInformation.getInstance(activity).getLastNewsBackupDate();
				boolean favorite = news.isFavorite();
				String url = news.getUrl();

				// Without a category, the image loader gets Category.GENERAL, the same value onCreateLoader
				// treats as no filter.
				int category = Category.GENERAL;
				if (news.getCategories().size() > 0)
					category = news.getCategories().get(0);

				boolean zCategory = news.iszCategory();
				if (zCategory)
					titleView.setTypeface(fontBold);
				else
					titleView.setTypeface(fontLight);
				authorDateCommentView.setTypeface(fontCondensedBold);

				this.titleView.setText(Html.fromHtml(title));
				this.authorDateCommentView.setText(authorDateCommentText.toUpperCase(Locale.getDefault()));

				// if it's a new article, display the new icon
				if (lUpdateDate == lLastUpdateDate)
					this.newsView.setVisibility(ImageView.VISIBLE);

				// Starts the thumbnail load into this row's image view, and asks the comment
				// loader to update the byline for this news.
				imageLoader.DisplayImage(category, thumbnail, this.thumbnailView);
				commentLoader.DisplayComment(news, this.authorDateCommentView);

				// for articles not read
				if (noRead)
				{
					// Unread articles get a border color chosen by which site their URL contains;
					// read articles get the default color.
					if (url.contains("news-site.example"))
						borderLeft.setBackgroundColor(activity.getResources().getColor(R.color.news_list_cell_border_left_default_no_read));
					else if (url.contains("partner-news.example"))
						borderLeft.setBackgroundColor(activity.getResources().getColor(R.color.news_list_cell_border_left_iaddict_no_read));
					else
						borderLeft.setBackgroundColor(activity.getResources().getColor(R.color.news_list_cell_border_left_promos_no_read));
				}
				else
					borderLeft.setBackgroundColor(activity.getResources().getColor(R.color.news_list_cell_border_left_default));
				// favorites
				if (favorite)
					swipeAdapter.addDarkenSwipeRightCell(position);
				else
					swipeAdapter.removeDarkenSwipeRightCell(position);
	  		// The far-left swipe action is offered only for KultureGeek articles with comments
	  		// open.
	  		if (news.isKultureGeekArticle() && news.isCommentsOpen())
	  			swipeAdapter.showFarLeftCell(position);
	  		else
	  			swipeAdapter.hideFarLeftCell(position);
	  		
				// night mode
				if (PreferencesManager.getInstance(activity).isNightMode())
				{
					this.titleView.setTextColor(activity.getResources().getColor(R.color.night_text_color));
					this.newsSeparatorTop.setBackgroundColor(activity.getResources().getColor(R.color.night_list_separator_top));
					this.newsSeparatorBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_list_separator_bottom));
				}
				else
				{
					this.titleView.setTextColor(activity.getResources().getColor(R.color.text_color));
					this.newsSeparatorTop.setBackgroundColor(activity.getResources().getColor(R.color.list_separator_top));
					this.newsSeparatorBottom.setBackgroundColor(activity.getResources().getColor(R.color.list_separator_bottom));
				}
			}
			else if (cell instanceof NewsListCellAd)
			{
				// Ad rows show their parts and the download label each time, since the row may
				// have held a news cell before.
				this.newsCellAd.setVisibility(RelativeLayout.VISIBLE); // show ad
				this.newsCellContent.setVisibility(RelativeLayout.GONE); // hide news

				adTitleView.setTypeface(fontLight, Typeface.NORMAL);
				adCategoryView.setTypeface(fontCondensedBold);
				adDownloadBtn.setTypeface(font);
				adPriceBtn.setTypeface(fontBold);
				adDownloadBtn.setText(activity.getResources().getString(R.string.download));

				// The ad is chosen by position, the same rule as hasActions and onItemClick; if
				// none matches, the price and download buttons are hidden.
				Ad ad = null;
				if (position == 4 && ad1 != null)
					ad = ad1;
				else if (position == 9 && ad2 != null)
					ad = ad2;

				if (ad != null)
				{
					this.adTitleView.setText(Html.fromHtml(ad.getAppName()));
					this.adCategoryView.setText(ad.getAppCategory());
					adPriceBtn.setText(ad.getPriceText());

					// Ad icons are loaded with -1 in place of a news category.
					imageLoader.DisplayImage(-1, ad.getIconURL(), this.adThumbnailView);

					this.adPriceBtn.setVisibility(Button.VISIBLE);
					this.adDownloadBtn.setVisibility(Button.VISIBLE);
				}
				else
				{
					this.adPriceBtn.setVisibility(Button.GONE);
					this.adDownloadBtn.setVisibility(Button.GONE);
				}

				// night mode
				if (PreferencesManager.getInstance(activity).isNightMode())
				{
					this.adTitleView.setTextColor(activity.getResources().getColor(R.color.night_text_color));
					this.adSeparatorTop.setBackgroundColor(activity.getResources().getColor(R.color.night_list_separator_top));
					this.adSeparatorBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_list_separator_bottom));
				}
				else
				{
					this.adTitleView.setTextColor(activity.getResources().getColor(R.color.text_color));
					this.adSeparatorTop.setBackgroundColor(activity.getResources().getColor(R.color.list_separator_top));
					this.adSeparatorBottom.setBackgroundColor(activity.getResources().getColor(R.color.list_separator_bottom));
				}

			}
		}

	}

	/**
	 * Articles whose URL contains "news-site.example" are opened by MainActivity with the category
	 * and sort flag; any other article opens in WebViewActivity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		NewsListCell cell = adapter.getItem(position);

		if (cell instanceof NewsListCellNews)
		{
			News news = ((NewsListCellNews) cell).getNews();
			long idNews = news.getId();
			String url = news.getUrl();
			if (url.contains("news-site.example"))
			{
				if (activity instanceof MainActivity)
				  ((MainActivity) activity).openNews(category,idNews, noReadNewsFirst); 
			}
			else
			{
				// Calls DataManager.isRead with the article id before the web page opens; its
				// return value is not used.
				DataManager.getInstance(activity).isRead(idNews);
				Intent browserIntent = new Intent(activity, WebViewActivity.class);
				browserIntent.putExtra("url", url);
				startActivity(browserIntent);
			}
		}
		else if (cell instanceof NewsListCellAd)
		{
			// Ad taps use the slot rules of populateFrom; when reportClick returns false, the
			// destination URL opens through ACTION_VIEW in a new task.
			if (position == 4 && ad1 != null)
			{
				if (!ad1.reportClick())
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad1.getDestinationURL()));
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(browserIntent);
				}
			}
			else if (position == 9 && ad2 != null)
			{
				if (!ad2.reportClick())
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad2.getDestinationURL()));
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(browserIntent);
				}
			}
		}

	}

	public int getCategory()
	{
		return this.category;
	}

	/**
	 * Sets the category used by the next query and download; it takes effect when the loader or a
	 * refresh runs again.
	 */
	public void setCategory(int category)
	{
		this.category = category;
	}

	/**
	 * A pull while a download is RUNNING is ignored; otherwise refreshData starts one.
	 */
	@Override
	public void onRefresh()
	{
		if (loadNewsTask == null || loadNewsTask.getStatus() != AsyncTask.Status.RUNNING)
			refreshData();
	}

	/**
	 * The flag is not stored here; rebinding every row makes populateFrom read the night-mode
	 * preference again.
	 */
	public void setNightMode(boolean nightMode)
	{
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Flips between unread-first and date order, stores the choice, and shows the matching popup.
	 */
	public void setNoReadArticlesFirstOrDefault()
	{
		this.noReadNewsFirst = !this.noReadNewsFirst;
		// display no read first popup, or display normal popup
		if (this.noReadNewsFirst)
		{
			Utils.showReadNoReadPopup(activity.getFragmentManager(), ReadNoReadPopupDialogFragment.TYPE_NO_READ);
			PreferencesManager.getInstance(activity).setNewsListTypeDipslay(PreferencesManager.NEWS_LIST_TYPE_DISPLAY_TYPE_NO_READ_FIRST);
		}
		else
		{
			Utils.showReadNoReadPopup(activity.getFragmentManager(), ReadNoReadPopupDialogFragment.TYPE_READ);
			PreferencesManager.getInstance(activity).setNewsListTypeDipslay(PreferencesManager.NEWS_LIST_TYPE_DISPLAY_TYPE_SORT_BY_DATE);
		}
		// Restarting the loader makes onCreateLoader pick up the new sort order.
		refreshListView();
	}
}
