/*
 * Shows a short banner at the top of the screen with a message, whose background colour and icon
 * follow a message type, and closes it after four seconds or when it is tapped. The caller sets
 * the type and message before showing it. onAttach keeps the activity, onCreateDialog sets up a
 * titleless, transparent, non-dimming window pinned to the top, and onCreateView fills in the
 * banner and schedules the delayed dismissal. The listener hears taps through onClick and
 * dismissals through this fragment's onDismiss, so a tap produces onClick followed by onDismiss.
 */
package com.norsaria.kulturegeek.customviews.popup;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaria.kulturegeek.R;

public class PopupDialogFragment extends DialogFragment {

    public final static String TAG = "PopupFragment";

    // Duration
    public final static int DELAY = 4000;

    // Type
    public final static int TYPE_INFO = 0;
    /**
     * These codes are only compared in onCreateView, and TYPE_INFO and any code not listed here
     * both get the info colour and icon.
     */
    public final static int TYPE_WARNING = 1;
    public final static int TYPE_ERROR = 2;
    public final static int TYPE_FAVORITE_ADD = 3;
    public final static int TYPE_FAVORITE_DELETE = 4;
    public final static int TYPE_FACEBOOK = 5;
    public final static int TYPE_TWITTER = 6;
    public final static int TYPE_SUCCESS = 7;

    // Listener
    public interface PopupListener{
        /**
         * Called from this fragment's onDismiss, after the framework has handled the dismissal.
         */
        void onDismiss();
        /**
         * Called when the banner is tapped, before the fragment dismisses itself.
         */
        void onClick();
    }
    private PopupListener popupListener;

    // Type message
    private int typeMessage = TYPE_INFO;

    // Message
    private String message = "";

    // Activity
    private Activity activity;

    // Handler
    private Handler handler = new Handler();


    /**
     * Type and message are not saved to a bundle, so a popup recreated through this constructor
     * shows the info style with an empty message.
     */
    public PopupDialogFragment(){
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(activity);
        // Removing the title has to be requested before the window content is set, which is why it
        // comes first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // FLAG_NOT_TOUCH_MODAL lets touches outside the banner reach the activity underneath, so
        // the screen stays usable while the popup shows.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // Clearing the dim flag leaves the rest of the screen undarkened behind the banner.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A fully transparent window background means only the inflated banner is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        // The window is full width and only as tall as the banner, and the gravity set below pins
        // it to the top edge.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(wmlp);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_popup, container, false);

        LinearLayout contentLayout = (LinearLayout)view.findViewById(R.id.popup_content) ;
        ImageView imageView = (ImageView) view.findViewById(R.id.popup_icon);
        TextView textView = (TextView) view.findViewById(R.id.popup_message);

        // Picks the background colour and icon from typeMessage, and the final else covers
        // TYPE_INFO and any unknown code. Warning and error share the warning icon and differ only
        // in colour.
        if(typeMessage == TYPE_WARNING){
            contentLayout.setBackgroundColor(activity.getResources().getColor(R.color.popup_bg_warning));
            imageView.setImageResource(R.drawable.warning_icon);
        }
        else if(typeMessage == TYPE_ERROR){
            contentLayout.setBackgroundColor(activity.getResources().getColor(R.color.popup_bg_error));
            imageView.setImageResource(R.drawable.warning_icon);
        }
        else if(typeMessage == TYPE_FAVORITE_ADD){
            contentLayout.setBackgroundColor(activity.getResources().getColor(R.color.popup_bg_favorite));
            imageView.setImageResource(R.drawable.info_icon);
        }
        else if(typeMessage == TYPE_FAVORITE_DELETE){
            contentLayout.setBackgroundColor(activity.getResources().getColor(R.color.popup_bg_favorite_warning));
            imageView.setImageResource(R.drawable.info_icon);
        }
        else if(typeMessage == TYPE_FACEBOOK){
            contentLayout.setBackgroundColor(activity.getResources().getColor(R.color.popup_bg_facebook));
            imageView.setImageResource(R.drawable.facebook_icon);
        }
        else if(typeMessage == TYPE_TWITTER){
            contentLayout.setBackgroundColor(activity.getResources().getColor(R.color.popup_bg_twitter));
            imageView.setImageResource(R.drawable.twitter_icon);
        }
        else if(typeMessage == TYPE_SUCCESS){
            contentLayout.setBackgroundColor(activity.getResources().getColor(R.color.popup_bg_success));
            imageView.setImageResource(R.drawable.success_icon);
        }
        else{
            contentLayout.setBackgroundColor(activity.getResources().getColor(R.color.popup_bg_info));
            imageView.setImageResource(R.drawable.info_icon);
        }

        textView.setText(message);

        // Set width
        DisplayMetrics dimension = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dimension);
        // The content width is set to the display's pixel width, for example 1080 on a
        // 1080-pixel-wide screen, overriding whatever the layout file gives popup_content.
        int width = dimension.widthPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(params);

        // Runnable
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs DELAY ms (4 s) after the view is created. The runnable is not removed when
                // the banner is tapped, so it still fires later, and the null check covers a
                // dialog that is already gone. Any IllegalStateException from the dismissal is
                // only printed.
                try {
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }
                }
                catch (IllegalStateException e){
                    e.printStackTrace();
                }
            }
        }, DELAY);

        // Listener
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears about the tap before dismissal, so it runs while the dialog
                // is still showing.
                if(popupListener != null){
                    popupListener.onClick();
                }

                // Dismiss
                try {
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }
                }
                catch (IllegalStateException e){
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    public void setTypeMessage(int type){
        // typeMessage is read only in onCreateView, so changing it after the view exists does not
        // restyle a popup that is already showing.
        this.typeMessage = type;
    }

    public int getTypeMessage(){
        return typeMessage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        // Like the type, the message is applied only in onCreateView and has to be set before the
        // popup is shown.
        this.message = message;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Reached after both the timeout and a tap, so after a tap the listener receives onClick
        // and then onDismiss.
        if(popupListener != null)
            popupListener.onDismiss();
    }

    public void setPopupListener(PopupListener popupListener){
        this.popupListener = popupListener;
    }
}
