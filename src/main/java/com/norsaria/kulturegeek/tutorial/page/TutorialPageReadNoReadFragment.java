/*
 * Tutorial page for read and unread marking: each tap on a toolbar image switches the screenshot
 * between unread and read news. A tap first shows a hover image for three seconds, then the
 * matching plain image. onClick and the delayed runnables share two flags: showHover blocks taps
 * while a hover image is up, and showNoReadNews records which state the next tap shows.
 */
package com.norsaria.kulturegeek.tutorial.page;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaria.kulturegeek.R;

public class TutorialPageReadNoReadFragment extends Fragment implements View.OnClickListener
{
	public static final String TAG = "TutorialPageReadNoReadFragment";
	
 	private Activity activity;
 	
 	private TextView titleView;
	private TextView textView;
	private ImageView toolbarImageView;
	private ImageView captureImageView;
	
	private Typeface fontRegular;
	
	/**
	 * True from an accepted tap until its delayed runnable runs; onClick ignores taps while it is
	 * set.
	 */
	private boolean showHover = false;
	/**
	 * When false, the next accepted tap shows the unread images; each accepted tap flips it.
	 */
	private boolean showNoReadNews = false;
	/**
	 * Delay in milliseconds before the hover image is swapped for the plain one.
	 */
	public static final int DURATION_SHOW_HOVER = 3000;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, and the
	 * posted runnables run on that thread.
	 */
	private Handler handler = new Handler();
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.tutorial_page_fragment_read_not_read, container, false);
        
    	fontRegular = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue.ttf");
    	
    	titleView = (TextView) rootView.findViewById(R.id.tutorial_pages_read_not_title);
    	textView = (TextView) rootView.findViewById(R.id.tutorial_pages_read_not_text);
    	
    	captureImageView = (ImageView) rootView.findViewById(R.id.tutorial_read_not_read_capture);
    	toolbarImageView = (ImageView) rootView.findViewById(R.id.tutorial_read_not_read_toolbar);
		
    	init();
    	
        toolbarImageView.setOnClickListener(this);
    	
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
	}

	@Override
	public void onClick(View v) {
		// Example: a tap at 0 ms shows the unread hover image and the plain unread image appears
		// at 3000 ms; a tap at 1000 ms is dropped.
		if (v == toolbarImageView && !showHover) {
			
			if (!showNoReadNews) {
				showNoReadNews = true;
				
				showHover = true;
				captureImageView.setImageResource(R.drawable.iphone_step_not_read_hover);
				
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						showHover = false;
						
						// An IllegalStateException from this image update is printed and
						// swallowed; showHover is already cleared above, so taps work again either
						// way.
						try {
							captureImageView.setImageResource(R.drawable.iphone_step_not_read);
						}
						catch (IllegalStateException e) {e.printStackTrace();}
					}
				}, DURATION_SHOW_HOVER);
			}
			else {
				showNoReadNews = false;
				
				showHover = true;
				captureImageView.setImageResource(R.drawable.iphone_step_read_hover);
				
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						showHover = false;
						
						try {
							captureImageView.setImageResource(R.drawable.iphone_step);
						}
						catch (IllegalStateException e) {e.printStackTrace();}
					}
				}, DURATION_SHOW_HOVER);
			}
		}
	}

}
