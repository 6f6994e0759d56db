/*
 * Shows a full-screen, portrait tutorial as swipeable pages and keeps a row of indicator dots in
 * step with the selected page. onCreate connects the pager to TutorialPagerAdapter and registers a
 * page-change listener that calls updateSwiperNavigation. That method paints every child of the
 * indicator layout as unselected and then marks the child at the new position. Page fragments
 * reach the pager through getViewPager. onActivityResult runs the Twitter follow action after a
 * successful Twitter login request and passes every other result to the Facebook callback manager
 * and then to the superclass.
 */
package com.norsaria.kulturegeek.tutorial;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.customviews.pager.CustomViewPager;
import com.norsaria.kulturegeek.facebook.FacebookManager;
import com.norsaria.kulturegeek.settings.SettingsActivity;
import com.norsaria.kulturegeek.utils.Utils;
import com.norsaria.utils.ScreenUtils;

public class TutorialActivity extends FragmentActivity
{
	public static final String TAG = "TutorialActivity";
	
	private CustomViewPager viewPager;
	private TutorialPagerAdapter adapter;
	private LinearLayout swipeNavigationLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		
		// Hides the status bar for this activity's window for the whole tutorial.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		viewPager = (CustomViewPager) findViewById(R.id.tutorial_viewpager);
		adapter = new TutorialPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		
		swipeNavigationLayout = (LinearLayout) findViewById(R.id.tutorial_pager_indicator);
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// ViewPager fires this only when a new page is selected, not for the page shown at
				// start, so the dots keep their layout look until the first swipe.
				updateSwiperNavigation(position);	
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        
        // Portrait is applied again on every resume, not only once when the activity is created.
        ScreenUtils.setOrientationPortrait(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
	
	/**
	 * Update swipe navigation
	 * @param position - int
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void updateSwiperNavigation(int position) {
		// First reset all drawables
		for (int i=0;i<swipeNavigationLayout.getChildCount();i++) {
			View view = swipeNavigationLayout.getChildAt(i);
			
			// setBackground exists only from API 16, which the TargetApi(JELLY_BEAN) annotation permits.
			// Older versions go through setBackgroundDrawable instead.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(getResources().getDrawable(R.drawable.swipe_circle));
			}
			else{
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.swipe_circle));
			}
		}
		
		// The bound check skips marking when there are fewer dots than pages; with six pages and
		// five dots, position 5 leaves every dot unselected.
		if (position < swipeNavigationLayout.getChildCount()) {
			View view = swipeNavigationLayout.getChildAt(position);
			
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(getResources().getDrawable(R.drawable.swipe_circle_selected));
			}
			else{
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.swipe_circle_selected));
			}
		}
	}

	/**
	 * Lets page fragments turn swiping on and off, as the night mode page does while its toolbar
	 * is dragged.
	 */
	public ViewPager getViewPager() {
		return viewPager;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful Twitter login request triggers the follow; a cancelled one falls
		// through to the Facebook path below.
		if (requestCode == SettingsActivity.RESULT_LOGIN_TWITTER && resultCode == RESULT_OK) {
			Utils.followUsOnTwitter(this);
		}
		else {
			// The Facebook callback manager sees each remaining result before the default handling
			// does.
			FacebookManager.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
