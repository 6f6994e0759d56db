/*
 * Shows three purchasable goods with their store prices, colours them for day or night mode, and
 * runs the billing purchase flow when one is tapped. onAttach stores the host activity, which
 * every other method uses, so it must run before onCreateView. onCreateView binds the views and
 * fonts, then init applies colours and prices. A tap goes from onClick to purchased, which
 * launches the flow through the application's billing helper and shows a wait dialog.
 * mPurchaseFinishedListener then hides the dialog and, on a verified purchase, marks the user
 * premium in CacheInformation.
 */
package com.norsaria.kulturegeek.donation;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaria.kulturegeek.KultureGeekApplication;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.billing.IabHelper;
import com.norsaria.kulturegeek.billing.IabResult;
import com.norsaria.kulturegeek.billing.Inventory;
import com.norsaria.kulturegeek.billing.Purchase;
import com.norsaria.kulturegeek.billing.SkuDetails;
import com.norsaria.kulturegeek.cache.CacheInformation;
import com.norsaria.kulturegeek.customviews.dialog.ProgressDialogFragment;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.utils.Utils;

/**
 * Fragment listing the in-app purchases with their prices and launching the purchase flow.
 */
public class DonationFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * DonationActivity looks the fragment up with this tag to forward day and night mode changes,
	 * so it must match the tag used when the fragment is added.
	 */
	public static final String TAG = "DonationFragment";
	
	// A reference to the activity
	private Activity activity;
	
	// The top
	private TextView titleTextView, top1TextView, top2TextView, top3TextView, top4TextView;
	
	// The goods layout
	private LinearLayout goodContainer;
	// The goods containers
	private LinearLayout good1Layout, good2Layout, good3Layout;
	// The good title and details
	private TextView good1TitleTextView, good1DetailsTextView, good2TitleTextView, good2DetailsTextView, good3TitleTextView, good3DetailsTextView;
	// The bottom good text
	private TextView bottomTextView;
	// Separators
	private View good1Separator, good2Separator;
	
	// The fonts
	private Typeface fontUltraLight, fontLight, fontRegular;
	
	/**
	 * Every view field is assigned here before init runs, because init and the click handler write
	 * to these fields; the activity field must already be set by onAttach.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Gets view
        View view = inflater.inflate(R.layout.donation_fragment, container, false);
        
        // Initialize views
        titleTextView = (TextView)view.findViewById(R.id.donation_title);
        top1TextView = (TextView)view.findViewById(R.id.donation_top_text_1);
        top2TextView = (TextView)view.findViewById(R.id.donation_top_text_2);
        top3TextView = (TextView)view.findViewById(R.id.donation_top_text_3);
        top4TextView = (TextView)view.findViewById(R.id.donation_top_text_4);
        bottomTextView = (TextView)view.findViewById(R.id.donation_bottom_text);
        
        // The container gets its rounded background swapped between white and orange by
        // initDayOrNightMode.
        goodContainer = (LinearLayout)view.findViewById(R.id.donation_good_container);
        good1TitleTextView = (TextView)view.findViewById(R.id.donation_goods_1_title);
        good1DetailsTextView = (TextView)view.findViewById(R.id.donation_goods_1_details);
        good2TitleTextView = (TextView)view.findViewById(R.id.donation_goods_2_title);
        good2DetailsTextView = (TextView)view.findViewById(R.id.donation_goods_2_details);
        good3TitleTextView = (TextView)view.findViewById(R.id.donation_goods_3_title);
        good3DetailsTextView = (TextView)view.findViewById(R.id.donation_goods_3_details);
        
        good1Separator = (View)view.findViewById(R.id.donation_good_1_separator);
        good2Separator = (View)view.findViewById(R.id.donation_good_2_separator);
        
        // These three layouts are the click targets; onClick tells them apart by reference
        // equality, so each must be a distinct view.
        good1Layout = (LinearLayout)view.findViewById(R.id.donation_good_1);
        good2Layout = (LinearLayout)view.findViewById(R.id.donation_good_2);
        good3Layout = (LinearLayout)view.findViewById(R.id.donation_good_3);
        
        // Set listeners
        good1Layout.setOnClickListener(this);
        good2Layout.setOnClickListener(this);
        good3Layout.setOnClickListener(this);
        
        // Initialize fonts
        fontUltraLight = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue_ultra_light.ttf");
        fontLight = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue_light.ttf");
		fontRegular = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue.ttf");
		
		// Defines fonts
		titleTextView.setTypeface(fontUltraLight);
		top1TextView.setTypeface(fontLight, Typeface.NORMAL);
		top2TextView.setTypeface(fontLight, Typeface.NORMAL);
		top3TextView.setTypeface(fontLight, Typeface.NORMAL);
		top4TextView.setTypeface(fontLight, Typeface.NORMAL);
		bottomTextView.setTypeface(fontLight, Typeface.NORMAL);
        
		good1TitleTextView.setTypeface(fontRegular, Typeface.NORMAL);
		good1DetailsTextView.setTypeface(fontRegular, Typeface.NORMAL);
		good2TitleTextView.setTypeface(fontRegular, Typeface.NORMAL);
		good2DetailsTextView.setTypeface(fontRegular, Typeface.NORMAL);
		good3TitleTextView.setTypeface(fontRegular, Typeface.NORMAL);
		good3DetailsTextView.setTypeface(fontRegular, Typeface.NORMAL);
		
		// Init the fragment
		init();
        
        return view;
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		// Kept for the fragment's lifetime and used for resources, preferences, the application
		// object and the fragment manager.
		this.activity = activity;
		
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
	}
	
	private void init() {
		
		// Colours first, then prices; the two steps touch different properties of the same text
		// views.
		initDayOrNightMode();
        
        // Sets goods costs
        initGoodsCost();
		
	}
	
	/**
	 * Prices come from the application-wide Inventory; if the monthly SKU is not in it, no title
	 * is changed and the layout's own text stays.
	 */
	private void initGoodsCost() {
		
		// Initialize the texts prices from the SKUs
		Inventory mInventory = KultureGeekApplication.getInventory();
		// These SKU ids must stay identical to the ones passed to purchased in onClick, or the
		// shown price and the bought item would differ.
		SkuDetails one_month_purchase = mInventory.getSkuDetails("com.norsaria.kulturegeek.abonnement1mois");
		SkuDetails one_year_purchase = mInventory.getSkuDetails("com.norsaria.kulturegeek.abonnement1an");
		SkuDetails for_life_purchase = mInventory.getSkuDetails("com.norsaria.kulturegeek.avie");
		
		// Sets price
		if (one_month_purchase != null) {

			// Each price string is inserted as the format argument of its own title resource.
			good1TitleTextView.setText(activity.getString(R.string.donation_good_1_title_params, one_month_purchase.getPrice()));
			good2TitleTextView.setText(activity.getString(R.string.donation_good_2_title_params, one_year_purchase.getPrice()));
			good3TitleTextView.setText(activity.getString(R.string.donation_good_3_title_params, for_life_purchase.getPrice()));
			
		}
		
	}
	
	/**
	 * Reads the night-mode preference on every call and sets the same set of views in both
	 * branches, so calling it again fully switches the look either way.
	 */
	private void initDayOrNightMode() {
		
		// If the mode is on night mode
		if (PreferencesManager.getInstance(activity).isNightMode()) {
			
			goodContainer.setBackgroundResource(R.drawable.donation_round_rect_white);
			good1Separator.setBackgroundColor(activity.getResources().getColor(R.color.night_donation_separator_color));
			good2Separator.setBackgroundColor(activity.getResources().getColor(R.color.night_donation_separator_color));
			titleTextView.setTextColor(activity.getResources().getColor(R.color.night_donation_text));
			top1TextView.setTextColor(activity.getResources().getColor(R.color.night_donation_text));
			top2TextView.setTextColor(activity.getResources().getColor(R.color.night_donation_text));
			top3TextView.setTextColor(activity.getResources().getColor(R.color.night_donation_text));
			top4TextView.setTextColor(activity.getResources().getColor(R.color.night_donation_text));
			bottomTextView.setTextColor(activity.getResources().getColor(R.color.night_donation_text));
			good1TitleTextView.setTextColor(activity.getResources().getColor(R.color.night_donation_goods_text));
			good1DetailsTextView.setTextColor(activity.getResources().getColor(R.color.night_donation_goods_text));
			good2TitleTextView.setTextColor(activity.getResources().getColor(R.color.night_donation_goods_text));
			good2DetailsTextView.setTextColor(activity.getResources().getColor(R.color.night_donation_goods_text));
			good3TitleTextView.setTextColor(activity.getResources().getColor(R.color.night_donation_goods_text));
			good3DetailsTextView.setTextColor(activity.getResources().getColor(R.color.night_donation_goods_text));

		} else {
			
			goodContainer.setBackgroundResource(R.drawable.donation_round_rect_orange);
			good1Separator.setBackgroundColor(activity.getResources().getColor(R.color.donation_separator_color));
			good2Separator.setBackgroundColor(activity.getResources().getColor(R.color.donation_separator_color));
			titleTextView.setTextColor(activity.getResources().getColor(R.color.donation_text));
			top1TextView.setTextColor(activity.getResources().getColor(R.color.donation_text));
			top2TextView.setTextColor(activity.getResources().getColor(R.color.donation_text));
			top3TextView.setTextColor(activity.getResources().getColor(R.color.donation_text));
			top4TextView.setTextColor(activity.getResources().getColor(R.color.donation_text));
			bottomTextView.setTextColor(activity.getResources().getColor(R.color.donation_text));
			good1TitleTextView.setTextColor(activity.getResources().getColor(R.color.donation_goods_text));
			good1DetailsTextView.setTextColor(activity.getResources().getColor(R.color.donation_goods_text));
			good2TitleTextView.setTextColor(activity.getResources().getColor(R.color.donation_goods_text));
			good2DetailsTextView.setTextColor(activity.getResources().getColor(R.color.donation_goods_text));
			good3TitleTextView.setTextColor(activity.getResources().getColor(R.color.donation_goods_text));
			good3DetailsTextView.setTextColor(activity.getResources().getColor(R.color.donation_goods_text));

		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Any other view is ignored; the order of the checks does not matter because each layout
		// is a distinct object.
		if (v == good1Layout) this.purchased("com.norsaria.kulturegeek.abonnement1mois");
		else if (v == good2Layout)  this.purchased("com.norsaria.kulturegeek.abonnement1an");
		else if (v == good3Layout) this.purchased("com.norsaria.kulturegeek.avie");
		
	}
	
	/**
	 * Purchase good for value
	 * @param good
	 */
	private void purchased(String good) {
		
		// First check if the user is already premium or not
		if (CacheInformation.getInstance(activity).isPremium()) {
			
			// Display an error to tell the user already purchased it
			Utils.showPopup(activity.getFragmentManager(), 2, activity.getString(R.string.error_already_purchase), null);
			
		} else {
			
			// With no billing helper nothing happens: no flow is launched and no wait dialog is
			// shown.
			if (((KultureGeekApplication)activity.getApplication()).getBillingHelper() != null) {
				
				// The application supplies the payload sent with the purchase; the listener later
				// checks it through verifyDeveloperPayload.
				String mUserPayload = ((KultureGeekApplication)activity.getApplication()).getUserPayload();
				((KultureGeekApplication)activity.getApplication()).getBillingHelper().launchPurchaseFlow(activity, good, DonationActivity.RC_REQUEST, mPurchaseFinishedListener, mUserPayload);
				// The dialog is shown after launching the flow; mPurchaseFinishedListener hides it
				// on every path except the early return when the helper is gone.
				setWaitScreen(true);
				
			}
			
		}
		
	}
	
	/**
	 * The result reaches this listener after DonationActivity forwards onActivityResult to the
	 * billing helper, matched by DonationActivity.RC_REQUEST.
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			
			// If the helper is gone, the listener returns at once and leaves the wait dialog as it
			// is.
			if (((KultureGeekApplication)activity.getApplication()).getBillingHelper() == null) return;

			// If the purchase failed 
			if (result.isFailure()) {
				
				result.getResponse();
				// A failed or cancelled purchase only removes the wait dialog; no message is
				// shown.
				setWaitScreen(false);
				
				return;
				
			} 
			// Verify the developer payload of the purchase
			else if (!((KultureGeekApplication)activity.getApplication()).verifyDeveloperPayload(purchase)) {
				
				// Display an error
				Utils.showPopup(activity.getFragmentManager(), 2, activity.getString(R.string.error_purchase), null);
				// The item may have been charged, but premium is not set when the payload check
				// fails.
				setWaitScreen(false);
				return;
				
			} 
			// Purchase is now done
			else {
				
				// The dialog goes before the success popup is shown; setting premium afterwards
				// makes later taps in purchased show the already-purchased error instead.
				setWaitScreen(false);
				// Display success
				Utils.showPopup(activity.getFragmentManager(), 7, activity.getString(R.string.success_purchase), null);
				
				// Set premium data to true
				CacheInformation.getInstance(activity).setPremium(true);
								
			}
			
		}
		
	};
	
	/**
	 * Finds the dialog by its tag so that repeated calls neither stack a second dialog nor dismiss
	 * one that does not exist.
	 */
	private void setWaitScreen(boolean displayWaitScreen) {
		
		// Initialize progress fragment
		ProgressDialogFragment progress = (ProgressDialogFragment)activity.getFragmentManager().findFragmentByTag("ProgressDialogFragment");
		
	    // Showing only when none exists; for example, two quick taps give one dialog.
	    if (displayWaitScreen && progress == null) {
	    	
	    	progress = new ProgressDialogFragment();
	    	// Not cancelable, so the user cannot close it while the purchase flow is still open.
	    	progress.setCancelable(false);
	    	progress.show(activity.getFragmentManager(), "ProgressDialogFragment");
	    	
	    } else if (!displayWaitScreen && progress != null) {
	    	
	    	// Dismissed only when a dialog with the tag was found; otherwise the call does
	    	// nothing.
	    	progress.dismiss();
	    	
	    }
		    
	}

    /**
     * Called by DonationActivity on day and night mode events to recolour the already-bound views
     * without recreating them.
     */
    public void setNightOrDayMode() {
        initDayOrNightMode();
    }
	
}
