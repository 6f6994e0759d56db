/*
 * Robolectric tests of the first-launch tutorial: its pages and buttons, the night mode preview
 * and the navigation pane page. The page tests pause the Choreographer, so animation frames run
 * only when frame() moves the looper clock by 20 ms. click and each page change call frame() so
 * layout and listeners run. The activity field is shared with click, so a test that builds a
 * second tutorial must store it there first.
 */
package com.norsaria.kulturegeek.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaria.kulturegeek.MainActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.Wait;
import com.norsaria.kulturegeek.navigationpane.NavigationPaneFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	private TutorialActivity activity;

	/** The tutorial opens after the splash of the first launch, and not on the next one. */
	@Test
	public void tutorialOpensOnFirstLaunchOnly() {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tutorial starts after the splash, not at once, so the test polls for the started
		// intent.
		Wait.until(() -> shadowOf(first).peekNextStartedActivity() != null);
		assertEquals(TutorialActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		// A second launch finds the first launch already done: the splash is hidden and no
		// activity is started.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, next.findViewById(R.id.splashscreen_bg).getVisibility());
		assertNull(shadowOf(next).getNextStartedActivity());
	}

	/** The six pages, the welcome and end buttons, and the night mode preview page. */
	@Test
	public void pagesAndButtons() {
		// The pages' arrows bounce forever; frames run only as the clock moves, or setup never ends.
		ShadowChoreographer.setPaused(true);
		activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		frame();
		ViewPager pager = activity.getViewPager();
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(activity.getString(R.string.tutorial_welcome_title),
				((TextView) activity.findViewById(R.id.tutorial_pages_welcome_title)).getText().toString());
		click(R.id.tutorial_pages_welcome_discover_news_btn);
		assertEquals(1, pager.getCurrentItem());

		// Jumps without smooth scrolling; one frame then lays out the night mode page.
		pager.setCurrentItem(4, false);
		frame();
		View toolbar = activity.findViewById(R.id.tutorial_night_mode_toolbar);
		ImageView preview = activity.findViewById(R.id.tutorial_night_mode_capture);
		// A drag right from 50 to 400 keeps the night capture, and so does a short drag left from
		// 200 to 150; the long drag left from 400 to 50 switches to the day capture.
		drag(toolbar, 50, 400);
		assertEquals(R.drawable.iphone_step_night_mode, shadowOf(preview.getDrawable()).getCreatedFromResId());
		drag(toolbar, 200, 150);
		assertEquals(R.drawable.iphone_step_night_mode, shadowOf(preview.getDrawable()).getCreatedFromResId());
		drag(toolbar, 400, 50);
		assertEquals(R.drawable.iphone_step_day_mode, shadowOf(preview.getDrawable()).getCreatedFromResId());

		pager.setCurrentItem(5, false);
		frame();
		click(R.id.tutorial_page_end_follow_us_btn);
		assertEquals(activity.getString(R.string.twitter_follow_ask),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		click(R.id.tutorial_page_end_terminated_btn);
		// The end button finishes the tutorial; a fresh instance then checks that skip on the
		// welcome page finishes it too.
		assertTrue(activity.isFinishing());

		activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		frame();
		click(R.id.tutorial_pages_welcome_skip_this_step);
		assertTrue(activity.isFinishing());
	}

	/** The pager rebuilds the navigation pane page's view as the user goes back and forth; one pane stays. */
	@Test
	public void navigationPanePageKeepsOnePane() {
		ShadowChoreographer.setPaused(true);
		activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		frame();
		// The ViewPager keeps one page on each side by default, so pages 2 and 5 are never both
		// kept; each return to page 2 rebuilds its view, yet only one NavigationPaneFragment may
		// stay attached.
		for (int page : new int[] {2, 5, 2, 5, 2}) {
			activity.getViewPager().setCurrentItem(page, false);
			frame();
		}
		assertEquals(1, activity.getFragmentManager().getFragments().stream().filter(f -> f instanceof NavigationPaneFragment).count());
	}

	private static void frame() {
		// Advances the paused clock by 20 ms and runs what is due, which is about one frame.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		frame();
	}

	/** A touch on the view from x1 to x2, as the finger does. */
	private static void drag(View view, float x1, float x2) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x1, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x2, 10, 0));
	}
}
