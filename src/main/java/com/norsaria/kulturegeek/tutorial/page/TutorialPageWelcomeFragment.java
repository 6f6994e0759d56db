/*
 * Shows the tutorial's 'welcome' step: a title, some text and two buttons, all set in the regular
 * font. The discover button smoothly moves the tutorial ViewPager, taken from the host activity's
 * layout, to the share page. The skip button closes the host activity, ending the tutorial.
 */
package com.norsaria.kulturegeek.tutorial.page;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.tutorial.TutorialPagerAdapter;

/**
 * The tutorial 'welcome' step fragment.
 */
public class TutorialPageWelcomeFragment extends Fragment implements View.OnClickListener {
    
    public static final String TAG = "TutorialPageWelcomeFragment";


    /**
     * Set in onAttach, which the lifecycle runs before onCreateView, where it is needed for the
     * pager lookup and font loading.
     */
    private Activity activity;

    private Typeface fontRegular;

    private Button discoverNewsBtn;
    private Button skipThisStepBtn;

    private ViewPager viewPager;

    private TextView titleView;
    private TextView textView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tutorial_page_welcome_fragment, container, false);

        // The pager is in the host activity's layout, not in this fragment's view, so the lookup
        // goes through the activity; it is null when that layout has no such id, which onClick
        // checks for.
        this.viewPager = (ViewPager) this.activity.findViewById(R.id.tutorial_viewpager);

        this.titleView = (TextView) view.findViewById(R.id.tutorial_pages_welcome_title);
        this.textView = (TextView) view.findViewById(R.id.tutorial_pages_welcome_text);

        this.discoverNewsBtn = (Button) view.findViewById(R.id.tutorial_pages_welcome_discover_news_btn);
        this.skipThisStepBtn = (Button) view.findViewById(R.id.tutorial_pages_welcome_skip_this_step);

        this.fontRegular = Typeface.createFromAsset(this.activity.getApplicationContext().getAssets(), "helvetica_neue.ttf");

        // This fragment handles clicks for both buttons, and onClick tells them apart by comparing
        // the view it receives with each field.
        this.discoverNewsBtn.setOnClickListener(this);
        this.skipThisStepBtn.setOnClickListener(this);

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
        this.discoverNewsBtn.setTypeface(this.fontRegular);
        this.skipThisStepBtn.setTypeface(this.fontRegular);
    }

    @Override
    public void onClick(View view) {
        if (view == this.discoverNewsBtn) {
            if (this.viewPager != null) {
                // The true argument makes the pager scroll smoothly to the share page instead of
                // jumping straight there.
                this.viewPager.setCurrentItem(TutorialPagerAdapter.PAGE_SHARE, true);
            }
        }
        else if (view == this.skipThisStepBtn) {
            this.activity.finish();
        }
    }

}
