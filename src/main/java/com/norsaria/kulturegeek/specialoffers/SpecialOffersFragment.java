/*
 * Lists special offers from a content provider, mixes in ad rows and refreshes the offers from the
 * network. On each resume, init() builds a fresh adapter over the shared cells list, restarts
 * loader 0 to query SpecialOffersProvider newest _id first, and starts a download through
 * SpecialOffersExtractor. When the download succeeds, the loader is restarted so the list re-reads
 * the provider. onLoadFinished rebuilds cells from the cursor and inserts ad rows at positions 4
 * and 9; getView and onItemClick both map those positions back to ad1 and ad2. The ads are chosen
 * in onCreateView from premium status and ParametersManager settings, and may be chosen again when
 * the host activity reports its ads loaded.
 */
package com.norsaria.kulturegeek.specialoffers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsfire.adUnitJAR.sdk.AFAdSDK;
import com.norsaria.kulturegeek.KultureGeekActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.cache.CacheInformation;
import com.norsaria.kulturegeek.client.ImageLoader;
import com.norsaria.kulturegeek.client.SpecialOffersExtractor;
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.kulturegeek.data.providers.SpecialOffersProvider;
import com.norsaria.kulturegeek.model.Ad;
import com.norsaria.kulturegeek.model.SpecialOffer;
import com.norsaria.kulturegeek.model.cell.specialoffers.SpecialOfferAdCell;
import com.norsaria.kulturegeek.model.cell.specialoffers.SpecialOfferAppCell;
import com.norsaria.kulturegeek.model.cell.specialoffers.SpecialOfferCell;
import com.norsaria.kulturegeek.parameters.ParametersManager;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.utils.Utils;
import com.norsaria.kulturegeek.web.WebViewActivity;

import java.util.LinkedList;
import java.util.List;

public class SpecialOffersFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	
	/* TAG */
	public static final String TAG = "SpecialOffersFragment";
	
	/* Views */
	private SwipeRefreshLayout swipeLayout;
	/**
	 * This spinner shows while the loader has no cursor and hides once rows arrive or the download
	 * ends.
	 */
	private ProgressBar progress;
	
	/* Adapter */
    private SpecialOffersAdapter adapter;
    
    /* DB */
    private List<SpecialOfferCell> cells = new LinkedList<SpecialOfferCell>();
    
    /* Others */
    private Activity activity;
    /**
     * refreshData() checks this task's status, so at most one download it started is running at a
     * time.
     */
    private AsyncTask<?, ?, ?> loadSpecialOffersTask = null;
    private ImageLoader imageLoader;
    /**
     * These are the ads for the rows at positions 4 and 9; null means no ad row is inserted at
     * that slot.
     */
    private Ad ad1, ad2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.special_offers_fragment, container, false);
			
		progress = (ProgressBar) view.findViewById(R.id.special_offers_progress);
		progress.getIndeterminateDrawable().setColorFilter(0xFFDDDDDD, PorterDuff.Mode.MULTIPLY);
		
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.twitter_swipe_container);
	    swipeLayout.setOnRefreshListener(this);
	    swipeLayout.setColorSchemeColors(0xFFFF9900, 0xFFFF9900, 0xFFEC7A4F, 0xFFEC7A4F);
	    
	    imageLoader = new ImageLoader(activity);
        imageLoader.setMode(ImageLoader.MODE_SPECIAL_OFFERS);
	    
	    // Ads are picked before any data loads, so fillListCells() knows which ad rows to insert.
	    initAds();
		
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
		
		init();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void init() {
		initList();
		// The list first shows what the provider already holds while refreshData() fetches new
		// offers.
		refreshListView();
		refreshData();
	}
	
	private void initList() {
		// ArrayAdapter keeps the cells list it is given, so fillListCells() can clear and refill
		// that list and then call notifyDataSetChanged.
		adapter = new SpecialOffersAdapter();
	    
		getListView().setAdapter(adapter);
		getListView().setOnItemClickListener(this);
	}
	
	private void initAds() {
		// Premium users get no ads: ad1 and ad2 are left untouched and stay null unless set
		// earlier.
		boolean ads = !CacheInformation.getInstance(activity).isPremium();
		
		if(ads) {
			boolean customAd = ParametersManager.getInstance(activity).isCustomAd();  

	        if(customAd) {
	        	// Custom ads need both URLs; if either is empty, both slots are cleared, so custom
	        	// ads appear in pairs or not at all.
	        	if(ParametersManager.getInstance(activity).getSpecialOfferAd1URL().equals("") || ParametersManager.getInstance(activity).getSpecialOfferAd2URL().equals("")) {
					ad2 = null;
					ad1 = null;
				} else {
					initCustomAds();
				}
			} else {
				// This path casts the host to KultureGeekActivity, so it needs that activity as
				// its host.
				initAppsfireAds();
			}
		}
	}
	
	private void initCustomAds() {
		ad1 = new Ad(ParametersManager.getInstance(activity).getSpecialOfferAd1IconURL(), ParametersManager.getInstance(activity).getSpecialOfferAd1Category(),
				ParametersManager.getInstance(activity).getSpecialOfferAd1Cost(), ParametersManager.getInstance(activity).getSpecialOfferAd1URL(),
				ParametersManager.getInstance(activity).getSpecialOfferAd1Title());
		ad2 = new Ad(ParametersManager.getInstance(activity).getSpecialOfferAd2IconURL(), ParametersManager.getInstance(activity).getSpecialOfferAd2Category(),
				ParametersManager.getInstance(activity).getSpecialOfferAd2Cost(), ParametersManager.getInstance(activity).getSpecialOfferAd2URL(),
				ParametersManager.getInstance(activity).getSpecialOfferAd2Title());
	}
	
	private void initAppsfireAds() {
		ad1 = ((KultureGeekActivity) activity).getAdView();
		ad2 = ((KultureGeekActivity) activity).getAdView();
		
		// If the host has no ad ready, the custom ads fill in for now, and the listener below runs
		// initAds() again once ads load.
		if(ad1 == null || ad2 == null) {
			initCustomAds();
			
			((KultureGeekActivity) activity).setAdListener(new KultureGeekActivity.AdListener() {
				@Override public void onModalAdPreDisplay() {}
				@Override public void onModalAdPreDismiss() {}
				@Override public void onModalAdFailedToDisplay(AFAdSDK.AFAdSDKError error) {}
				@Override public void onModalAdDisplayed() {}
				@Override public void onModalAdDismissed() {}
	    		@Override public void onInStreamAdAvailable() {}
	    		@Override public void onAdUnitInitialized() {}
	    		@Override public void onEngageSDKInitialized() {}
	    		@Override public void onNativeAdAvailable() {}
	    		@Override public void onModalAdAvailable() {}
	    		@Override public void onLeaveApplication() {}
				@Override public void onAdsLoaded() {
					// Choosing the ads again and redrawing lets the loaded ads replace the
					// fallback; the other callbacks do nothing.
					initAds();
					adapter.notifyDataSetChanged();
	    		}
	    	});
		}
	}
	
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
    	// The position counts ad rows too, since they are cells in the same list.
    	SpecialOfferCell cell = adapter.getItem(position);

    	if(cell instanceof SpecialOfferAppCell) {
    		// The offer's page opens in the in-app web view.
    		Intent browserIntent = new Intent(activity, WebViewActivity.class);
    		browserIntent.putExtra("url", ((SpecialOfferAppCell) cell).getSpecialOffer().getLink());
    		startActivity(browserIntent);
    	} else if(cell instanceof SpecialOfferAdCell) {
    		// As in the news list, the ad of the position; its URL opens only when reportClick()
    		// returns false.
    		Ad ad = (position == 4) ? ad1 : (position == 9) ? ad2 : null;
    		if(ad != null && !ad.reportClick()) {
    			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getDestinationURL()));
    			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			startActivity(browserIntent);
    		}
    	}
    }

	@Override
	public void onRefresh() {
		refreshData();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A null projection, selection and arguments query every column of every row.
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = "_id DESC";
		
		return new CursorLoader(activity, SpecialOffersProvider.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null cursor leaves the spinner showing until a later load delivers rows.
		if(data == null) {
			showProgress();
		} else {
			fillListCells(data);
			hideProgress();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}
	
	public void refreshListView() {
    	if(activity != null) {
    		// The restart runs on the UI thread whichever thread calls this, including the
    		// download callbacks.
    		activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// restartLoader drops the old query and runs a new one, so onLoadFinished
						// fires again with fresh rows.
						getLoaderManager().restartLoader(0, null, SpecialOffersFragment.this);
					} catch(IllegalStateException e) {
		    			e.printStackTrace();
		    		}
				}
			});
    	}
	}
	
	private void fillListCells(Cursor c) {
    	// A closed cursor can't be read, so the list keeps its previous cells.
    	if(!c.isClosed()) {
    		// This is the number of offers before any ad rows are added; the ad thresholds test it
    		// rather than the list size.
    		int offerCount = c.getCount();
    		
    		cells.clear();
			
			while(c.moveToNext()) {
				long id = c.getLong(c.getColumnIndex("_id"));
	            String categories = c.getString(c.getColumnIndex("categories"));
	            String link = c.getString(c.getColumnIndex("link"));
	            String logoBig = c.getString(c.getColumnIndex("logo_big"));
	            String newPrice = c.getString(c.getColumnIndex("new_price"));
	            float note = c.getFloat(c.getColumnIndex("note"));
	            String oldPrice = c.getString(c.getColumnIndex("old_price"));
	            String title = c.getString(c.getColumnIndex("title"));
	            String totalNotes = c.getString(c.getColumnIndex("total_notes"));
				
	            SpecialOffer specialOffer = new SpecialOffer(id, title, categories, link, oldPrice, newPrice, logoBig, totalNotes, note);
	            
				cells.add(new SpecialOfferAppCell(specialOffer));
			}
			
			// With 12 offers and both ads, the first ad goes in at index 4 after four offers, and
			// the second at index 9 after eight offers, giving 14 cells. If ad1 is null, index 9
			// follows nine offers.
			if(offerCount > 4) {
				if(ad1 != null) {
					cells.add(4, new SpecialOfferAdCell());
				}
			}
			if(offerCount > 9) {
				if(ad2 != null) {
					cells.add(9, new SpecialOfferAdCell());
				}
			}
			
			adapter.notifyDataSetChanged();
    	}
    }
	
	private void refreshData() {
		// The swipe gesture stays off until a callback re-enables it, so a second pull can't start
		// during a load.
		swipeLayout.setEnabled(false);
		
		if(activity instanceof SpecialOffersActivity) {
			((SpecialOffersActivity) activity).showToolbarProgress();
		}
		
		// If a task is still running, nothing new starts; that task's callbacks still hide the
		// progress and re-enable the swipe.
		if(loadSpecialOffersTask == null || loadSpecialOffersTask.getStatus() != AsyncTask.Status.RUNNING) {
            loadSpecialOffersTask = SpecialOffersExtractor.loadSpecialOffers(activity, 0, new SpecialOffersExtractor.LoadSpecialOffersListener() {
            	@Override
            	public void loadSuccess() {
            		try {
	            		// This records when the offers were last fetched successfully.
	            		CacheInformation.getInstance(activity).setLastUpdateDate(System.currentTimeMillis());
	            		
	            		// Reloads the list from the provider now that the download has succeeded.
	            		refreshListView();
		                
		                hideProgress();
		                
		                swipeLayout.setRefreshing(false);
		                swipeLayout.setEnabled(true);
		                
		                if(activity instanceof SpecialOffersActivity) {
		                	((SpecialOffersActivity) activity).hideToolbarProgress();
		                }
            		} catch(IllegalStateException e) {
            			e.printStackTrace();
            		}
            	}
            	@Override
            	public void loadFailed() {
            		try {
            			hideProgress();
            			
            			swipeLayout.setRefreshing(false);
		                swipeLayout.setEnabled(true);
		                
		                if(activity instanceof SpecialOffersActivity) {
		                	((SpecialOffersActivity) activity).hideToolbarProgress();
		                }
		                
		                // The error popup appears only on failure; the list keeps whatever the
		                // provider already held.
		                Utils.showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_ERROR, activity.getResources().getString(R.string.error_update_special_offers), null);
            		} catch(IllegalStateException e) {
            			e.printStackTrace();
            		}
                }
            });
        }
	}
	
	/**
	 * View holder for one news_list_cell row. It caches the lookups of both the offer part and the
	 * ad part and is stored as the row's tag.
	 */
	class SpecialOffersWrapper {

		// offer
		private RelativeLayout offerCell;
		private View offerSeparatorTop;
		private View offerSeparatorBottom;
		private TextView titleView;
		private TextView pricesNoteView;
		private ImageView logoView;

		// ad
		private RelativeLayout adCell;
		private View adSeparatorTop;
		private View adSeparatorBottom;
		private TextView adTitleView;
		private TextView adCategoryView;
		private ImageView adThumbnailView;
		private Button adPriceBtn;
		private Button adDownloadBtn;

        SpecialOffersWrapper(View base) {
        	// The row is the news list cell: an offer uses its news part, an ad its ad part.
        	offerCell = (RelativeLayout) base.findViewById(R.id.list_cell_news);
        	offerSeparatorTop = base.findViewById(R.id.news_list_cell_separator_top);
        	offerSeparatorBottom = base.findViewById(R.id.news_list_cell_separator_bottom);
        	titleView = (TextView) base.findViewById(R.id.news_list_cell_title);
        	pricesNoteView = (TextView) base.findViewById(R.id.news_list_cell_author_date_comment);
        	logoView = (ImageView) base.findViewById(R.id.news_list_cell_thumbnail);

        	adCell = (RelativeLayout) base.findViewById(R.id.list_cell_ad);
        	adSeparatorTop = base.findViewById(R.id.news_list_cell_ad_separator_top);
        	adSeparatorBottom = base.findViewById(R.id.news_list_cell_ad_separator_bottom);
        	adTitleView = (TextView) base.findViewById(R.id.news_list_cell_ad_title);
        	adCategoryView = (TextView) base.findViewById(R.id.news_list_cell_ad_category);
        	adThumbnailView = (ImageView) base.findViewById(R.id.news_list_cell_ad_thumbnail);
        	adPriceBtn = (Button) base.findViewById(R.id.news_list_cell_ad_price_btn);
        	adDownloadBtn = (Button) base.findViewById(R.id.news_list_cell_ad_download_btn);
        }

		@SuppressLint("SetJavaScriptEnabled")
		void populateFrom(SpecialOfferCell currentModel, int position) {
			// Colours are read on every bind, so a theme change shows up as rows are redrawn.
			boolean nightMode = PreferencesManager.getInstance(activity).isNightMode();
			int textColor = activity.getResources().getColor(nightMode ? R.color.night_text_color : R.color.text_color);
			int separatorTopColor = activity.getResources().getColor(nightMode ? R.color.night_list_separator_top : R.color.list_separator_top);
			int separatorBottomColor = activity.getResources().getColor(nightMode ? R.color.night_list_separator_bottom : R.color.list_separator_bottom);

			if(currentModel instanceof SpecialOfferAppCell) {
				// A recycled row may have been an ad row, so the visibility of both parts is set
				// on every bind.
				offerCell.setVisibility(View.VISIBLE);
				adCell.setVisibility(View.GONE);

				SpecialOffer specialOffer = ((SpecialOfferAppCell) currentModel).getSpecialOffer();
				titleView.setText(Html.fromHtml(specialOffer.getTitle()));
				// Fills the formatted line from the old price, new price, note and total notes.
				pricesNoteView.setText(activity.getString(R.string.special_offer_prices_note, specialOffer.getOldPrice(),
						specialOffer.getNewPrice(), specialOffer.getNote(), specialOffer.getTotalNotes()));
				imageLoader.DisplayImage(-1, specialOffer.getLogoBig(), logoView);

				titleView.setTextColor(textColor);
				offerSeparatorTop.setBackgroundColor(separatorTopColor);
				offerSeparatorBottom.setBackgroundColor(separatorBottomColor);
			} else {
				adCell.setVisibility(View.VISIBLE);
				offerCell.setVisibility(View.GONE);

				// This uses the same position-to-ad mapping as onItemClick; without an ad, the
				// price and download buttons are hidden.
				Ad ad = (position == 4) ? ad1 : (position == 9) ? ad2 : null;
				if(ad != null) {
					adTitleView.setText(Html.fromHtml(ad.getAppName()));
					adCategoryView.setText(ad.getAppCategory());
					adPriceBtn.setText(ad.getPriceText());
					imageLoader.DisplayImage(-1, ad.getIconURL(), adThumbnailView);
					adPriceBtn.setVisibility(View.VISIBLE);
					adDownloadBtn.setVisibility(View.VISIBLE);
				} else {
					adPriceBtn.setVisibility(View.GONE);
					adDownloadBtn.setVisibility(View.GONE);
				}

				adTitleView.setTextColor(textColor);
				adSeparatorTop.setBackgroundColor(separatorTopColor);
				adSeparatorBottom.setBackgroundColor(separatorBottomColor);
			}
		}
}
    
    
    class SpecialOffersAdapter extends ArrayAdapter<SpecialOfferCell> {
		SpecialOffersAdapter() {
            super(getActivity(), R.layout.news_list_cell, cells);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            SpecialOffersWrapper wrapper;
            
            // A row is inflated and given a wrapper only when no recycled view is offered;
            // otherwise the wrapper saved in its tag is reused.
            if(row == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                row = inflater.inflate(R.layout.news_list_cell, parent, false);
                wrapper = new SpecialOffersWrapper(row);

                row.setTag(wrapper);
            } else {
                wrapper = (SpecialOffersWrapper) row.getTag();
            }
            
            SpecialOfferCell currentModel = getItem(position);
            
            // The position is passed on because ad rows pick their ad by index.
            wrapper.populateFrom(currentModel, position);
            
            return row;
        }
    }
	
	private void showProgress() {
		// The progress helpers print and ignore IllegalStateException rather than let it propagate
		// from the download or loader callbacks.
		try {
			progress.setVisibility(View.VISIBLE);
		} catch(IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	private void hideProgress() {
		try {
			progress.setVisibility(View.GONE);
		} catch(IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
