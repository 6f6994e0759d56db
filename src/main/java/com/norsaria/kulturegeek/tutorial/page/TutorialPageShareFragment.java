/*
 * Shows the tutorial's 'Share' step: a styled title and text, a one-row list holding a sample news
 * cell, and two arrows that slide back and forth to invite a swipe. Once attached, onCreateView
 * loads the fonts and finds the views, then init styles the texts, builds the list and starts both
 * arrow loops. The list runs on a NewsAdapter backed by the shared cells list, wrapped in a
 * SwipeActionAdapter that reports swipes back to this fragment. fillList adds the one cell, and
 * NewsWrapper binds it to a recycled row using this fragment's fonts and activity resources.
 */
package com.norsaria.kulturegeek.tutorial.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.client.ImageLoader;
import com.norsaria.kulturegeek.model.News;
import com.norsaria.kulturegeek.model.cell.newslist.NewsListCellNews;
import com.norsaria.utils.DateUtils;
import com.wdullaer.swipeactionadapter.SwipeActionAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The tutorial 'Share' step fragment.
 */
public class TutorialPageShareFragment extends Fragment implements SwipeActionAdapter.SwipeActionListener {
    
    public static final String TAG = "TutorialPageShareFragment";


    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so the asset and
     * resource lookups there and in NewsWrapper can use it.
     */
    private Activity activity;

    private Typeface fontRegular;
    private Typeface fontLight;
    private Typeface fontCondensedBold;

    /**
     * Backing store for NewsAdapter, which is given this same list, so changes made in fillList
     * show up after notifyDataSetChanged.
     */
    private List<NewsListCellNews> cells = new LinkedList<NewsListCellNews>();

    private TextView titleView;
    private TextView textView;
    private ListView listView;

    private ImageView arrowLeftImageView;
    private ImageView arrowRightImageView;

    private NewsAdapter adapter;
    private SwipeActionAdapter swipeAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tutorial_page_share_fragment, container, false);

        // Fonts are loaded once per view creation and shared by every row that NewsWrapper binds,
        // so binding never reads the assets again.
        this.fontRegular = Typeface.createFromAsset(this.activity.getApplicationContext().getAssets(), "helvetica_neue.ttf");
        this.fontLight = Typeface.createFromAsset(this.activity.getApplicationContext().getAssets(), "helvetica_neue_light.ttf");
        this.fontCondensedBold = Typeface.createFromAsset(this.activity.getApplicationContext().getAssets(), "helvetica_neue_condensed_bold.ttf");

        this.titleView = (TextView) view.findViewById(R.id.tutorial_pages_share_title);
        this.textView = (TextView) view.findViewById(R.id.tutorial_pages_share_text);
        this.arrowLeftImageView = (ImageView) view.findViewById(R.id.tutorial_pages_share_arrow_left);
        this.arrowRightImageView = (ImageView) view.findViewById(R.id.tutorial_pages_share_arrow_right);
        this.listView = (ListView) view.findViewById(R.id.tutorial_pages_share_list);

        // Must come after the findViewById calls, since init styles and animates the views they
        // return.
        this.init();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Do some stuff at startup.
     */
    private void init() {
        this.titleView.setTypeface(this.fontRegular);
        this.textView.setTypeface(this.fontRegular);

        this.initList();

        this.setAnimationForArrowOnLeft();
        this.setAnimationForArrowOnRight();
    }

    /**
     * Initialize the ListView.
     */
    private void initList() {
        this.adapter = new NewsAdapter();
        // The swipe adapter wraps NewsAdapter and handles the touch and background logic, while
        // rows still come from NewsAdapter.getView.
        this.swipeAdapter = new SwipeActionAdapter(this.adapter);
        this.swipeAdapter.setSwipeActionListener(this)
                         .setDimBackgrounds(true)
                         .setListView(this.listView);
        // The ListView gets the wrapping adapter, not NewsAdapter, so that swipe gestures are
        // seen.
        this.listView.setAdapter(this.swipeAdapter);

        // Swipe directions: -3 very far left, -2 far left, -1 left, 1 right, 2 far right
        this.swipeAdapter.addBackground(-2, R.layout.news_list_cell_bg_left_far)
                         .addBackground(-1, R.layout.news_list_cell_bg_left)
                         .addBackground(2,  R.layout.news_list_cell_bg_right_far)
                         .addBackground(1,  R.layout.news_list_cell_bg_right)
                         .addBackground(-3, R.layout.news_list_cell_bg_left_very_far);

        // Runs last because it calls adapter.notifyDataSetChanged, and adapter is only created
        // above.
        this.fillList();
    }


    /**
     * View holder (holds all the cell informations).
     */
    class NewsWrapper {

        private TextView titleView;
        private TextView authorDateCommentView;
        private ImageView thumbnailView;
        private ImageView newsView;


        NewsWrapper(View row) {
            this.titleView = (TextView) row.findViewById(R.id.news_list_cell_title);
            this.authorDateCommentView = (TextView) row.findViewById(R.id.news_list_cell_author_date_comment);
            this.thumbnailView = (ImageView) row.findViewById(R.id.news_list_cell_thumbnail);
            this.newsView = (ImageView) row.findViewById(R.id.news_list_cell_news_icon);

            // Set once when the row is created; recycled rows keep it, so populateFrom does not
            // set it again.
            row.setBackgroundColor(TutorialPageShareFragment.this.activity.getResources()
                                                                          .getColor(R.color.default_screen_bg));
        }

        @SuppressLint("SetJavaScriptEnabled")
        void populateFrom(NewsListCellNews cell, int position) {
            News news = cell.getNews();

            // The title may hold HTML markup or entities, so it is rendered through Html.fromHtml
            // below.
            String title = news.getTitle();
            String author = news.getAuthorNickname();
            long lDate = news.getDate();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(lDate));

            Calendar today = Calendar.getInstance();
            String sDate = null;

            // Display the hours and minutes if and only if the news is posted today 
            if ((today.get(Calendar.DATE) == calendar.get(Calendar.DATE)) 
                    && (today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) 
                    && (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))) {
                sDate = DateUtils.convertDateToString(lDate, "HH:mm");
            }
            else {
                sDate = DateUtils.convertDateToString(lDate, "dd-MM-yyyy");
            }

            // For example, author "Sam" with a same-day time of 14:05 gives "Sam - LE 14:05",
            // which is uppercased below to "SAM - LE 14:05".
            String authorDateCommentText = author + " - LE " + sDate;

            // Set fonts
            this.titleView.setTypeface(TutorialPageShareFragment.this.fontLight, Typeface.NORMAL);
            this.authorDateCommentView.setTypeface(TutorialPageShareFragment.this.fontCondensedBold);

            // Set title max lines
            this.titleView.setMaxLines(4);

            // Set titleView height
            LinearLayout titleViewContainer = (LinearLayout)this.titleView.getParent();
            // Requires the title's parent to be a LinearLayout, otherwise the cast above throws;
            // its height is fixed to a dimension resource so every row has the same title block
            // height.
            titleViewContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                             (int)TutorialPageShareFragment.this.activity.getResources().getDimension(R.dimen.tutorial_share_list_cell_title_height)));

            // Set data
            this.titleView.setText(Html.fromHtml(title));
            this.authorDateCommentView.setText(authorDateCommentText.toUpperCase(Locale.getDefault()));

            // The news icon is always hidden, and the thumbnail is always the bundled example
            // drawable, decoded on each bind and passed through ImageLoader.drawCircleImage.
            this.newsView.setVisibility(View.GONE);
            this.thumbnailView.setImageBitmap(ImageLoader.drawCircleImage(BitmapFactory.decodeResource(TutorialPageShareFragment.this.activity.getResources(), R.drawable.example_cell_thumbnail)));
        }

    }


    /**
     * Adapter for the ListView.
     */
    class NewsAdapter extends ArrayAdapter<NewsListCellNews> {

        NewsAdapter() {
            // Rows are inflated in getView, so the layout id given here serves only ArrayAdapter's
            // default handling.
            super(TutorialPageShareFragment.this.getActivity(), R.layout.news_list_cell_news, TutorialPageShareFragment.this.cells);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewsWrapper wrapper = null;
            View row = convertView;

            // Standard view-holder recycling: a new row is inflated and gets a NewsWrapper stored
            // in its tag, and a reused row gets its wrapper back from that tag, so findViewById
            // runs only once per row.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(TutorialPageShareFragment.this.getActivity());
                row = inflater.inflate(R.layout.news_list_cell_news, parent, false);
                wrapper = new NewsWrapper(row);
                row.setTag(wrapper);
            }
            else {
                wrapper = (NewsWrapper)row.getTag();
            }

            wrapper.populateFrom(this.getItem(position), position);

            return row;
        }
    }

    /**
     * Fill the list with a tutorial news.
     */
    private void fillList() {
        // Clearing first means that calling this again still leaves exactly one cell rather than
        // adding duplicates.
        this.cells.clear();

        // A fixed sample item built from literal values, so the tutorial row looks the same on
        // every run whatever the network state.
        News news = new News(61520L, "", "Jurassic Park, en vrai : des chercheurs d\u00e9couvrent des traces de globules rouges dans des os de dinosaures", "", 1434220146000L, 1434220146000L, 0, "open", "", "post", "Sam", new LinkedList<Integer>(), 1434220146000L, false, false, false);
        
        this.cells.add(new NewsListCellNews(news));

        this.adapter.notifyDataSetChanged();
    }

    /**
     * Set an animation on the arrow pointing to the left of the list items (swipe message).
     */
    private void setAnimationForArrowOnLeft() {
        // Both moves are in pixels along X. The first slides the arrow from 0 to -100 over 1000
        // ms, and the second starts at 1000 ms and adds +100 over 1000 ms. Since the set combines
        // its children and both fill after, the arrow ends where it began, at -100 + 100 = 0.
        AnimationSet as = new AnimationSet(true);
        as.setFillAfter(true);
        as.setInterpolator(new LinearInterpolator());

        TranslateAnimation ta = new TranslateAnimation(0, -100, 0, 0);
        ta.setFillAfter(true);
        ta.setDuration(1000);
        as.addAnimation(ta);

        TranslateAnimation ta2 = new TranslateAnimation(0, 100, 0, 0);
        ta2.setFillAfter(true);
        ta2.setDuration(1000);
        ta2.setStartOffset(1000);
        as.addAnimation(ta2);

        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting the same set on end makes the two-second back-and-forth loop for as
                // long as the view is animating.
                TutorialPageShareFragment.this.arrowLeftImageView.startAnimation(as);
            }
        });

        this.arrowLeftImageView.startAnimation(as);
    }

    /**
     * Set an animation on the arrow pointing to the right of the list items (swipe message).
     */
    private void setAnimationForArrowOnRight() {
        // Mirror of the left arrow: it slides +100 px over the first second, then -100 px over the
        // next, returning to its start.
        AnimationSet as = new AnimationSet(true);
        as.setFillAfter(true);
        as.setInterpolator(new LinearInterpolator());

        TranslateAnimation ta = new TranslateAnimation(0, +100, 0, 0);
        ta.setFillAfter(true);
        ta.setDuration(1000);
        as.addAnimation(ta);

        TranslateAnimation ta2 = new TranslateAnimation(0, -100, 0, 0);
        ta2.setFillAfter(true);
        ta2.setDuration(1000);
        ta2.setStartOffset(1000);
        as.addAnimation(ta2);

        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TutorialPageShareFragment.this.arrowRightImageView.startAnimation(as);
            }
        });

        this.arrowRightImageView.startAnimation(as);
    }


    
    // Listeners

    @Override
    public boolean hasActions(int position) {
        // Every position accepts swipes, so the single sample row can always be dragged to show
        // the backgrounds.
        return true;
    }

    @Override
    public boolean shouldDismiss(int position, int direction) {
        // Nothing is ever dismissed, so the sample row stays in the list after any swipe.
        return false;
    }

    @Override
    public void onClick(int position) {
    }

    /**
     * Both arrays are parallel, so index i pairs a swiped position with its direction code.
     */
    @Override
    public void onSwipe(int[] positionList, int[] directionList) {
        for (int i = 0; i < positionList.length; i++) {
            int direction = directionList[i];

            switch (direction) {
                default:
            }

            // The swiped row is redrawn back in place, because shouldDismiss never removes it.
            this.swipeAdapter.notifyDataSetChanged();
        }
    }

}
