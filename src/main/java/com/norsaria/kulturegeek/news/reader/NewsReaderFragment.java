/*
 * Shows a single news article as a two-row list: a header row with title, author, date and
 * thumbnail, and a content row that renders the article HTML in a WebView. onAttach keeps the host
 * activity. onCreateView loads the fonts and the image loader. Each onResume rebuilds the adapters
 * and calls loadData, which takes the article from NewsReaderActivity (looked up by idNews from
 * setIdNews) or from SimpleReaderActivity. The list is wrapped in a SwipeActionAdapter, so swipes
 * on the header row share the article, toggle it as a favorite, or open its comments or
 * competition screen. newsReaderCells is the one backing list read by the adapter and by onSwipe.
 */
package com.norsaria.kulturegeek.news.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.client.ImageLoader;
import com.norsaria.kulturegeek.comments.CommentsActivity;
import com.norsaria.kulturegeek.competition.CompetitionActivity;
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.kulturegeek.data.DataManager;
import com.norsaria.kulturegeek.model.Category;
import com.norsaria.kulturegeek.model.News;
import com.norsaria.kulturegeek.model.cell.news.reader.NewsReaderCell;
import com.norsaria.kulturegeek.model.cell.news.reader.NewsReaderContentCell;
import com.norsaria.kulturegeek.model.cell.news.reader.NewsReaderHeaderCell;
import com.norsaria.kulturegeek.news.simplereader.SimpleReaderActivity;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.share.ShareManager;
import com.norsaria.kulturegeek.utils.Utils;
import com.norsaria.kulturegeek.web.WebViewActivity;
import com.norsaria.utils.DateUtils;
import com.wdullaer.swipeactionadapter.SwipeActionAdapter;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class NewsReaderFragment extends ListFragment implements SwipeActionAdapter.SwipeActionListener {

    public static final String TAG = "NewsReaderFragment";

    private ImageLoader imageLoader;
    /**
     * The adapter is built over this exact list object, so loadData clears and refills it in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private List<NewsReaderCell> newsReaderCells = new LinkedList<NewsReaderCell>();
    private NewsAdapter adapter;
    /**
     * Wraps adapter; populateFrom and setFavorite also call it directly to darken or reveal swipe
     * backgrounds for a row position.
     */
    private SwipeActionAdapter swipeAdapter;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so the font and
     * resource lookups below can use it.
     */
    private Activity activity;
    private AsyncTask<Void, Void, Void> getDataTask;

    /**
     * Set through setIdNews; loadData uses it to find the article in NewsReaderActivity's list,
     * and setUserVisibleHint passes it to DataManager.isRead.
     */
    private long idNews;
    private Typeface fontCondensedBold;
    private Typeface fontBold;
    private Typeface fontLight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_reader_fragment, container, false);
        // Fonts are loaded once per view creation and shared by every row the adapter binds.
        imageLoader = new ImageLoader(activity);
        fontCondensedBold = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue_condensed_bold.ttf");
        fontBold = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue_bold.ttf");
        fontLight = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue_light.ttf");
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Runs on every onResume and rebuilds both adapters, so swipe state held by the previous
     * SwipeActionAdapter is discarded each time.
     */
    private void initListView(){

        adapter = new NewsAdapter();
        swipeAdapter = new SwipeActionAdapter(adapter);
        swipeAdapter.setSwipeActionListener(this)
                .setDimBackgrounds(true)
                .setListView(getListView());

        // Keys are swipe directions, negative for left and positive for right, matching the values
        // onSwipe switches on: -3 email, -2 Facebook, -1 Twitter, 1 favorite, 2 favorite or
        // comments or competition.
        swipeAdapter.addBackground(-2, R.layout.news_list_cell_bg_left_far)
                .addBackground(-1, R.layout.news_list_cell_bg_left)
                .addBackground(2, R.layout.news_list_cell_bg_right_far)
                .addBackground(1, R.layout.news_list_cell_bg_right)
                .addBackground(-3, R.layout.news_list_cell_bg_left_very_far);  // Very far

        setListAdapter(swipeAdapter);

        // The divider colour follows the night-mode preference when the list is set up; changing
        // the preference takes effect at the next onResume.
        if (PreferencesManager.getInstance(activity).isNightMode()){
            getListView().setDivider(new ColorDrawable(activity.getResources().getColor(R.color.night_list_separator_top)));
        }else{
            getListView().setDivider(new ColorDrawable(activity.getResources().getColor(R.color.list_separator_bottom)));
        }

    }

    public void onAttach(Activity activity){
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Must come before loadData, which calls adapter.notifyDataSetChanged and needs adapter to
        // exist.
        initListView();

        if(getDataTask != null && getDataTask .getStatus() == AsyncTask.Status.RUNNING){
            getDataTask .cancel(true);
        }

        loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            DataManager.getInstance(getContext()).isRead(idNews);
        }
    }

    /**
     * Produces either no cells or exactly two: the header at position 0 and the content at
     * position 1. hasActions relies on this layout, since only even positions are swipeable.
     */
    private void loadData() {

        List<NewsReaderCell> workingCells = new LinkedList<NewsReaderCell>();

        if(activity instanceof NewsReaderActivity) {
            List<News> newsList = ((NewsReaderActivity) activity).getNewsList();
            // The position is only checked against the list size. For example, with three articles
            // and a returned position of 3, no cells are added and the list shows empty.
            int positionNews = ((NewsReaderActivity) activity).getPositionNews(idNews);

            // if user delete news
            if (positionNews < newsList.size()) {
                News news = newsList.get(positionNews);
                if (news != null) {
                    NewsReaderHeaderCell newsReaderHeaderCell = new NewsReaderHeaderCell(news);
                    NewsReaderContentCell newsReaderContentCell = new NewsReaderContentCell(news);
                    workingCells.add(newsReaderHeaderCell);
                    workingCells.add(newsReaderContentCell);
                }
            }
        }else if(activity instanceof SimpleReaderActivity){
            News news = ((SimpleReaderActivity) activity).getNews();
            if (news != null) {
                NewsReaderHeaderCell newsReaderHeaderCell = new NewsReaderHeaderCell(news);
                NewsReaderContentCell newsReaderContentCell = new NewsReaderContentCell(news);
                workingCells.add(newsReaderHeaderCell);
                workingCells.add(newsReaderContentCell);
            }
        }

        // Replaces the contents in place so the adapter, which holds this list, sees the new
        // cells.
        newsReaderCells.clear();
        newsReaderCells.addAll(workingCells);
        // An IllegalStateException from the notification is only printed; the backing list has
        // already been updated either way.
        try {
            adapter.notifyDataSetChanged();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    /**
     * ArrayAdapter over newsReaderCells that inflates one layout for both cell kinds and recycles
     * rows through a NewsWrapper stored in each view's tag.
     */
    class NewsAdapter extends ArrayAdapter<NewsReaderCell> {

        NewsAdapter() {
            super(getActivity(),
                    R.layout.news_reader_list_cell, newsReaderCells);
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            NewsWrapper wrapper;

            // A recycled row already carries its wrapper, so the findViewById lookups run only
            // once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.news_reader_list_cell, parent, false);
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
     * Holds the views of both the header part and the content part of the same row layout;
     * populateFrom makes only one part visible.
     */
    class NewsWrapper {

        private RelativeLayout headerLayout;
        private View headerSeparatorTop;
        private View headerSeparatorBottom;
        private TextView titleView;
        private TextView authorDateCommentView;
        private ImageView thumbnailView;
        private ImageView newsView;
        private View borderLeft;

        private RelativeLayout contentView;
        private WebView webView;
        private ProgressBar progress;
        private View contentSeparatorTop;
        private View contentSeparatorBottom;

        NewsWrapper(View row) {

            headerLayout = (RelativeLayout)row.findViewById(R.id.news_reader_list_header);
            headerSeparatorTop = row.findViewById(R.id.news_reader_list_cell_separator_top);
            headerSeparatorBottom = row.findViewById(R.id.news_reader_list_cell_separator_bottom);
            titleView = (TextView) row.findViewById(R.id.news_reader_list_cell_title);
            authorDateCommentView = (TextView) row.findViewById(R.id.news_reader_list_cell_author_date_comment);
            thumbnailView = (ImageView) row.findViewById(R.id.news_reader_list_cell_thumbnail);
            newsView = (ImageView)row.findViewById(R.id.news_reader_list_cell_news_icon);
            borderLeft = row.findViewById(R.id.news_reader_list_cell_border_left);

            contentView = (RelativeLayout)row.findViewById(R.id.news_reader_list_content);
            webView = (WebView)row.findViewById(R.id.news_reader_list_content_webview);
            progress = (ProgressBar)row.findViewById(R.id.news_reader_list_content_progress);
            contentSeparatorTop = row.findViewById(R.id.news_reader_reader_cell_separator_top);
            contentSeparatorBottom = row.findViewById(R.id.news_reader_reader_cell_separator_bottom);

        }

        @SuppressLint("SetJavaScriptEnabled")
        void populateFrom(NewsReaderCell cell, int position) {

            final News news = cell.getNews();

            // Both parts are hidden first because a recycled row may still show whichever part it
            // was last bound to.
            this.headerLayout.setVisibility(View.GONE);
            this.contentView.setVisibility(View.GONE);

            if(cell instanceof  NewsReaderHeaderCell) {

                this.headerLayout.setVisibility(View.VISIBLE);

                // The label is the uppercased nickname, then " LE ", then the date as
                // day-month-year and hours:minutes; for the nickname "bob" it reads "BOB LE "
                // followed by the formatted date.
                String sDate = DateUtils.convertDateToString(news.getDate(), "dd-MM-yyyy HH:mm");
                String authorDateText = news.getAuthorNickname().toUpperCase(Locale.getDefault()) + " LE " + sDate;

                // The title is bold when iszCategory is true and light otherwise.
                if (news.iszCategory()){
                    this.titleView.setTypeface(fontBold);
                }else{
                    this.titleView.setTypeface(fontLight);
                }
                this.authorDateCommentView.setTypeface(fontCondensedBold);
                this.titleView.setText(Html.fromHtml(news.getTitle()));
                this.authorDateCommentView.setText(authorDateText);
                this.newsView.setVisibility(View.GONE);

                this.borderLeft.setVisibility(View.GONE);

                // Falls back to Category.GENERAL when the article has no categories; otherwise the
                // first category is passed to the image loader along with the thumbnail.
                int category = Category.GENERAL;
                if (news.getCategories().size() > 0) {
                    category = news.getCategories().get(0);
                }
                imageLoader.DisplayImage(category, news.getThumbnail(), this.thumbnailView);

                // Set on every bind because row positions are reused and the favorite flag can
                // change after a swipe.
                if(news.isFavorite()){
                    swipeAdapter.addDarkenSwipeRightCell(position);
                }else{
                    swipeAdapter.removeDarkenSwipeRightCell(position);
                }

                // comments
                if(news.isKultureGeekArticle() && news.isCommentsOpen()){
                    swipeAdapter.showFarLeftCell(position);
                }else{
                    swipeAdapter.hideFarLeftCell(position);
                }

                if (PreferencesManager.getInstance(activity).isNightMode()){
                    this.titleView.setTextColor(activity.getResources().getColor(R.color.night_text_color));
                    headerSeparatorTop.setBackgroundColor(activity.getResources().getColor(R.color.night_list_separator_top));
                    headerSeparatorBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_list_separator_bottom));
                }else{
                    this.titleView.setTextColor(activity.getResources().getColor(R.color.text_color));
                    headerSeparatorTop.setBackgroundColor(activity.getResources().getColor(R.color.list_separator_top));
                    headerSeparatorBottom.setBackgroundColor(activity.getResources().getColor(R.color.list_separator_bottom));
                }

            }else if(cell instanceof NewsReaderContentCell){

                this.contentView.setVisibility(View.VISIBLE);

                // set progress color
                this.progress.getIndeterminateDrawable().setColorFilter(0xFFDDDDDD, PorterDuff.Mode.MULTIPLY);

                String content = news.getContent().replaceAll("\"//www.", "\"http://www.");
                StringBuilder sb = new StringBuilder();
                sb.append("<HTML><HEAD>");
                // The font and stylesheet URLs are relative, so they resolve from the app assets
                // through the base URL given to loadDataWithBaseURL.
                sb.append("<style>@font-face { font-family: \"Helvetica Neue\"; src: url('helvetica_neue.ttf'); }</style>");
                if (PreferencesManager.getInstance(activity).isNightMode()){
                    sb.append("<LINK href=\"articles-dark.css\" type=\"text/css\" rel=\"stylesheet\"/>");
                }else{
                    sb.append("<LINK href=\"articles.css\" type=\"text/css\" rel=\"stylesheet\"/>");
                }
                sb.append("</HEAD><body>");
                sb.append(content);
                sb.append("</body></HTML>");
                webView.loadDataWithBaseURL("file:///android_asset/", sb.toString(), "text/html", "UTF-8", null);

                WebSettings websetting = webView.getSettings();
                websetting.setJavaScriptEnabled(true);
                // The zoom value comes from the text-size preference and is applied on every bind,
                // so a changed preference shows on the next rebind.
                websetting.setTextZoom(PreferencesManager.getInstance(activity).getTextSize());
                // Returning true consumes long presses, so the WebView's own long-press handling
                // does not run.
                webView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });

                // A new client is created on each bind. Its constructor shows the spinner, and
                // onPageFinished hides it when the page finishes loading.
                webView.setWebViewClient(new CustomWebViewClient(this.progress));
                webView.setBackgroundColor(Color.TRANSPARENT);

                if (PreferencesManager.getInstance(activity).isNightMode()){
                    contentSeparatorTop.setBackgroundColor(activity.getResources().getColor(R.color.night_list_separator_top));
                    contentSeparatorBottom.setBackgroundColor(activity.getResources().getColor(R.color.night_list_separator_bottom));
                }else{
                    contentSeparatorTop.setBackgroundColor(activity.getResources().getColor(R.color.list_separator_top));
                    contentSeparatorBottom.setBackgroundColor(activity.getResources().getColor(R.color.list_separator_bottom));
                }
            }

        }

    }

    /**
     * Ties a row's progress bar to page loading and sends navigation away from local assets to
     * WebViewActivity.
     */
    private class CustomWebViewClient extends WebViewClient {

        private ProgressBar progress;

        public CustomWebViewClient(ProgressBar progress){
            this.progress = progress;
            this.progress.setVisibility(View.VISIBLE);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            this.progress.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            if(!url.startsWith("file://")){
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
            }
            return true;
        }
    }

    @Override
    public boolean hasActions(int position) {
        return position % 2 == 0;
    }

    @Override
    public boolean shouldDismiss(int position, int direction) {
        return true;
    }

    @Override
    public void onClick(int position) {
    }

    @Override
    public void onSwipe(int[] positionList, int[] directionList) {

        for(int i=0; i < positionList.length; i++) {
            int position = positionList[i];
            NewsReaderCell newsReaderCell = newsReaderCells.get(position);
            News news = newsReaderCell.getNews();

            if(newsReaderCell instanceof NewsReaderHeaderCell) {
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
                        setFavorite(position, newsReaderCell);
                        break;
                    case 2:
                        if(!news.isKultureGeekArticle()){
                            setFavorite(position, newsReaderCell);
                        }else{
                            if (news.isKultureGeekCompetition()){
                                showCompetition(news.getId());
                            }else{
                                showComments(news.getId());
                            }
                        }
                        break;
                    case 3:
                        if(!news.isKultureGeekArticle()){
                            setFavorite(position, newsReaderCell);
                        }else{
                            if (news.isKultureGeekCompetition()){
                                showCompetition(news.getId());
                            }else {
                                showComments(news.getId());
                            }
                        }
                        break;
                }
                // Refreshes the rows so darkening changes made by setFavorite are redrawn.
                swipeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the comments screen for the article id passed in the "post_id" extra.
     */
    private void showComments(long idArticle){
        Intent intent = new Intent(activity, CommentsActivity.class);
        intent.putExtra("post_id", idArticle);
        startActivity(intent);
    }

    /**
     * Same as showComments, but uses the "competition_post_id" extra for the competition screen.
     */
    private void showCompetition(long idArticle){
        Intent intent = new Intent(activity, CompetitionActivity.class);
        intent.putExtra("competition_post_id", idArticle);
        startActivity(intent);
    }

    /**
     * Persists the inverted favorite flag through DataManager. Only when that reports success does
     * it update the row darkening, show the popup and change the in-memory News. For example, if
     * oldValue is false, setFavorite(id, true) returning true darkens the row, shows the "add"
     * popup and marks the news as a favorite. If it returns false, nothing changes.
     */
    private void setFavorite(int position, NewsReaderCell newsReaderCell){

        // This local idNews shadows the field and is the swiped article's own id.
        long idNews = newsReaderCell.getNews().getId();
        boolean oldValue = newsReaderCell.getNews().isFavorite();
        boolean updated = DataManager.getInstance(activity).setFavorite(idNews, !oldValue);
        if(updated){
            if(oldValue == false){
                swipeAdapter.addDarkenSwipeRightCell(position);
                Utils.showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_FAVORITE_ADD, activity.getString(R.string.success_news_favorite_add), null);
            }else{
                swipeAdapter.removeDarkenSwipeRightCell(position);
                Utils.showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_FAVORITE_DELETE, activity.getString(R.string.success_news_favorite_remove), null);
            }
            newsReaderCell.getNews().setFavorite(oldValue ? false : true);
        }
    }

    /**
     * Must be called before the fragment resumes, because loadData reads idNews on each onResume.
     */
    public void setIdNews(long idNews) {
        this.idNews = idNews;
    }

}
