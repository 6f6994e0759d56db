/*
 * Shows a full-screen transparent overlay holding a single icon for a read or not-read state, and
 * dismisses it after two seconds. The caller picks the state with setType before showing it.
 * onAttach keeps the activity that onCreateDialog uses to build a titleless, full-screen, centred
 * window, and onCreateView chooses the image and posts the delayed dismissal. There is no listener
 * and no tap handling, so this class closes the overlay itself only through the timer.
 */
package com.norsaria.kulturegeek.customviews.popup;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norsaria.kulturegeek.R;

public class ReadNoReadPopupDialogFragment extends DialogFragment {

    public final static String TAG = "ReadNoReadPopupFragment";

    // Type dialog read no read popup
    public final static int TYPE_READ = 0;
    /**
     * Any value other than TYPE_NO_READ, including TYPE_READ, takes the else branch in
     * onCreateView.
     */
    public final static int TYPE_NO_READ = 1;

    // Type
    private int type = TYPE_READ;

    // Handler
    private Handler handler = new Handler();

    // Activity
    private Activity activity;

    // Duration
    public final static int DELAY = 2000;


    private ImageView imageView;

    public ReadNoReadPopupDialogFragment(){
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The window is match-parent and FLAG_NOT_TOUCH_MODAL is not set, so the overlay takes
        // every touch while it is shown.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(wmlp);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout
        View view = inflater.inflate(R.layout.dialog_read_no_read_popup, container, false);

        //The view of image
        imageView = (ImageView)view.findViewById(R.id.read_no_read_image);
        // The icons are mapped crosswise: TYPE_NO_READ gets read_icon2 and any other type gets
        // no_read_icon2.
        if(type == TYPE_NO_READ){
            imageView.setImageResource(R.drawable.read_icon2);
        }
        else{
            imageView.setImageResource(R.drawable.no_read_icon2);
        }

        // Dismiss runnable
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fires DELAY ms (2 s) after the view is created. The null check skips a dialog
                // that is already gone, and any IllegalStateException is only printed.
                try{
                    if(getDialog() != null) {
                        getDialog().dismiss();
                    }
                }
                catch (IllegalStateException e){
                    e.printStackTrace();
                }
            }
        }, DELAY);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public void setType(int type){
        // type is read only when onCreateView runs, so it has to be set before the popup is shown.
        this.type = type;
    }

}
