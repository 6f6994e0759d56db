package com.norsaria.kulturegeek.news.list;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaria.kulturegeek.MainActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.Wait;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/** What the tests do on the news list as a user: start the app, drag rows, read the screen. */
public final class NewsListScreen {

	private NewsListScreen() {
	}

	/** Starts the app and returns it once the splash has passed and the feed is listed. */
	public static MainActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Wait.until(() -> main.findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
		list(main, R.id.news_list);
		return main;
	}

	/** The list of the given id on the activity, once it is there and shows rows. */
	public static ListView list(Activity activity, int id) {
		Wait.until(() -> activity.findViewById(id) != null && ((ListView) activity.findViewById(id)).getCount() > 0);
		return activity.findViewById(id);
	}

	/** Drags the row sideways by the fraction of its width (negative: to the left) and lifts the finger. */
	public static void swipe(ListView list, int position, float fraction) {
		drag(list, position, fraction, MotionEvent.ACTION_UP);
	}

	/** Drags the row sideways by the fraction of its width, then ends with the given action. */
	public static void drag(ListView list, int position, float fraction, int end) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		drag(list, list.getWidth() * (fraction > 0 ? 0.05f : 0.95f), row.getTop() + row.getHeight() / 2f, fraction * list.getWidth(), end);
	}

	/**
	 * A finger put on the view at (x, y) moves sideways by dx in 200 ms, then the gesture ends with
	 * the given action (ACTION_MOVE: the finger stays down).
	 */
	public static void drag(View view, float x, float y, float dx, int end) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
		}
		if (end != MotionEvent.ACTION_MOVE) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, end, x + dx, y, 0));
		}
		ShadowLooper.idleMainLooper();
	}

	/** The message of the popup banner shown on the activity, or null. */
	public static String popup(Activity activity) {
		DialogFragment popup = (DialogFragment) activity.getFragmentManager().findFragmentByTag("PopupFragment");
		return popup == null || popup.getDialog() == null ? null : ((TextView) popup.getDialog().findViewById(R.id.popup_message)).getText().toString();
	}

	/** The texts shown under the view, one a line. */
	public static String texts(View root) {
		return views(root).filter(v -> v instanceof TextView && v.isShown()).map(v -> ((TextView) v).getText() + "\n").collect(Collectors.joining());
	}

	/** The view and all views under it. */
	public static Stream<View> views(View view) {
		if (!(view instanceof ViewGroup)) {
			return Stream.of(view);
		}
		ViewGroup group = (ViewGroup) view;
		return Stream.concat(Stream.of(view), IntStream.range(0, group.getChildCount()).boxed().flatMap(i -> views(group.getChildAt(i))));
	}
}
