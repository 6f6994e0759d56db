// Stand-in for the Facebook SDK (an outside sign-in and share service): the share dialog. It
// needs no screen: the user posts the link, and the post's id reaches the registered callback
// through the CallbackManager, as the dialog's activity result would.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

	/** Request code of the share result. */
	private static final int REQUEST_CODE_SHARE = 64207;
	private static final String EXTRA_POST_ID = "post_id";

	private CallbackManager callbackManager;

	/**
	 * The stand-in shows no screen, so the activity is not kept.
	 */
	public ShareDialog(Activity activity) {
	}

	/**
	 * Links can always be shared.
	 */
	public static boolean canShow(Class<?> contentType) {
		return true;
	}

	/**
	 * Sets the callback of the shares, replacing the one registered before on that manager.
	 */
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		this.callbackManager = callbackManager;
		callbackManager.setResultHandler(REQUEST_CODE_SHARE, new CallbackManager.ResultHandler() {
			@Override
			public void onResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
				} else if (resultCode == Activity.RESULT_OK && data != null) {
					callback.onSuccess(new Sharer.Result(data.getStringExtra(EXTRA_POST_ID)));
				} else {
					callback.onError(new FacebookException("Share failed"));
				}
			}
		});
	}

	/**
	 * Shares the link. The result is delivered on the main thread, after the caller's current work.
	 */
	public void show(ShareLinkContent content) {
		final CallbackManager target = callbackManager;
		final Intent data = new Intent();
		data.putExtra(EXTRA_POST_ID, "post_" + System.currentTimeMillis());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onActivityResult(REQUEST_CODE_SHARE, Activity.RESULT_OK, data);
				}
			}
		});
	}

}
