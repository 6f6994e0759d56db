/*
 * Tutorial page for night mode: a screenshot that switches between night and day images when the
 * user swipes across a toolbar image, with two arrows looping as a hint. onCreateView only binds
 * views and loads the font; init, run from onResume, applies the font, starts the arrow loops and
 * installs the touch listener. The listener stores the down position in x1 and reads it again on
 * up. While a finger is on the toolbar it turns off the host TutorialActivity's pager, so the drag
 * is not taken as a page swipe.
 */
package com.norsaria.kulturegeek.tutorial.page;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.tutorial.TutorialActivity;

public class TutorialPageNightModeFragment extends Fragment
{
	public static final String TAG = "TutorialPageNightModeFragment";
	
 	private Activity activity;
 	
 	private TextView titleView;
	private TextView textView;
	private ImageView arrowLeftImageView;
	private ImageView arrowRightImageView;
	private ImageView toolbarImageView;
	private ImageView imageView;
	
	private Typeface fontRegular;
	
    /**
     * Horizontal touch positions in pixels: x1 from ACTION_DOWN and x2 from ACTION_UP.
     */
    private float x1, x2;

	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.tutorial_page_night_mode_fragment, container, false);
        
    	fontRegular = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue.ttf");
    	
    	titleView = (TextView) rootView.findViewById(R.id.tutorial_pages_night_mode_title);
    	textView = (TextView) rootView.findViewById(R.id.tutorial_pages_night_mode_text);
    	arrowLeftImageView = (ImageView) rootView.findViewById(R.id.tutorial_pages_night_mode_arrow_left);
    	arrowRightImageView = (ImageView) rootView.findViewById(R.id.tutorial_pages_night_mode_arrow_right);
    	toolbarImageView = (ImageView) rootView.findViewById(R.id.tutorial_night_mode_toolbar);
    	imageView = (ImageView) rootView.findViewById(R.id.tutorial_night_mode_capture);
    	
        return rootView;
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	
    	this.activity = activity;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Because init runs here, the font, the arrow loops and the touch listener are set up
    	// again on every resume, not just when the view is built.
    	init();
    }
    
	private void init() {
		titleView.setTypeface(fontRegular);
		textView.setTypeface(fontRegular);
		
		setAnimationForArrowOnLeft();
		setAnimationForArrowOnRight();
		
		toolbarImageView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // Returning true on the down event makes this view receive the rest of the
                        // gesture, including the up event.
                        x1 = event.getX();
                        // Keep the pager from swiping while the toolbar is dragged
                        if (activity instanceof TutorialActivity) {
                        	((TutorialActivity)activity).getViewPager().setEnabled(false);
                        }
                        
                        return true;
                    case MotionEvent.ACTION_UP:
                    	
                    	// Swiping is turned back on as soon as the finger lifts, before the
                    	// distance check, so it comes back whether or not the drag counts.
                    	if (activity instanceof TutorialActivity) {
                        	((TutorialActivity)activity).getViewPager().setEnabled(true);
                        }
                    	
                        x2 = event.getX();
                        
                        // Example: down at x=100 and up at x=350 gives 250, more than 200, so the
                        // night image is shown; up at x=250 gives 150 and leaves the image as it
                        // is.
                        float deltaX = x2 - x1;
                        
                        if (deltaX > 200)
                        {
                            // Left to right
                            imageView.setImageResource(R.drawable.iphone_step_night_mode);
                            return true;
                        }
                        else if (deltaX < -200)
                        {
                            // Right to left
                            imageView.setImageResource(R.drawable.iphone_step_day_mode);
                            return true;
                        }
                        // Drags of 200 px or less either way fall through here and report the
                        // event as not handled.
                        break;
                }
				return false;
			}
		});
		
		if (activity instanceof TutorialActivity) {
        	
        }
	}
	
	/**
	 * Set animation on arrow on left
	 */
	private void setAnimationForArrowOnLeft() {
		// The left arrow moves 100 px left over the first second and back over the next;
		// restarting on end loops it every 2 s.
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
				arrowLeftImageView.startAnimation(as);
			}
		});
		
		arrowLeftImageView.startAnimation(as);
	}
	
	/**
	 * Set animation on arrow on right
	 */
	private void setAnimationForArrowOnRight() {
		// Mirror of the left arrow: 100 px right, then back, looping every 2 s.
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
