package com.norsaria.kulturegeek.navigationpane.item;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.norsaria.kulturegeek.R;

/**
 * Class that instance a view that will be inserted in a navigation pane
 * item in the navigation drawer.
 * Each view is a KultureGeek icon with the related text below.
 * 
 * @class NavigationPaneItemView
 */
public class NavigationPaneItemView extends View{

	private Context context;
	private Paint paint;
	private String codeImage;
	private String text;
	private boolean selected;
	
	private int colorLabel;
	private int color;
	private int colorHover;
	private int colorToDraw;
	
	private int iconPaddingTop;

	/**
	 * Create a NavigationPaneItemView.
	 * 
	 * @param context, the context of the application
	 * @param codeImage, the letter/symbol that identificate the icon.
	 * 					 These letters/symbols are stored in KultureGeek_App.ttf under resource assets of the application.
	 * @param text, this is the text below the image of the item
	 * @param colorLabel, the color of the text
	 * @param color, normal color of the image
	 * @param colorHover, color of the image for hover
	 */
	public NavigationPaneItemView(Context context, String codeImage, String text, int colorLabel, int color, int colorHover) {
		super(context);

		this.context = context;
		this.codeImage = codeImage;
		this.text = text;
		this.colorLabel = colorLabel;
		this.color = color;
		this.colorHover = colorHover;
		colorToDraw = color;
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
			// addOnAttachStateChangeListener exists only from API 12, so on older devices
			// doCleanup never runs on detach.
			addOnAttachStateChangeListener(onAttachStateChangeListener);
		}

		iconPaddingTop = context.getResources().getDimensionPixelOffset(R.dimen.drawer_menu_items_icon_padding_top);
	}
	
	@SuppressLint("NewApi")
	private View.OnAttachStateChangeListener  onAttachStateChangeListener = new View.OnAttachStateChangeListener() {
				
		@Override
		public void onViewDetachedFromWindow(View v) {
			// Runs each time the view leaves its window.
			doCleanup();	
		}
		
		@Override
		public void onViewAttachedToWindow(View v) {
		}
	};


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measure(widthMeasureSpec);
		int height = measure(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private int measure(int measureSpec) {
		int result = 0; 
		int mode = MeasureSpec.getMode(measureSpec);
		//Size specified in XML
		int size = MeasureSpec.getSize(measureSpec); 
		//Default size when unconstrained
		if (mode == MeasureSpec.UNSPECIFIED){
			// With no constraint from the parent, the side falls back to 200 px. AT_MOST and
			// EXACTLY both take the offered size as it is.
			result = 200;
		} else {
			result = size;
		}
		return result;
	}

	@Override
	synchronized protected void onDraw(Canvas canvas) {

		// The icon colour is recomputed here from selected on every draw, except while pressed, so
		// the hover colour that onTouchEvent set on a press stays.
		if (selected){
			//selected
			colorToDraw = colorHover;
		}
		else if (!isPressed()){
			//no selected
			colorToDraw = color;
		}

		canvas.drawColor(Color.TRANSPARENT);
		
		drawImage(canvas);
		drawText(canvas);
		super.onDraw(canvas);
	}

	private void drawImage(Canvas canvas) {
		Typeface iconFont = Typeface.createFromAsset(context.getAssets(), "KultureGeek_App.ttf");
		
		paint.setTypeface(iconFont);
		int width = getWidth();
		int height = getHeight();
		// With a height of 200 and a top padding of 10, the glyph size is 120 - 10 = 110 and the
		// baseline is at 110 + 10 = 120.
		int textSize = (int) (height* 0.6f);
		textSize -= iconPaddingTop;
		
		// The "P" glyph is painted at 0.9 of the height (170 for a height of 200), while its
		// baseline uses 0.75 (140 + 10 = 150).
		if (codeImage.equals("P")){
			textSize = (int) (height* 0.75f);
			textSize -= iconPaddingTop;
			int kkSize = (int) (height* 0.9f);
			kkSize -= iconPaddingTop;
			paint.setTextSize(kkSize);
		}
		else{
			paint.setTextSize(textSize);
		}
		paint.setColor(colorToDraw);
		
		//Measure and center the text on the X axe
		float textWidth = paint.measureText(codeImage);
		canvas.drawText(codeImage, (width-textWidth)/2, textSize + iconPaddingTop, paint);

	}

	private void drawText(Canvas canvas) {
		Typeface fontLight = Typeface.createFromAsset(context.getAssets(), "helvetica_neue_light.ttf");
		
		paint.setTypeface(fontLight);
		
		int width = getWidth();
		int height = getHeight();
		
		//Text height
		int textHeight = (int) (height* 0.4f);
		float textSize = height* 0.16f;
		//Margin top
		float marginTop = height* 0.6f;

		paint.setTextSize(textSize);

		//Check that all the text will stay in the supported width
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		// The label shrinks by 1 px at a time until its bounds fit the view width.
		while(rect.width() > width){
			textSize -= 1;
			paint.setTextSize(textSize);
			paint.getTextBounds(text, 0, text.length(), rect);
		}
		
		//Measure and center the text on the X axe
		float textWidth = paint.measureText(text);
		paint.setColor(colorLabel);
		// With a height of 200, the baseline is 80 / 2 + 120 = 160.
		canvas.drawText(text, (width-textWidth)/2, (textHeight/2.0f)+marginTop, paint);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 * 
	 * Click a navigation item, changing the color of the image
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean value = false;

		switch(event.getAction()){

		// Only ACTION_DOWN returns true. This claims the gesture, so the later UP or CANCEL events
		// reach this view.
		case MotionEvent.ACTION_DOWN:
			//click down, change colour
			setPressed(true);
			colorToDraw = colorHover;
			invalidate();
			value = true;
			break;

		case MotionEvent.ACTION_UP:
			//click up, invoke click listener and return default color
			setPressed(false);
			performClick();
			colorToDraw = color;
			invalidate();
			break;

		case MotionEvent.ACTION_CANCEL:
			//cancel, reset to default color for the image
			setPressed(false);
			colorToDraw = color;
			invalidate();
			break;
		}

		return value;
	}

	/* (non-Javadoc)
	 * @see android.view.View#performClick()
	 * 
	 * Click on the icon, invoking the click listener
	 */
	@Override
	public boolean performClick() {
		
		return super.performClick();
	}

	/**
	 * Change the color of the image 
	 */
	public void selected(){
		// Only sets the flag and asks for a redraw. The colour is applied in onDraw.
		selected = true;
		invalidate();
	}

	/**
	 * Change the color of the icon to the default color 
	 */
	public void unSelected(){
		selected = false;
		invalidate();
	}


	private void doCleanup() {
		System.gc();
	}

}
