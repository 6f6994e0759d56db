/*
 * Tutorial page for the navigation pane: it places a real NavigationPaneFragment in its layout and
 * loops two arrow images outward and back. onAttach keeps the host activity, which onCreateView
 * needs for the font and the framework fragment manager. init then applies the font, installs the
 * pane and starts both arrow loops. The pane field holds the pane this page last added, so when
 * the view is built again the old pane is removed before a new one is added.
 */
package com.norsaria.kulturegeek.tutorial.page;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.navigationpane.NavigationPaneFragment;

public class TutorialPageNavigationPaneFragment extends Fragment
{
	public static final String TAG = "TutorialPageNavigationPane";
	
 	private Activity activity;
 	
 	private TextView titleView;
	private TextView textView;
	private ImageView arrowLeftImageView;
	private ImageView arrowRightImageView;
	
	private Typeface fontRegular;
	
    /**
     * Null until setupNavigationPane first runs, then the pane added most recently.
     */
    private NavigationPaneFragment navigationPaneFragment;

	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.tutorial_page_fragment_navigation_pane, container, false);
        
    	fontRegular = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue.ttf");
    	
    	titleView = (TextView) rootView.findViewById(R.id.tutorial_pages_navigation_pane_title);
    	textView = (TextView) rootView.findViewById(R.id.tutorial_pages_navigation_pane_text);
    	arrowLeftImageView = (ImageView) rootView.findViewById(R.id.tutorial_pages_navigation_pane_arrow_left);
    	arrowRightImageView = (ImageView) rootView.findViewById(R.id.tutorial_pages_navigation_pane_arrow_right);

    	init();
    	
        return rootView;
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	
    	this.activity = activity;
    }
    
	private void init() {
		titleView.setTypeface(fontRegular);
		textView.setTypeface(fontRegular);
		
		setupNavigationPane();
		
		setAnimationForArrowOnLeft();
		setAnimationForArrowOnRight();
	}
	
	/**
	 * Setup navigation pane
	 */
	public void setupNavigationPane() {
		// The pager builds this page's view again when the user comes back to it; the pane of the
		// old view goes first.
		if (navigationPaneFragment != null) {
			// This is the framework fragment manager, not the support manager that hosts this
			// page, so the pane lives outside the pager's fragments.
			activity.getFragmentManager().beginTransaction().remove(navigationPaneFragment).commit();
		}
		navigationPaneFragment = new NavigationPaneFragment();
		// commit only queues the transaction, so the pane joins the tutorial_navigation_pane
		// container after this view is in place, under the tag "NavigationPaneFragment".
		activity.getFragmentManager().beginTransaction().add(R.id.tutorial_navigation_pane, navigationPaneFragment, "NavigationPaneFragment").commit();
		
		navigationPaneFragment.addItemClickListener(new NavigationPaneFragment.ItemClickListener() {
			@Override
			public void onItemClick(String tag) {
				if (tag.equals("main_menu_categories")) {
					
				}
			}
		});
	}
	
	/**
	 * Set animation on arrow on left
	 */
	private void setAnimationForArrowOnLeft() {
		// Passing true makes the set's linear interpolator apply to both children. The first child
		// moves the arrow 100 px left over 0–1000 ms and holds there. The second adds up to 100 px
		// right over 1000–2000 ms, so at 1500 ms the arrow sits at -100 + 50 = -50 px.
		AnimationSet as = new AnimationSet(true); 
		as.setFillAfter(true);
		as.setInterpolator(new LinearInterpolator());
		
		// Translate to left
		TranslateAnimation ta = new TranslateAnimation(0,-100,0,0);
		ta.setFillAfter(true);
		ta.setDuration(1000);
		as.addAnimation(ta);
		
		// Translate to right
		ta = new TranslateAnimation(0, 100, 0, 0);
		ta.setFillAfter(true);
		ta.setDuration(1000);
		ta.setStartOffset(1000);
		as.addAnimation(ta);
		
		as.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Starting the same set again on end makes an endless 2 s loop; the set ends where
				// it began, so the restart shows no jump.
				arrowLeftImageView.startAnimation(as);
			}
		});
		
		arrowLeftImageView.startAnimation(as);
	}
	
	/**
	 * Set animation on arrow on right
	 */
	private void setAnimationForArrowOnRight() {
		// Mirror of the left arrow: 100 px right over the first second, then back to the start
		// over the next.
		AnimationSet as = new AnimationSet(true); 
		as.setFillAfter(true);
		as.setInterpolator(new LinearInterpolator());
		
		// Translate to right
		TranslateAnimation ta = new TranslateAnimation(0,100,0,0);
		ta.setFillAfter(true);
		ta.setDuration(1000);
		as.addAnimation(ta);
		
		// Translate to left
		ta = new TranslateAnimation(0, -100, 0, 0);
		ta.setFillAfter(true);
		ta.setDuration(1000);
		ta.setStartOffset(1000);
		as.addAnimation(ta);
		
		as.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				arrowRightImageView.startAnimation(as);
			}
		});
		
		arrowRightImageView.startAnimation(as);
	}
}
