// Stand-in for the SwipeActionAdapter list library (com.wdullaer.swipeactionadapter): a small
// working replacement with only the members this app calls, written from the app's callers.
package com.wdullaer.swipeactionadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * Wraps the adapter of a ListView so that its rows can be swiped sideways. While a row is dragged
 * its content follows the finger and the background layout registered for the current direction
 * shows behind it; on release the direction is reported to the listener.
 * <p>
 * Directions are ints by the drag's length: 1, 2, 3 to the right and -1, -2, -3 to the left. A
 * drag reaches direction 1 at 15% of the row's width, 2 at 40% and 3 at 65% (THRESHOLDS), but
 * only the directions with a background registered by addBackground are offered, and direction 2
 * only on rows whose far left cell is shown (showFarLeftCell, the default). A longer drag stops at
 * the last direction offered; a drag shorter than 15% snaps back with no action. A touch that does
 * not move sideways stays with the ListView, so taps reach its item click listener. Rows marked by
 * addDarkenSwipeRightCell show their direction 1 background darkened (e.g. a favourite, which that
 * swipe removes). A view in a row that takes touches (e.g. a text with links) keeps its taps, which
 * then do not reach the item click listener, but its row takes a sideways drag over from it.
 */
public class SwipeActionAdapter extends BaseAdapter implements View.OnTouchListener {

	/** Drag lengths, as fractions of the row's width, that reach directions 1, 2 and 3. */
	private static final float[] THRESHOLDS = {0.15f, 0.40f, 0.65f};
	/** Opacity of the background while no direction is reached, when backgrounds are dimmed. */
	private static final float DIM_ALPHA = 0.4f;
	/** Laid over the direction 1 background of the darkened rows. */
	private static final int DARKEN_COLOR = 0x66000000;

	/**
	 * Decides which rows can be swiped and hears the swipes.
	 */
	public interface SwipeActionListener {

		boolean hasActions(int position);

		/**
		 * Whether the row leaves the list after this swipe; the adapter then refreshes after
		 * onSwipe, so the listener's change of the data shows.
		 */
		boolean shouldDismiss(int position, int direction);

		/**
		 * The swiped rows, with the direction of each at the same index.
		 */
		void onSwipe(int[] positionList, int[] directionList);

		/**
		 * A row was tapped (the ListView's item click listener hears it too).
		 */
		void onClick(int position);
	}

	private final BaseAdapter adapter;
	private SwipeActionListener listener;
	private ListView listView;
	private boolean dimBackgrounds;
	private final SparseIntArray backgrounds = new SparseIntArray();
	private final Set<Integer> darkened = new HashSet<Integer>();
	private final Set<Integer> farLeftHidden = new HashSet<Integer>();

	// The touch under way.
	private int touchSlop;
	private float downX, downY;
	private int downPosition;
	private SwipeRow row;
	private boolean swiping, scrolling;

	public SwipeActionAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				SwipeActionAdapter.super.notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				SwipeActionAdapter.super.notifyDataSetInvalidated();
			}
		});
	}

	public SwipeActionAdapter setSwipeActionListener(SwipeActionListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Whether a background is dimmed while the drag has not reached a direction yet.
	 */
	public SwipeActionAdapter setDimBackgrounds(boolean dimBackgrounds) {
		this.dimBackgrounds = dimBackgrounds;
		return this;
	}

	/**
	 * Sets the ListView whose touches are followed; it must show this adapter.
	 */
	public SwipeActionAdapter setListView(ListView listView) {
		this.listView = listView;
		this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
		listView.setOnTouchListener(this);
		return this;
	}

	/**
	 * Registers the layout shown behind a row dragged in the given direction.
	 */
	public SwipeActionAdapter addBackground(int direction, int layout) {
		backgrounds.put(direction, layout);
		return this;
	}

	public void addDarkenSwipeRightCell(int position) {
		darkened.add(position);
	}

	public void removeDarkenSwipeRightCell(int position) {
		darkened.remove(position);
	}

	public void showFarLeftCell(int position) {
		farLeftHidden.remove(position);
	}

	public void hideFarLeftCell(int position) {
		farLeftHidden.add(position);
	}

	@Override
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeRow swipeRow = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(parent.getContext());
		swipeRow.setContent(adapter.getView(position, swipeRow.content, swipeRow));
		swipeRow.reset();
		return swipeRow;
	}

	/**
	 * Follows the ListView's touches: a sideways drag on a row with actions is taken from the list
	 * and drags the row; anything else is left to the list.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				swiping = false;
				scrolling = false;
				row = null;
				int position = listView.pointToPosition((int) downX, (int) downY);
				if (position != ListView.INVALID_POSITION && listener != null) {
					View child = listView.getChildAt(position - listView.getFirstVisiblePosition());
					if (child instanceof SwipeRow) {
						row = (SwipeRow) child;
						downPosition = position - listView.getHeaderViewsCount();
					}
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (row == null || scrolling) {
					return false;
				}
				float dx = event.getX() - downX;
				float dy = event.getY() - downY;
				if (!swiping) {
					if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
						scrolling = true;
						return false;
					}
					if (Math.abs(dx) <= touchSlop || !listener.hasActions(downPosition)) {
						return false;
					}
					swiping = true;
					listView.requestDisallowInterceptTouchEvent(true);
					// The list forgets the press, so no click or scroll follows this drag.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					listView.onTouchEvent(cancel);
					cancel.recycle();
				}
				row.drag(dx, direction(downPosition, dx, row.getWidth()), darkened.contains(downPosition));
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				SwipeRow swiped = row;
				row = null;
				if (!swiping) {
					if (swiped != null && !scrolling && event.getActionMasked() == MotionEvent.ACTION_UP
							&& Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
						listener.onClick(downPosition);
					}
					return false;
				}
				swiping = false;
				int direction = direction(downPosition, event.getX() - downX, swiped.getWidth());
				swiped.reset();
				if (event.getActionMasked() == MotionEvent.ACTION_UP && direction != 0) {
					boolean dismiss = listener.shouldDismiss(downPosition, direction);
					listener.onSwipe(new int[] {downPosition}, new int[] {direction});
					if (dismiss) {
						notifyDataSetChanged();
					}
				}
				return true;
			default:
				return swiping;
		}
	}

	/**
	 * The direction a drag of dx reaches on the row at position, or 0 when it reaches none.
	 */
	private int direction(int position, float dx, int width) {
		int side = dx > 0 ? 1 : -1;
		float fraction = width > 0 ? Math.abs(dx) / width : 0;
		int direction = 0;
		for (int level = 1; level <= THRESHOLDS.length && fraction >= THRESHOLDS[level - 1]; level++) {
			int candidate = side * level;
			if (backgrounds.get(candidate, 0) == 0 || (candidate == 2 && farLeftHidden.contains(position))) {
				break;
			}
			direction = candidate;
		}
		return direction;
	}

	/**
	 * A row: the wrapped adapter's view on top of the background of the current direction.
	 */
	private class SwipeRow extends FrameLayout {

		private View content;
		private final SparseArray<View> inflated = new SparseArray<View>();
		private View visible;

		SwipeRow(Context context) {
			super(context);
		}

		void setContent(View view) {
			if (view != content) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				addView(view);
			}
		}

		/**
		 * Moves the content by dx and shows the background of the direction reached, or, before
		 * one is reached, the dimmed background of the first direction on that side.
		 */
		void drag(float dx, int direction, boolean darken) {
			content.setTranslationX(dx);
			int shown = direction != 0 ? direction : (dx > 0 ? 1 : -1);
			View background = background(shown);
			if (background != visible) {
				if (visible != null) {
					visible.setVisibility(GONE);
				}
				visible = background;
				if (background != null) {
					background.setVisibility(VISIBLE);
				}
			}
			if (background != null) {
				background.setAlpha(dimBackgrounds && direction == 0 ? DIM_ALPHA : 1f);
				background.setForeground(shown == 1 && darken ? new ColorDrawable(DARKEN_COLOR) : null);
			}
		}

		void reset() {
			if (content != null) {
				content.setTranslationX(0);
			}
			if (visible != null) {
				visible.setVisibility(GONE);
				visible = null;
			}
		}

		/**
		 * Takes a sideways drag over from the view in the row that took its touch, as the list
		 * would have followed it; the tap that such a view keeps is not the list's.
		 */
		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			return listView != null && event.getActionMasked() != MotionEvent.ACTION_UP && inList(event);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return swiping && inList(event);
		}

		/**
		 * Hands the row's touch to onTouch in the list's coordinates.
		 */
		private boolean inList(MotionEvent event) {
			event.offsetLocation(getLeft(), getTop());
			boolean taken = onTouch(listView, event);
			event.offsetLocation(-getLeft(), -getTop());
			return taken;
		}

		private View background(int direction) {
			View background = inflated.get(direction);
			int layout = backgrounds.get(direction, 0);
			if (background == null && layout != 0) {
				background = LayoutInflater.from(getContext()).inflate(layout, this, false);
				background.setVisibility(GONE);
				addView(background, 0);
				inflated.put(direction, background);
			}
			return background;
		}

		/**
		 * The row takes the content's size; the background is fitted to it.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if (content == null) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			}
			measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams params = (MarginLayoutParams) content.getLayoutParams();
			int width = resolveSize(content.getMeasuredWidth() + params.leftMargin + params.rightMargin, widthMeasureSpec);
			int height = resolveSize(content.getMeasuredHeight() + params.topMargin + params.bottomMargin, heightMeasureSpec);
			setMeasuredDimension(width, height);
			if (visible != null) {
				visible.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
		}
	}

}
