/*
 * Shows the user's favourite news in a swipeable list that a CursorLoader fills from the news
 * content provider. The host activity is stored in onAttach and the image and comment loaders are
 * built in onCreateView, so both exist before the list is set up in onViewCreated and before
 * onResume starts the comment loader and restarts the query. Each finished query rebuilds the
 * shared cells list that NewsAdapter renders, keeping one row per url. Swipes run through the
 * SwipeActionAdapter wrapper and lead to sharing, removal with confirmation, comments or a
 * competition, while a plain tap opens the article.
 */
package com.norsaria.kulturegeek.news.list.favorite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaria.kulturegeek.MainActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.cache.CacheInformation;
import com.norsaria.kulturegeek.client.CommentLoader;
import com.norsaria.kulturegeek.client.ImageLoader;
import com.norsaria.kulturegeek.comments.CommentsActivity;
import com.norsaria.kulturegeek.competition.CompetitionActivity;
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.kulturegeek.data.DataManager;
import com.norsaria.kulturegeek.data.providers.NewsProvider;
import com.norsaria.kulturegeek.model.Category;
import com.norsaria.kulturegeek.model.News;
import com.norsaria.kulturegeek.model.cell.newslist.NewsListCell;
import com.norsaria.kulturegeek.model.cell.newslist.NewsListCellNews;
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
 * Acts as its own swipe listener, item click listener and loader callback, so every list event
 * comes back to the methods of this class.
 */
public class FavoriteNewsListFragment extends ListFragment implements SwipeActionAdapter.SwipeActionListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = FavoriteNewsListFragment.class.getSimpleName();

    /**
     * Set in onAttach and used instead of getActivity by the other methods, so they rely on
     * onAttach having already run.
     */
    private Activity activity;
    private SwipeActionAdapter swipeAdapter;
    /**
     * Loaded from assets each time the view is created and applied to every row in
     * NewsWrapper.populateFrom.
     */
    private Typeface fontLight, fontBold, fontCondensedBold;
    private NewsAdapter adapter;
    private ImageLoader imageLoader;
    private CommentLoader commentLoader;

    /**
     * The same list object is handed to NewsAdapter, so fillListCells must change its contents in
     * place (clear then addAll) and never assign a new list, or the adapter would keep showing the
     * old rows.
     */
    private List<NewsListCellNews> cells = new LinkedList<>();
    /**
     * True only between onResume and onPause; onSwipe ignores swipes while it is false.
     */
    private boolean fragmentIsVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorite_news_list_fragment, container, false);

        // init font
        fontLight = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue_light.ttf");
        fontBold = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue_bold.ttf");
        fontCondensedBold = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue_condensed_bold.ttf");

        // init image and comment loaders
        imageLoader = new ImageLoader(activity);
        // Built here but only started in onResume and stopped in onPause.
        commentLoader = new CommentLoader(activity);

        // init menu
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Done here rather than in onCreateView because getListView needs the view that
        // onCreateView returned to be installed first.
        initList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentIsVisible = true;
        commentLoader.start();
        // The query runs again on every resume, so favourites changed on other screens show up
        // when the user comes back.
        refreshListView();
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentIsVisible = false;
        commentLoader.stop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The toolbar settings actions are hidden while the host's toolbar progress indicator is
        // showing.
        if (activity instanceof MainActivity && ((MainActivity) activity).toolbarProgressIsVisible()) {
            ((MainActivity) activity).hideToobarActionSettings();
        }
    }


    private void initList() {
        adapter = new NewsAdapter();
        // The swipe adapter wraps NewsAdapter, so list positions are the same in both and can
        // index cells directly.
        swipeAdapter = new SwipeActionAdapter(adapter);
        swipeAdapter.setSwipeActionListener(this)
                .setDimBackgrounds(true)
                .setListView(getListView());

        getListView().setAdapter(swipeAdapter);

        // Each background layout is keyed by a swipe direction; these keys match the cases in
        // onSwipe, where -3, -2 and -1 share by email, Facebook and Twitter and 1 and 2 remove or
        // open follow-up screens.
        swipeAdapter.addBackground(-2, R.layout.news_list_cell_bg_left_far)
                .addBackground(-1, R.layout.news_list_cell_bg_left)
                .addBackground(2, R.layout.news_list_cell_bg_right_far)
                .addBackground(1, R.layout.news_list_cell_bg_right)
                .addBackground(-3, R.layout.news_list_cell_bg_left_very_far);

        getListView().setOnItemClickListener(FavoriteNewsListFragment.this);

        if (activity instanceof MainActivity) {
            // Only a MainActivity host supplies a scroll listener; other hosts leave the list
            // without one.
            getListView().setOnScrollListener(((MainActivity) activity).onScrollListener());
        }

    }

    public void refreshListView() {
        if (this.activity != null) {
            // Posted to the UI thread so it can be called from any thread; restarting loader 0
            // throws away the old query and builds a new one through onCreateLoader.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If the loader manager throws IllegalStateException, the trace is printed
                        // and this reload is skipped instead of crashing.
                        getLoaderManager().restartLoader(0, null, FavoriteNewsListFragment.this);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public boolean hasActions(int position) {
        // Every row can be swiped.
        return true;
    }

    @Override
    public boolean shouldDismiss(int position, int direction) {
        // Rows are never dismissed by the swipe itself; removal only happens after the
        // confirmation popup in removeInFavorites.
        return false;
    }

    @Override
    public void onSwipe(int[] positionList, int[] directionList) {
        if (fragmentIsVisible) {
            for (int i = 0; i < positionList.length; i++) {
                final int position = positionList[i];
                // The swipe positions index cells through NewsAdapter, which is valid because the
                // wrapper keeps the same order.
                final NewsListCellNews cell = adapter.getItem(position);
                final News news = cell.getNews();
                final long idNews = news.getId();

                int direction = directionList[i];
                switch (direction) {
                    case -3:
                        ShareManager.getInstance(activity).shareNewsViaEmail(news);
                        break;
                    case -2:
                        ShareManager.getInstance(activity).shareNewsViaFacebook(news);
                        break;
                    case -1:
                        ShareManager.getInstance(activity).shareNewsViaTwitter(news);
                        break;
                    case 1:
                        removeInFavorites(position, idNews);
                        break;
                    case 2:
                        // For a news item that is not an article of the site, the far right swipe
                        // also removes it from favourites; articles open the competition screen or
                        // the comments instead.
                        if (!news.isKultureGeekArticle()) {
                            removeInFavorites(position, idNews);
                        } else if (news.isKultureGeekCompetition()) {
                            showCompetition(news.getId());
                        } else {
                            showComments(idNews);
                        }
                        break;
                    case 3:
                        if (!news.isKultureGeekArticle()) {
                            removeInFavorites(position, idNews);
                        } else if (news.isKultureGeekCompetition()) {
                            showCompetition(news.getId());
                        } else {
                            showComments(idNews);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(int position) {
    }

    // ********************************************************************************************
    // *                                 COMMENTS AND COMPETITION                                 *
    // ********************************************************************************************

    // show comments
    private void showComments(long idArticle) {
        Intent intent = new Intent(activity, CommentsActivity.class);
        // The article id is passed as a long extra named "post_id".
        intent.putExtra("post_id", idArticle);
        startActivity(intent);
    }

    private void showCompetition(long idArticle) {
        Intent intent = new Intent(activity, CompetitionActivity.class);
        // Competitions use a separate extra name, "competition_post_id".
        intent.putExtra("competition_post_id", idArticle);
        startActivity(intent);
    }


    private void removeInFavorites(final int position, final long idNews) {
        // Nothing changes until the user confirms; dismissing the popup leaves the favourite flag
        // and the row as they are.
        Utils.showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_FAVORITE_DELETE, activity.getString(R.string.ask_confirmation_news_favorite_remove), new PopupDialogFragment.PopupListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onClick() {
                // update database
                DataManager.getInstance(activity).setFavorite(idNews, false);
                // update list
                swipeAdapter.removeDarkenSwipeRightCell(position);
                swipeAdapter.notifyDataSetChanged();
            }
        });
    }

    // ********************************************************************************************
    // *                                      LOADER CALLBACK                                     *
    // ********************************************************************************************

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // A null projection returns every column, which fillListCells then reads by name.
        String[] projection = null;
        // Keeps only rows whose favorite column is 1 and orders them newest first by date.
        String selection = "favorite = ?";
        String[] selectionArgs = {"1"};
        String sortOrder = "date DESC";

        // The news_categories path returns news joined with their categories, so one news item can
        // come back as several rows.
        Uri rowUri = Uri.withAppendedPath(NewsProvider.CONTENT_URI, "news_categories");

        return new CursorLoader(activity, rowUri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor shows the toolbar progress and leaves the current rows on screen; a real
        // cursor replaces them and hides the progress.
        if (data == null) {
            showProgress();
        } else {
            fillListCells(data);
            hideProgress();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void fillListCells(Cursor data) {
        // A closed cursor is skipped and the list stays unchanged.
        if (!data.isClosed()) {
            List<String> listURL = new LinkedList<String>();
            List<NewsListCellNews> workingListCells = new LinkedList<>();

            while (data.moveToNext()) {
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
                // The flag columns are stored as integers; only the value 1 counts as true, so 0
                // or any other value gives false.
                boolean noRead = data.getInt(data.getColumnIndex("no_read")) == 1;
                boolean favorite = data.getInt(data.getColumnIndex("favorite")) == 1;
                boolean zCategory = data.getInt(data.getColumnIndex("z_category")) == 1;
                int category = data.getInt(data.getColumnIndex("category_id"));
                // Only the category of the first row for each url is kept, because later rows with
                // the same url are dropped below; rows (A, 3) and (A, 5) give one News A with
                // categories [3].
                List<Integer> categories = new LinkedList<>();
                categories.add(category);

                // the query joins categories, so keep only one cell per url
                if (!listURL.contains(url)) {
                    News news = new News(id, url, title, content, date, modified, commentCount, commentStatus, thumbnail, type, authorNickname, categories, getFromWebServerDate, noRead, favorite, zCategory);
                    workingListCells.add(new NewsListCellNews(news));
                    listURL.add(url);
                }
            }

            // The new rows are built in a separate list first, so cells is only replaced once the
            // whole cursor has been read.
            cells.clear();
            cells.addAll(workingListCells);

            // Notifying the inner adapter is enough for the wrapping swipe adapter to redraw.
            adapter.notifyDataSetChanged();
        }
    }

    private void showProgress() {
        try {
            // The progress indicator exists only on a MainActivity host; any other host shows
            // nothing.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showToolbarProgress();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        try {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).hideToolbarProgress();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        NewsListCell cell = adapter.getItem(position);
        // The cast is valid because NewsAdapter holds only NewsListCellNews items.
        News news = ((NewsListCellNews) cell).getNews();
        final long idNews = news.getId();
        String url = news.getUrl();
        // Site URLs (news-site.example) open inside the app and need a MainActivity host; otherwise the click
        // does nothing. Other URLs are marked read and opened in WebViewActivity.
        if (url.contains("news-site.example")) {
            // open common article by kultureGeek
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openFavoriteNews(idNews);
            }
        } else {
            // set news to read
            DataManager.getInstance(activity).isRead(idNews);

            // open external article
            Intent browserIntent = new Intent(activity, WebViewActivity.class);
            browserIntent.putExtra("url", url);
            startActivity(browserIntent);
        }
    }

    /**
     * ArrayAdapter over the shared cells list that inflates news_list_cell_news rows and keeps a
     * NewsWrapper in each row's tag.
     */
    class NewsAdapter extends ArrayAdapter<NewsListCellNews> {
        NewsAdapter() {
            super(getActivity(), R.layout.news_list_cell_news, cells);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NewsWrapper wrapper;
            // A recycled row reuses the wrapper stored in its tag, so findViewById runs only once
            // per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.news_list_cell_news, parent, false);
                wrapper = new NewsWrapper(convertView);
                convertView.setTag(wrapper);
            } else {
                wrapper = (NewsWrapper) convertView.getTag();
            }
            wrapper.populateFrom(getItem(position), position);

            return convertView;
        }
    }

    /**
     * The argument is not read; redrawing makes each row read the night-mode preference again in
     * populateFrom. adapter is null until initList has run, so calls made before that do nothing.
     */
    public void setNightMode(boolean nightMode) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the child views of one row so populateFrom can fill them without looking them up
     * again.
     */
    class NewsWrapper {
        private View newsSeparatorTop, newsSeparatorBottom;
        private TextView titleView, authorDateCommentView;
        private ImageView thumbnailView;
        private ImageView newsView;
        private View borderLeft;

        NewsWrapper(View row) {
            newsSeparatorTop = row.findViewById(R.id.news_list_cell_separator_top);
            newsSeparatorBottom = row.findViewById(R.id.news_list_cell_separator_bottom);
            titleView = (TextView) row.findViewById(R.id.news_list_cell_title);
            authorDateCommentView = (TextView) row.findViewById(R.id.news_list_cell_author_date_comment);
            thumbnailView = (ImageView) row.findViewById(R.id.news_list_cell_thumbnail);
            newsView = (ImageView) row.findViewById(R.id.news_list_cell_news_icon);
            borderLeft = (View) row.findViewById(R.id.news_list_cell_border_left);
        }

        @SuppressLint("SetJavaScriptEnabled")
        void populateFrom(final NewsListCellNews cell, final int position) {
            News news = cell.getNews();
            // Rows are recycled, so the news icon is hidden first and shown again below only when
            // this item came from the latest news backup.
            newsView.setVisibility(View.GONE);

            // get data
            String title = news.getTitle();
            String thumbnail = news.getThumbnail();
            String author = news.getAuthorNickname();

            long lDate = news.getDate();
            String sDate;
            int nbComments = news.getCommentCount();

            // show only the time for today's news, the date otherwise
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(lDate));
            Calendar today = Calendar.getInstance();
            // Day, month and year are compared in the default time zone; a news item from the same
            // calendar day shows only its time as HH:mm, anything older shows dd-MM-yyyy.
            if (today.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
                    && today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                    && today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                sDate = DateUtils.convertDateToString(lDate, "HH:mm");
            } else {
                sDate = DateUtils.convertDateToString(lDate, "dd-MM-yyyy");
            }

            String sComment = activity.getResources().getString(R.string.no_comment);
            // With 0 comments the no_comment string is used; with 3 the text becomes "3 " followed
            // by the plural form of comment picked for a quantity of 3.
            if (nbComments > 0) {
                sComment = nbComments + " " + activity.getResources().getQuantityString(R.plurals.comment, nbComments);
            }
            // The three parts are joined with " - " and later upper-cased in the default locale.
            String authorDateCommentText = author + " - " + sDate + " - " + sComment;
            boolean noRead = news.isNoRead();

            long lUpdateDate = news.getGetFromWebServerDate();
            long lLastUpdateDate = CacheInformation.getInstance(activity).getLastNewsBackupDate();

            boolean favorite = news.isFavorite();
            String url = news.getUrl();
            // Category.GENERAL is used when the news has no category, and the image loader is
            // given that value.
            int category = Category.GENERAL;
            if (news.getCategories().size() > 0) {
                category = news.getCategories().get(0);
            }
            boolean zCategory = news.iszCategory();

            // if z Category font bold
            if (zCategory) {
                titleView.setTypeface(fontBold);
            } else {
                titleView.setTypeface(fontLight);
            }

            authorDateCommentView.setTypeface(fontCondensedBold);

            titleView.setText(Html.fromHtml(title));
            authorDateCommentView.setText(authorDateCommentText.toUpperCase(Locale.getDefault()));

            // The icon appears only when the news item's fetch date equals exactly the last backup
            // date kept by CacheInformation, so items from earlier fetches keep it hidden.
            if (lUpdateDate == lLastUpdateDate) {
                newsView.setVisibility(View.VISIBLE);
            }

            imageLoader.DisplayImage(category, thumbnail, thumbnailView);
            // The comment loader receives the same view whose text was just set above.
            commentLoader.DisplayComment(news, authorDateCommentView);

            // Unread items get a border colour that depends on which host their url contains, with
            // a third colour for every other url; read items all share the default colour.
            if (noRead) {
                if (url.contains("news-site.example")) {
                    borderLeft.setBackgroundColor(activity.getResources().getColor(R.color.news_list_cell_border_left_default_no_read));
                } else if (url.contains("partner-news.example")) {
                    borderLeft.setBackgroundColor(activity.getResources().getColor(R.color.news_list_cell_border_left_iaddict_no_read));
                } else {
                    borderLeft.setBackgroundColor(activity.getResources().getColor(R.color.news_list_cell_border_left_promos_no_read));
                }
            } else {
                borderLeft.setBackgroundColor(activity.getResources().getColor(R.color.news_list_cell_border_left_default));
            }

            // if cell is favorite
            if (favorite) {
                swipeAdapter.addDarkenSwipeRightCell(position);
            } else {
                swipeAdapter.removeDarkenSwipeRightCell(position);
            }

            // if is KultureGeek article with open comments
            if (news.isKultureGeekArticle() && news.isCommentsOpen()) {
                swipeAdapter.showFarLeftCell(position);
            } else {
                swipeAdapter.hideFarLeftCell(position);
            }

            // night mode
            if (PreferencesManager.getInstance(activity).isNightMode()) {
                titleView.setTextColor(activity.getResources().getColor(R.color.night_text_color));

                newsSeparatorTop.setBackgroundColor(activity.getResources().getColor(R.color.night_list_separator_top));
                newsSeparatorBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_list_separator_bottom));
            } else {
                titleView.setTextColor(activity.getResources().getColor(R.color.text_color));

                newsSeparatorTop.setBackgroundColor(activity.getResources().getColor(R.color.list_separator_top));
                newsSeparatorBottom.setBackgroundColor(activity.getResources().getColor(R.color.list_separator_bottom));
            }
        }
    }

}
