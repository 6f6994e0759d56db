/*
 * Static helpers for the app's screens: single-instance popups, a readable date string, a text
 * prompt dialog, clipboard copy, and intents that open a social profile either in its installed
 * app or in the in-app web view. Each popup kind is looked up by a fixed fragment tag, so showing
 * one first dismisses the previous one with the same tag. The follow flow chains these helpers: a
 * confirmation dialog starts a follow request, each outcome is shown through showPopup, and the
 * login-error popup's click leads to openTwitterAccountSettings.
 */
package com.norsaria.kulturegeek.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.kulturegeek.customviews.popup.ReadNoReadPopupDialogFragment;
import com.norsaria.kulturegeek.settings.SettingsActivity;
import com.norsaria.kulturegeek.twitter.methods.TwitterHelperMethods;
import com.norsaria.kulturegeek.web.WebViewActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Only static members; the private constructor below prevents instances.
 */
public class Utils {

    private Utils() {
        //not called
    }

    /**
     * Shows a non-cancelable popup of the given type and message, replacing any popup already
     * tagged "PopupFragment". popupListener may be null, as the success and failure popups of
     * followUsOnTwitter pass it.
     */
    public static void showPopup(FragmentManager fragmentManager, int type, String message, PopupDialogFragment.PopupListener popupListener) {
        // Dismiss any currently showing popup before showing the new one.
        Fragment prev = fragmentManager.findFragmentByTag("PopupFragment");
        if (prev != null) {
            // The cast assumes only DialogFragments are ever added under this tag; any other
            // fragment type with the same tag would throw ClassCastException here.
            DialogFragment df = (DialogFragment) prev;
            try {
                // Dismissing and showing both commit fragment transactions, which throw
                // IllegalStateException once the activity has saved its state; the exception is
                // only logged, so the popup is silently skipped in that case.
                df.dismiss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // Create and show the dialog.
        PopupDialogFragment popupFragment = new PopupDialogFragment();
        popupFragment.setTypeMessage(type);
        popupFragment.setMessage(message);
        // Not cancelable, so back press or an outside touch cannot close it; only the popup's own
        // controls can.
        popupFragment.setCancelable(false);
        popupFragment.setPopupListener(popupListener);
        try {
            popupFragment.show(fragmentManager, "PopupFragment");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same replace-then-show sequence as showPopup, but for the read/unread popup under its own
     * tag, so the two popup kinds can be visible at once without replacing each other.
     */
    public static void showReadNoReadPopup(FragmentManager fragmentManager, int type) {
        // Dismiss any currently showing popup before showing the new one.
        Fragment prev = fragmentManager.findFragmentByTag("ReadNoReadPopupFragment");
        if (prev != null) {
            DialogFragment df = (DialogFragment) prev;
            try {
                df.dismiss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // Create and show the dialog.
        ReadNoReadPopupDialogFragment popupFragment = new ReadNoReadPopupDialogFragment();
        popupFragment.setType(type);
        popupFragment.setCancelable(false);
        try {
            popupFragment.show(fragmentManager, "ReadNoReadPopupFragment");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds "day month year HH:mm" in the default time zone. For example, day 5 of the third
     * month at 9:07 gives "5 " plus the lowercased third entry of full_months, then the year and
     * "09:07".
     */
    public static String getFullDateString(Context context, Date date) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        String sDate = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

        // Calendar.MONTH is zero-based, so full_months must list twelve names starting with
        // January; a shorter array throws ArrayIndexOutOfBoundsException.
        sDate = sDate + " " + context.getResources().getStringArray(R.array.full_months)[calendar.get(Calendar.MONTH)].toLowerCase(Locale.getDefault());
        sDate = sDate + " " + String.valueOf(calendar.get(Calendar.YEAR));

        // Hours and minutes are zero-padded to two digits; the day of month is not padded.
        sDate = sDate + " " + String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.HOUR_OF_DAY));
        sDate = sDate + ":" + String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.MINUTE));

        return sDate;
    }

    /**
     * Prompts for text in a plain dialog whose single EditText is prefilled with text. Publish
     * reports the typed text and Cancel reports a cancellation through the listener. The dialog
     * keeps the default cancelable behaviour, so back press or an outside touch closes it without
     * calling either method.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void showEditTextDialog(final Activity activity, String text, final EditTextDialogListener listener) {
        // Creates the LinearLayout
        LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Creates the EditText
        final EditText editText = new EditText(activity);
        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editTextParams.gravity = Gravity.TOP;
        editText.setLayoutParams(editTextParams);
        editText.setTextColor(Color.BLACK);
        editText.setMinHeight(activity.getResources().getDimensionPixelSize(R.dimen.dialog_edit_text_min_height));
        layout.addView(editText);

        // Sets the text
        editText.setText(text);
        // Puts the cursor after the prefilled text so typing appends to it.
        editText.setSelection(editText.getText().length());

        //Remove background from edit text
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            editText.setBackground(null);
        } else {
            editText.setBackgroundDrawable(null);
        }

        // Creates the dialog
        new AlertDialog.Builder(activity).setView(layout).setPositiveButton(R.string.publish, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The text is read when the button is clicked, so any edits the user made are
                // included.
                final String text = editText.getText().toString();

                if (listener != null) {
                    // Click callbacks already run on the UI thread, where runOnUiThread executes
                    // the Runnable immediately, so the listener is called on the UI thread either
                    // way.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.editTextDialogValidated(text);
                        }
                    });

                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.editTextDialogCancelled();
                        }
                    });

                }
            }
        }).create().show();
    }

    /**
     * Replaces the primary clip with a plain-text clip labelled "text".
     */
    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = android.content.ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Returns a view intent for the page in the installed app, looked up by package name.
     * getPackageInfo throws when that package is missing, and the catch then falls back to
     * WebViewActivity with the public page URL in the "url" extra. The app path uses userId and
     * the web path uses userName, so callers must pass both.
     */
    public static Intent getOpenFacebookIntent(Context context, String userName, String userId) {
        Intent intent;
        try {
            context.getPackageManager()
                    .getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + userId));
        } catch (Exception e) {
            e.printStackTrace();
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", "https://www.facebook.com/" + userName);
        }
        return intent;
    }

    /**
     * Same installed-app-or-web-view choice as getOpenFacebookIntent, but for a user profile. The
     * app link uses the numeric userId and the web fallback uses userName; this version does not
     * log the exception on fallback.
     */
    public static Intent getOpenTwitterIntent(Context context, String userName, String userId) {
        Intent intent;
        try {
            context.getPackageManager()
                    .getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + userId));
        } catch (Exception e) {
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", "https://twitter.com/" + userName);
        }
        return intent;
    }

    /**
     * Asks for confirmation, then starts a follow request for the fixed account name passed below.
     * Each of the three listener outcomes shows a TYPE_TWITTER popup. Because showPopup reuses one
     * tag, a new result popup replaces any earlier one.
     */
    public static void followUsOnTwitter(final Activity activity) {
        /**Nouveau design à partir de l'OS Lollipop*/
        AlertDialog.Builder confirmFollow;
        // Lollipop and later get the Material light alert theme; older versions use the builder's
        // default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            confirmFollow = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            confirmFollow = new AlertDialog.Builder(activity);
        }

        confirmFollow.setMessage(activity.getResources().getString(R.string.twitter_follow_ask));
        // A null listener makes Cancel simply dismiss the dialog.
        confirmFollow.setNegativeButton(activity.getString(R.string.cancel), null);
        confirmFollow.setPositiveButton(activity.getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        TwitterHelperMethods.followUser(activity, activity, "ExampleAccount", new TwitterHelperMethods.FollowUserListener() {
                            @Override
                            public void followUserSucceed() {
                                showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_TWITTER, activity.getResources().getString(R.string.success_twitter_follow), null);
                            }

                            @Override
                            public void followUserFailed() {
                                showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_TWITTER, activity.getResources().getString(R.string.error_twitter_follow), null);
                            }

                            @Override
                            public void followUserErrorLogin() {
                                // On a login error, the popup's click sends the user to the
                                // Twitter settings screen; onDismiss is left empty, so dismissing
                                // does nothing further.
                                showPopup(activity.getFragmentManager(), PopupDialogFragment.TYPE_TWITTER, activity.getResources().getString(R.string.error_twitter_login),
                                        new PopupDialogFragment.PopupListener() {
                                            @Override
                                            public void onDismiss() {

                                            }

                                            @Override
                                            public void onClick() {
                                                openTwitterAccountSettings(activity);
                                            }
                                        });
                            }
                        });
                    }

                });
        confirmFollow.show();
    }

    /**
     * Opens SettingsActivity on its Twitter screen, chosen through the "screen_to_display" extra.
     * Because it is started for a result with request code RESULT_LOGIN_TWITTER, the calling
     * activity's onActivityResult receives the outcome.
     */
    public static void openTwitterAccountSettings(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra("screen_to_display", "screen_settings_twitter");
        activity.startActivityForResult(intent, SettingsActivity.RESULT_LOGIN_TWITTER);
    }

    /**
     * Callback for showEditTextDialog: at most one method runs per button press, and neither runs
     * when the dialog is dismissed another way.
     */
    public interface EditTextDialogListener {
        public void editTextDialogValidated(String text);

        public void editTextDialogCancelled();
    }

}
