/*
 * Builds a settings row made of a title text, a switch and a bottom border view by inflating the
 * switch_row layout and adding it as the only child of this LinearLayout. Every constructor stores
 * the context and then runs init, which loads a font file from assets, looks up the three widgets
 * by id and applies the font to the title. Callers then configure the row through the getters.
 * Those getters hand out the widgets themselves, so text, switch state and border visibility are
 * all changed directly on them.
 */
package com.norsaria.kulturegeek.customviews.layout;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaria.kulturegeek.R;

public class SwitchRowLayout extends LinearLayout {

    // Context
    private Context context;

    // Font
    private Typeface fontRegular;

    // Widgets
    private TextView textView;
    private SwitchCompat switchView;
    /**
     * Found by id in the inflated layout, so it stays null if switch_row has no view with that id.
     */
    private View borderBottomView;

    /**
     * Each constructor passes its arguments to the matching LinearLayout constructor and then
     * calls init, so the widgets exist before any getter is used.
     */
    public SwitchRowLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SwitchRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SwitchRowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * The four-argument super constructor exists only from API 21, hence the TargetApi marker.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwitchRowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    /*====================================================================================================*/
    /* Init view */
    /*====================================================================================================*/

    @SuppressLint("InflateParams")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void init(){
        // Font
        fontRegular = Typeface.createFromAsset(context.getAssets(), "helvetica_neue.ttf");

        // Inflate layout
        View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.switch_row, null);
        // Init widget
        textView = (TextView) view.findViewById(R.id.switch_row_title);
        // The cast assumes the switch in switch_row is a SwitchCompat, and any other widget type
        // would throw ClassCastException here.
        switchView = (SwitchCompat) view.findViewById(R.id.switch_row_switch);
        borderBottomView = view.findViewById(R.id.switch_row_border_bottom);

        // Set font
        textView.setTypeface(fontRegular);

        // The view was inflated with a null parent, so the root's layout parameters from XML are
        // dropped and it gets this LinearLayout's default child parameters.
        addView(view);
    }

    /*====================================================================================================*/
    /* Getter/Setter */
    /*====================================================================================================*/

    public TextView getTextView(){
        // The title already has the asset font applied, and its text is left to the caller.
        return textView;
    }

    public SwitchCompat getSwitchView(){
        // The row keeps no checked state of its own, so callers read the switch and attach
        // listeners to it through this widget.
        return switchView;
    }

    public View getBorderBottomView(){
        return borderBottomView;
    }


}
