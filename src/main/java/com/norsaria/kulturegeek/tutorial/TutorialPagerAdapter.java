/*
 * Maps each pager position to a new tutorial page fragment, giving six pages in the order of the
 * PAGE_ constants. getCount is the length of pages, and getItem switches on the position to choose
 * the fragment class.
 */
package com.norsaria.kulturegeek.tutorial;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norsaria.kulturegeek.tutorial.page.TutorialPageEndFragment;
import com.norsaria.kulturegeek.tutorial.page.TutorialPageNavigationPaneFragment;
import com.norsaria.kulturegeek.tutorial.page.TutorialPageNightModeFragment;
import com.norsaria.kulturegeek.tutorial.page.TutorialPageReadNoReadFragment;
import com.norsaria.kulturegeek.tutorial.page.TutorialPageShareFragment;
import com.norsaria.kulturegeek.tutorial.page.TutorialPageWelcomeFragment;

public class TutorialPagerAdapter extends FragmentPagerAdapter
{
	private Context context;
	
	public static final int PAGE_WELCOME = 0;
	public static final int PAGE_SHARE = 1;
	public static final int PAGE_NAVIGATION_PANE = 2;
	public static final int PAGE_NAVIGATION_READ_NO_READ = 3;
	public static final int PAGE_NIGHT_MODE = 4;
	public static final int PAGE_END = 5;
	
	/**
	 * Sets the page order; getCount reads its length, so adding a page needs a constant here and a
	 * case in getItem.
	 */
	public static final int[] pages = {PAGE_WELCOME, PAGE_SHARE, PAGE_NAVIGATION_PANE, PAGE_NAVIGATION_READ_NO_READ, PAGE_NIGHT_MODE, PAGE_END };
	
	public TutorialPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		switch (position) {
		case PAGE_WELCOME:
			// FragmentPagerAdapter calls getItem only when its fragment manager has no fragment
			// for that position, so each page is built once and then reused.
			fragment = new TutorialPageWelcomeFragment();
			break;
			
		case PAGE_SHARE:
			fragment = new TutorialPageShareFragment();
			break;
			
		case PAGE_NAVIGATION_PANE:
			fragment = new TutorialPageNavigationPaneFragment();
			break;
			
		case PAGE_NAVIGATION_READ_NO_READ:
			fragment = new TutorialPageReadNoReadFragment();
			break;
			
		case PAGE_NIGHT_MODE:
			fragment = new TutorialPageNightModeFragment();
			break;
			
		// Any unmatched position, 5 or one out of range, gets the end page.
		default:
			fragment = new TutorialPageEndFragment();
			break;
		}
		
		return fragment;
	}

}
