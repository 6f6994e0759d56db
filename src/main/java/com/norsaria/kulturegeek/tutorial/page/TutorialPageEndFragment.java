/*
 * Final tutorial page: a title, a text and two buttons drawn in the bundled font, where one button
 * closes the host activity and the other runs the Twitter follow action. onAttach stores the
 * activity, and onCreateView needs it to load the font asset, which works because the fragment
 * lifecycle attaches before it creates the view.
 */
package com.norsaria.kulturegeek.tutorial.page;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.utils.Utils;

public class TutorialPageEndFragment extends Fragment implements View.OnClickListener
{
 	private Activity activity;
 	
	private TextView titleView;
	private TextView textView;
	private Button terminatedBtn;
	private Button followUsBtn;
	
	private Typeface fontRegular;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View rootView = inflater.inflate(R.layout.tutorial_page_end_fragment, container, false);
    	
    	titleView = (TextView) rootView.findViewById(R.id.tutorial_page_end_title);
    	textView = (TextView) rootView.findViewById(R.id.tutorial_page_end_text);
    	terminatedBtn = (Button) rootView.findViewById(R.id.tutorial_page_end_terminated_btn);
    	followUsBtn = (Button) rootView.findViewById(R.id.tutorial_page_end_follow_us_btn);
    	
    	// The font is read from the assets again each time the view is built.
    	fontRegular = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue.ttf");
    	
    	terminatedBtn.setOnClickListener(this);
    	followUsBtn.setOnClickListener(this);
    	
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
		terminatedBtn.setTypeface(fontRegular);
		followUsBtn.setTypeface(fontRegular);
	}

	@Override
	public void onClick(View view) {
		// Buttons are compared by identity with the fields set in onCreateView; clicks from any
		// other view do nothing.
		if (view == terminatedBtn) {
			// Finishing the host activity ends the whole tutorial, not just this page.
			activity.finish();
		}
		else if (view == followUsBtn) {
			Utils.followUsOnTwitter(activity);
		}
	}

}
