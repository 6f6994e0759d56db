/*
 * Draws a base image scaled and centred in the view's measured area, and when progress is
 * positive, overlays the bottom slice of a hover image whose height follows the progress
 * percentage. setProgress stores the value and invalidates, so onDraw passes it to
 * drawProgressIndicator, which scales the base image and asks cropBitmap for the slice. Drawing
 * reads the width and height fields, which both onMeasure and setSize write. On API 12 and later,
 * detaching from the window leads to a garbage-collection request.
 */
package com.norsaria.kulturegeek.customviews.pulldownlistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.norsaria.kulturegeek.R;

public class PullDownAnimationView extends View {

	public final int PADDING = 10;

	private Bitmap bitmap;
	private Bitmap bitmapHover;
	private Paint paint;

	private int progress = 0;

	private int width;
	private int height;

	/**
	 * Registered in init only on API 12 and later, so older devices never reach doCleanup.
	 */
	@SuppressLint("NewApi")
	private OnAttachStateChangeListener onAttachStateChangeListener = new OnAttachStateChangeListener() {

		public void onViewDetachedFromWindow(View v) {
			doCleanup();
		}

		public void onViewAttachedToWindow(View v) {

		}
	};

	private Context context;

	@SuppressLint("NewApi")
	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			addOnAttachStateChangeListener(onAttachStateChangeListener);
		}
		// Both images are decoded once per instance; every constructor calls init after storing
		// the context.
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.loop_progress);
		bitmapHover = BitmapFactory.decodeResource(getResources(),
				R.drawable.loop_progress_hover);
	}

	/**
	 * Constructor. Initializes internal stuff.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public PullDownAnimationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Constructor used when creating View in the code.
	 * 
	 * @param context
	 */
	public PullDownAnimationView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Constructor used when view is auto-created by layout engine.
	 * 
	 * @param context
	 * @param attrs
	 */
	public PullDownAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	@SuppressLint("NewApi")
	public PullDownAnimationView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measure(widthMeasureSpec);
		int measuredHeight = measure(heightMeasureSpec);

		this.width = measuredWidth;
		this.height = measuredHeight;

		setMeasuredDimension(this.width, this.height);
	}

	private int measure(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		int result;
		// An unspecified spec gives 80 pixels; AT_MOST and EXACTLY both use the spec size
		// unchanged.
		if (specMode == MeasureSpec.UNSPECIFIED) {
			// No size imposed, use a default
			result = 80;
		} else {
			// We were told how big to be
			result = specSize;
		}

		return result;
	}

	

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		drawProgressIndicator(canvas, progress);
		super.onDraw(canvas);
	}

	private void drawProgressIndicator(Canvas canvas, int progress) {

		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();
		// The image fits within the top 90% of the height, for example 72 of 80 pixels.
		int imageMaxHeight = (int) (height * 0.9f);
		int imageMaxWidth = width;
		int newImageWidth;
		int newImageHeight;
		// Scale the image to fit, keeping its aspect ratio
		if (imageMaxWidth < imageMaxHeight) {
			if (imageWidth > imageHeight) {
				newImageWidth = imageMaxWidth;
				newImageHeight = (imageHeight * newImageWidth) / imageWidth;
			} else {
				newImageHeight = imageMaxWidth;
				newImageWidth = (imageWidth * newImageHeight) / imageHeight;
			}
		} else {
			if (imageWidth > imageHeight) {
				newImageWidth = imageMaxHeight;
				newImageHeight = (imageHeight * newImageWidth) / imageWidth;
			} else {
				newImageHeight = imageMaxHeight;
				newImageWidth = (imageWidth * newImageHeight) / imageHeight;
			}
		}
		int y = (imageMaxHeight - newImageHeight) / 2;
		int x = (imageMaxWidth - newImageWidth) / 2;
		canvas.drawBitmap(bitmap, null, new Rect(x, y, x + newImageWidth, y
				+ newImageHeight), paint);
		// The overlay is skipped when progress is zero or negative.
		if (progress > 0) {
			// A new bitmap is allocated on every draw with positive progress.
			Bitmap bitmapHover2 = cropBitmap(bitmapHover, progress);
			// The slice is scaled to the base image's drawn width, keeping its aspect ratio. It is
			// bottom-aligned, so the rectangle's bottom simplifies to y + newImageHeight.
			int heightBitmapHover = (bitmapHover2.getHeight() * newImageWidth)
					/ bitmapHover2.getWidth();
			canvas.drawBitmap(bitmapHover2, null, new Rect(x, (y + newImageHeight)
					- heightBitmapHover, x + newImageWidth, (y + newImageHeight)
					- heightBitmapHover + heightBitmapHover), paint);
		}
	}

	/**
	 * Drawing uses these values until the next onMeasure overwrites them; the layout size is not
	 * changed.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;

		invalidate();
	}

	/**
	 * Read as a percentage of the hover image's height; no range check is made here.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();

	}

	private void doCleanup() {
		// System.gc only requests a collection.
		System.gc();
	}

	private Bitmap cropBitmap(Bitmap bmp, int percentHeight) {
		// Example: with a 200-pixel source at 30, cropHeight is 60. Drawing the source shifted up
		// by 140 leaves only its bottom 60 rows inside the new bitmap.
		int cropHeight = (int) ((float) (bmp.getHeight() * percentHeight) / 100.0f);
		Bitmap workingBmp = Bitmap.createBitmap(bmp.getWidth(), cropHeight,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(workingBmp);
		c.drawColor(Color.TRANSPARENT);
		c.drawBitmap(bmp, 0, -(bmp.getHeight() - cropHeight), paint);
		return workingBmp;
	}

}
