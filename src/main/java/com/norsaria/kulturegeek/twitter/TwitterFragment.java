/*
 * Shows a timeline of tweets as a swipeable list. A CursorLoader reads every stored tweet, newest
 * first, and fillCellsList turns the rows into cells, adding a trailing loading cell when there is
 * at least a page of tweets. TweetsAdapter draws the cells through TweetsWrapper, and
 * SwipeActionAdapter wraps it so each of the four swipe directions starts a retweet, reply, link
 * copy or email share. Pages are fetched through TwitterHelperMethods.getTimeLine on resume, on
 * pull-to-refresh and when the list is scrolled to its end. The getTimelineProgress flag is shared
 * by the fetch callbacks, onLoadFinished and onScroll to keep the spinner shown and to stop
 * overlapping fetches.
 */
package com.norsaria.kulturegeek.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.client.ImageLoader;
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.kulturegeek.data.providers.TweetsProvider;
import com.norsaria.kulturegeek.model.Tweet;
import com.norsaria.kulturegeek.model.cell.twitter.TwitterCell;
import com.norsaria.kulturegeek.model.cell.twitter.TwitterLoadingCell;
import com.norsaria.kulturegeek.model.cell.twitter.TwitterTweetCell;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.share.ShareManager;
import com.norsaria.kulturegeek.twitter.login.TwitterLoginActivity;
import com.norsaria.kulturegeek.twitter.methods.TwitterHelperMethods;
import com.norsaria.kulturegeek.utils.Utils;
import com.norsaria.utils.DateUtils;
import com.wdullaer.swipeactionadapter.SwipeActionAdapter;

import java.util.LinkedList;
import java.util.List;

public class TwitterFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		SwipeRefreshLayout.OnRefreshListener, SwipeActionAdapter.SwipeActionListener, AbsListView.OnScrollListener {

	public static final String TAG = "TwitterFragment";

	/**
	 * Drawing adapter over the cells list; it is created in initList, so it is null until the view
	 * has been created.
	 */
	private TweetsAdapter tweetsAdapter;
	private SwipeActionAdapter swipeAdapter;
	/**
	 * Backing list that TweetsAdapter is built over, so clearing and refilling it here changes
	 * what the list shows after notifyDataSetChanged; onSwipe indexes it with the swiped
	 * positions.
	 */
	private List<TwitterCell> cells = new LinkedList<TwitterCell>();
	private SwipeRefreshLayout swipeLayout;
	/**
	 * True from the start of getTimeline until one of its callbacks runs; while set,
	 * onLoadFinished leaves the spinner showing and onScroll starts no further fetch.
	 */
	private boolean getTimelineProgress = false;
	/**
	 * Page number of the most recent getTimeline call, compared in onScroll so the same next page
	 * is not asked for twice in a row.
	 */
	private int lastRequestedPage = 0;
	private TwitterLoadingCell loadingCell;
	/**
	 * Set in onAttach and used by onCreateView, so the framework's order of attaching before
	 * creating the view is required.
	 */
	private Activity activity;
	private ImageLoader imageLoader;
	private Typeface fontRegular;
	/**
	 * True between onResume and onPause; onSwipe ignores swipes while it is false.
	 */
	private boolean fragmentIsVisible = false;
	/**
	 * Once set by onResume or onRefresh it stays set for this fragment instance, so onResume opens
	 * the login screen at most once.
	 */
	private boolean loginActivityAlreadyShow = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.twitter_fragment, container, false);

		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.twitter_swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeColors(0xFFFF9900, 0xFFFF9900, 0xFFEC7A4F, 0xFFEC7A4F);

		// Created once per view, in twitter mode, and shared by every row that shows a tweet
		// image.
		imageLoader = new ImageLoader(activity);
		imageLoader.setMode(ImageLoader.MODE_TWITTER);
		
		// The font is loaded once here and reused by every row bind instead of being read from
		// assets for each row.
		fontRegular = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue.ttf");
		
		// Needed so that onCreateOptionsMenu below is called for this fragment.
		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The list is set up here rather than in onCreateView because getListView needs the view
		// that onCreateView has already returned.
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
		
		// Restarts the loader on every resume, so the list is rebuilt from the stored tweets
		// before any new fetch ends.
		refreshListView();

		// A fetch or login prompt happens only when the host is a TwitterActivity; in any other
		// host the fragment just shows the stored tweets.
		if (activity instanceof TwitterActivity) {
			if (TwitterHelperMethods.isLogin(activity)) {
				if (PreferencesManager.getInstance(activity).isRefreshAfterResume()) {
					getTimeline(1);
				}
			} else {
				if (!loginActivityAlreadyShow) {
					loginActivityAlreadyShow = true;
					Intent intent = new Intent(activity, TwitterLoginActivity.class);
					activity.startActivity(intent);
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		fragmentIsVisible = false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (activity instanceof TwitterActivity) {
			// While the toolbar shows fetch progress, the follow-us action is hidden from the new
			// menu.
			if (((TwitterActivity) activity).toolbarProgressIsVisible()) {
				((TwitterActivity) activity).hideToobarActionFollowUs();
			}
		}
	}

	private void initList() {
		tweetsAdapter = new TweetsAdapter();
		// The swipe adapter wraps the tweets adapter and is what the list view is given, so swipe
		// backgrounds and callbacks work on top of the normal rows.
		swipeAdapter = new SwipeActionAdapter(tweetsAdapter);
		swipeAdapter.setSwipeActionListener(this).setDimBackgrounds(true).setListView(getListView());
		// Swipe directions: -2 far left, -1 left, 2 far right, 1 right
		swipeAdapter.addBackground(-2, R.layout.twitter_cell_bg_left_far)
				.addBackground(-1, R.layout.twitter_cell_bg_left)
				.addBackground(2, R.layout.twitter_cell_bg_right_far)
				.addBackground(1, R.layout.twitter_cell_bg_right);
		getListView().setAdapter(swipeAdapter);
		// The divider colour follows night mode at list creation only; rows read the mode again
		// each time they are drawn.
		if (PreferencesManager.getInstance(activity).isNightMode()) {
			getListView().setDivider(new ColorDrawable(activity.getResources().getColor(R.color.night_list_separator)));
			getListView().setDividerHeight(1);
		} else {
			getListView().setDivider(new ColorDrawable(activity.getResources().getColor(R.color.list_separator)));
			getListView().setDividerHeight(1);
		}
		getListView().setOnScrollListener(this);
	}

	/**
	 * Public so other code can ask for a reload from the stored tweets; the restart is posted to
	 * the UI thread, so this may be called from any thread while the fragment has an activity.
	 */
	public void refreshListView() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// restartLoader drops any running query and starts a new one, whose result
						// reaches onLoadFinished; an IllegalStateException is only printed, and
						// that reload is skipped.
						getLoaderManager().restartLoader(0, null, TwitterFragment.this);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Shows progress and sets the in-flight flag before the request, and each of the three
	 * callbacks clears the flag first, so onScroll and onLoadFinished see the fetch as finished
	 * even when hiding the spinner or showing the popup throws.
	 */
	private void getTimeline(int page) {
		showProgress();
		getTimelineProgress = true;
		lastRequestedPage = page;
		TwitterHelperMethods.getTimeLine(activity, activity, "@KultureGeekFr", page,
				new TwitterHelperMethods.GetTimelineListener() {

			@Override
			public void getTimelineSucceed() {
				getTimelineProgress = false;
				try {
					hideProgress();
					// Only asks the adapter to redraw; the cells list itself is rebuilt by the
					// next onLoadFinished.
					tweetsAdapter.notifyDataSetChanged();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void getTimelineFailed() {
				getTimelineProgress = false;
				try {
					hideProgress();
					Utils.showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_TWITTER,
							activity.getResources().getString(R.string.error_twitter_get_tweets), null);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void getTimelineErrorLogin() {
				getTimelineProgress = false;
				try {
					hideProgress();
					Utils.showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_TWITTER,
							activity.getResources().getString(R.string.error_twitter_login), null);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Ignores the id and args: always a query for all columns of all rows in the tweets provider,
	 * sorted by the date column newest first.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = "date DESC";

		return new CursorLoader(activity, TweetsProvider.CONTENT_URI, projection, selection,
				selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null cursor keeps the spinner shown and leaves the current cells as they are.
		if (data == null) {
			showProgress();
		} else {
			fillCellsList(data);
			// When a fetch is still running, the spinner stays so that a local reload does not
			// hide progress for the network request.
			if (!getTimelineProgress) {
				hideProgress();
			}
		}
	}

	/**
	 * Nothing to release: fillCellsList copies every value into Tweet objects, so the cells keep
	 * no reference to the cursor.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private void showProgress() {
		try {
			// Disabling the swipe layout stops pull-to-refresh from starting a second fetch while
			// one runs.
			swipeLayout.setEnabled(false);
			if (activity instanceof TwitterActivity) {
				((TwitterActivity) activity).showToolbarProgress();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void hideProgress() {
		try {
			swipeLayout.setEnabled(true);
			// Stops the pull-to-refresh spinner as well, since a refresh started by pulling leaves
			// it spinning until cleared here.
			swipeLayout.setRefreshing(false);
			if (activity instanceof TwitterActivity) {
				((TwitterActivity) activity).hideToolbarProgress();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Pulling always fetches page 1; without a login it opens the login screen and marks it
		// shown so onResume does not open it again.
		if (TwitterHelperMethods.isLogin(activity)) {
			getTimeline(1);
		} else {
			loginActivityAlreadyShow = true;
			Intent intent = new Intent(activity, TwitterLoginActivity.class);
			activity.startActivity(intent);
		}
	}

	@Override
	public boolean hasActions(int position) {
		// Every row accepts swipes, including the loading cell; onSwipe ignores cells that are not
		// tweets.
		return true;
	}

	@Override
	public boolean shouldDismiss(int position, int direction) {
		// Swiped rows are never removed from the list; the swipe only triggers an action.
		return false;
	}

	/**
	 * The two arrays are parallel: entry i of directionList is the swipe direction for the row at
	 * positionList[i].
	 */
	@Override
	public void onSwipe(int[] positionList, int[] directionList) {
		if (fragmentIsVisible) {
			for (int i = 0; i < positionList.length; i++) {
				int position = positionList[i];
				// Swipe positions index the same list the adapter draws, so they map straight onto
				// cells.
				TwitterCell cell = cells.get(position);

				if (cell instanceof TwitterTweetCell) {

					final Tweet tweet = ((TwitterTweetCell) cell).getTweet();

					int direction = directionList[i];
					switch (direction) {
						case -2:
							AlertDialog.Builder confirmRetweet;
							// On Lollipop and later the confirmation uses the Material light alert
							// theme; older devices get the default dialog theme.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								confirmRetweet = new AlertDialog.Builder(activity,
										android.R.style.Theme_Material_Light_Dialog_Alert);
							} else {
								confirmRetweet = new AlertDialog.Builder(activity);
							}
							confirmRetweet.setMessage("ReTweet '" + tweet.getText() + "' ?");
							confirmRetweet.setNegativeButton(activity.getString(R.string.cancel), null);
							confirmRetweet.setPositiveButton(activity.getString(R.string.retweet),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// The retweet is sent only after the user confirms,
											// using the tweet's retweet id rather than its row id.
											TwitterHelperMethods.retweet(activity, activity, tweet.getRetweetId(),
													new TwitterHelperMethods.RetweetListener() {

														@Override
														public void retweetSucceed() {
															Utils.showPopup(activity.getFragmentManager(),
																	PopupDialogFragment.TYPE_TWITTER, activity
																			.getResources()
																			.getString(R.string.success_twitter_retweet),
																	null);
														}

														@Override
														public void retweetFailed() {
															Utils.showPopup(
																	activity.getFragmentManager(),
																	PopupDialogFragment.TYPE_TWITTER,
																	activity.getResources().getString(
																			R.string.error_twitter_retweet), null);
														}

														@Override
														public void retweetAlready() {
															Utils.showPopup(
																	activity.getFragmentManager(),
																	PopupDialogFragment.TYPE_TWITTER,
																	activity.getResources().getString(
																			R.string.error_twitter_retweet_already),
																	null);
														}

														@Override
														public void retweetErrorLogin() {
															Utils.showPopup(
																	activity.getFragmentManager(),
																	PopupDialogFragment.TYPE_TWITTER,
																	activity.getResources().getString(
																			R.string.error_twitter_login), null);
														}
													});
										}
									});
							confirmRetweet.show();
							break;
						case -1:
							Utils.showEditTextDialog(activity, "@KultureGeekFr", new Utils.EditTextDialogListener() {
								@Override
								public void editTextDialogValidated(String text) {
									// An empty reply sends nothing and shows an error popup
									// instead.
									if (text.length() > 0) {
										// The reply targets the tweet's reply status id.
										TwitterHelperMethods.reply(activity, activity, tweet.getReplyStatusId(), text,
												new TwitterHelperMethods.ReplyListener() {
													@Override
													public void replySucceed() {
														Utils.showPopup(activity.getFragmentManager(),
																PopupDialogFragment.TYPE_TWITTER, activity
																		.getResources().getString(
																				R.string.success_twitter_retweet),
																null);
													}

													@Override
													public void replyFailed() {
														Utils.showPopup(activity.getFragmentManager(),
																PopupDialogFragment.TYPE_TWITTER,
																activity.getResources().getString(
																		R.string.error_twitter_retweet), null);
													}

													@Override
													public void replyErrorLogin() {
														Utils.showPopup(activity.getFragmentManager(),
																PopupDialogFragment.TYPE_TWITTER,
																activity.getResources().getString(
																		R.string.error_twitter_login), null);
													}
												});
									} else {
										Utils.showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_TWITTER,
												activity.getResources().getString(R.string.error_empty_message), null);
									}
								}

								@Override
								public void editTextDialogCancelled() {
								}
							});
							break;
						case 2:
							// Copies the tweet's own link to the clipboard and confirms with a
							// popup.
							Utils.copyText(activity, tweet.getUrl());
							Utils.showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_TWITTER,
									activity.getString(R.string.success_copy_tweet_link), null);
							break;
						case 1:
							ShareManager.getInstance(activity).shareTweetViaEmail(tweet);
							break;
					}
				}
				// Runs once for each swiped position, whether or not that cell was a tweet.
				swipeAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(int position) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only reacts to scrolling of the list with the standard list id.
		switch (view.getId()) {
			case android.R.id.list:
				// totalItemCount includes the loading cell and the division is integer, so with a
				// page size of 20, 40 tweets plus the loading row give 41 / 20 = 2, and page 3 is
				// the next one asked for.
				int page = Math.round(totalItemCount / TwitterHelperMethods.TWEETS_PER_PAGE);
				// True when the last row, normally the loading cell, is on screen.
				if (getListView().getLastVisiblePosition() == totalItemCount - 1) {
					// onScroll fires repeatedly while the end is in view, also on each relayout; the
					// flag keeps a second request from starting before the first callback clears it,
					// and the page just asked for is not asked for again.
					if (!getTimelineProgress && page + 1 != lastRequestedPage) {
						getTimeline(page + 1);
					}
				}
				break;

			default:
				break;
		}

	}

	@SuppressWarnings("all")
	private void fillCellsList(Cursor data) {
		// The list is rebuilt from scratch on each load, so rows removed from the provider
		// disappear too.
		cells.clear();
		// A fresh cursor starts before its first row, so moveToNext visits every row once in the
		// loader's date order.
		while (data.moveToNext()) {
			String url = data.getString(data.getColumnIndex("url"));
			String author = data.getString(data.getColumnIndex("author"));
			String mediaURL = data.getString(data.getColumnIndex("media_url"));
			String text = data.getString(data.getColumnIndex("text"));
			long date = data.getLong(data.getColumnIndex("date"));
			long id = data.getLong(data.getColumnIndex("_id"));
			long retweetId = data.getLong(data.getColumnIndex("retweet_id"));
			long replyStatusId = data.getLong(data.getColumnIndex("reply_status_id"));

			Tweet tweet = new Tweet(id, retweetId, replyStatusId, date, author, text, mediaURL, url);

			TwitterCell cell = new TwitterTweetCell(tweet);
			cells.add(cell);
		}
		// The loading row is added only when at least one full page is stored, so a short list has
		// no row that can trigger paging.
		if (cells.size() >= TwitterHelperMethods.TWEETS_PER_PAGE) {
			loadingCell = new TwitterLoadingCell();
			cells.add(loadingCell);
		}
		tweetsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Swaps each link span for one that keeps the same URL and range but draws without an
	 * underline. The cast works because setMovementMethod runs first, which makes the TextView
	 * keep its text as a Spannable.
	 */
	private void stripUnderlines(TextView textView) {
	    Spannable s = (Spannable) textView.getText();
	    URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
	    for (URLSpan span: spans) {
	        int start = s.getSpanStart(span);
	        int end = s.getSpanEnd(span);
	        s.removeSpan(span);
	        span = new URLSpanNoUnderline(span.getURL());
	        s.setSpan(span, start, end, 0);
	    }
	    textView.setText(s);
	}
	
	/**
	 * Draws the link like a normal URLSpan, keeping its colour and click, and then turns the
	 * underline off.
	 */
	private class URLSpanNoUnderline extends URLSpan {
	    public URLSpanNoUnderline(String url) {
	        super(url);
	    }
	    @Override 
	    public void updateDrawState(TextPaint ds) {
	        super.updateDrawState(ds);
	        ds.setUnderlineText(false);
	    }
	}

	/**
	 * Holds the views of one recycled row. The same layout has both a loading container and a
	 * tweet container, and populateFrom shows one and hides the other according to the cell type.
	 */
	class TweetsWrapper {

		private LinearLayout loadingLayout;
		private ProgressBar progress;
		private TextView loadingText;
		private LinearLayout tweetsLayout;
		private TextView textView;
		private ImageView imageView;
		private TextView subTextView;

		TweetsWrapper(View row) {
			loadingLayout = (LinearLayout) row.findViewById(R.id.twitter_cell_loading_container);
			progress = (ProgressBar) row.findViewById(R.id.twitter_cell_loading_progress);
			loadingText = (TextView) row.findViewById(R.id.twitter_cell_loading_text);
			tweetsLayout = (LinearLayout) row.findViewById(R.id.twitter_cell_tweet_container);
			textView = (TextView) row.findViewById(R.id.twitter_cell_text);
			imageView = (ImageView) row.findViewById(R.id.twitter_cell_image);
			subTextView = (TextView) row.findViewById(R.id.twitter_cell_sub_text);
		}

		@SuppressLint("SetJavaScriptEnabled")
		void populateFrom(TwitterCell cell, int position) {

			if (cell instanceof TwitterTweetCell) {
				loadingLayout.setVisibility(View.GONE);
				tweetsLayout.setVisibility(View.VISIBLE);

				Tweet tweet = ((TwitterTweetCell) cell).getTweet();
				
				String url = tweet.getUrl();
				// The tweet's link is put after the text on its own line, so the markup steps
				// below turn it into a link as well.
				String html = tweet.getText() + "<br>" + url;
				long lDate = tweet.getDate();
				String author = tweet.getAuthor();
				String mediaURL = tweet.getMediaURL();

				// The date is formatted twice from the same value, once as day/month/year and once
				// as hours:minutes, and both go into the localized author-date string.
				String sDate = activity
						.getResources()
						.getString(R.string.twitter_author_date,
								DateUtils.convertDateToString(lDate, "dd/MM/yyyy"),
								DateUtils.convertDateToString(lDate, "HH:mm"));
						
				// Wraps each URL in an anchor, with $0 being the whole match; the match takes only
				// word characters, slashes, percent signs, dots and hyphens, so a question mark or
				// ampersand ends it.
				html = html.replaceAll("(?:https?|http?)://[\\w/%.-]+", "<a href='$0'>$0</a>");
				// Runs after the URL step and links each run of # signs followed by letters,
				// digits or underscores to a twitter.com path built from the match.
				html = html.replaceAll("[#]+[A-Za-z0-9_]+", "<a href='https://twitter.com/$0'>$0</a>");
				
				textView.setText(Html.fromHtml(html));
				// The link movement method makes the anchors clickable; stripUnderlines then
				// relies on it having been set.
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				stripUnderlines(textView);
				
				// The image view is hidden when there is no media URL, so a recycled row never
				// keeps the picture of an earlier tweet.
				if (mediaURL != null && mediaURL.length() > 0) {
					imageLoader.DisplayImage(-1, mediaURL, imageView);
					imageView.setVisibility(View.VISIBLE);
				} else {
					imageView.setVisibility(View.GONE);
				}
				subTextView.setText("@" + author + " - " + sDate);

				// Text colour is chosen on every bind, so setNightOrDayMode only needs to redraw
				// the rows to change it.
				if (PreferencesManager.getInstance(activity).isNightMode()) {
					textView.setTextColor(activity.getResources().getColor(R.color.night_text_color));
				} else {
					textView.setTextColor(activity.getResources().getColor(R.color.text_color));
				}

				textView.setTypeface(fontRegular);
				subTextView.setTypeface(fontRegular, Typeface.ITALIC);

			} else if (cell instanceof TwitterLoadingCell) {
				loadingLayout.setVisibility(View.VISIBLE);
				tweetsLayout.setVisibility(View.GONE);

				// Tints the loading spinner grey each time the loading cell is drawn.
				progress.getIndeterminateDrawable().setColorFilter(0xFFDDDDDD, PorterDuff.Mode.MULTIPLY);
				if (PreferencesManager.getInstance(activity).isNightMode()) {
					loadingText.setTextColor(activity.getResources().getColor(R.color.night_text_color));
				} else {
					loadingText.setTextColor(activity.getResources().getColor(R.color.text_color));
				}
				loadingText.setTypeface(fontRegular);
			}
		}
	}

	class TweetsAdapter extends ArrayAdapter<TwitterCell> {

		TweetsAdapter() {
			// The adapter is built over the fragment's cells list, so changes to that list are
			// seen after notifyDataSetChanged.
			super(getActivity(), R.layout.twitter_cell, cells);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			TweetsWrapper wrapper = null;

			// A new row gets its holder stored as the tag; a recycled row reuses it, so
			// findViewById runs once per row view.
			if (row == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				row = inflater.inflate(R.layout.twitter_cell, parent, false);
				wrapper = new TweetsWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (TweetsWrapper) row.getTag();
			}
			TwitterCell cell = getItem(position);
			wrapper.populateFrom(cell, position);

			return (row);
		}
	}
	
	/**
	 * Public so callers can redraw the rows after a night or day change; before the list exists it
	 * does nothing.
	 */
	public void setNightOrDayMode() {
		if (tweetsAdapter != null) {
			tweetsAdapter.notifyDataSetChanged();
		}
	}
}
