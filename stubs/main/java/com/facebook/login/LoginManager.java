// Stand-in for the Facebook SDK (an outside sign-in and share service): sign-in and sign-out.
// A sign-in needs no screen: the user signs in as the stand-in profile and grants the requested
// permissions, and the result reaches the registered callback through the CallbackManager, as
// the sign-in screen's activity result would.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class LoginManager {

	/** Request code of the sign-in result. */
	private static final int REQUEST_CODE_LOGIN = 64206;
	private static final String EXTRA_TOKEN = "token";
	private static final String EXTRA_PERMISSIONS = "permissions";
	/** A token lasts 60 days. */
	private static final long TOKEN_LIFETIME = 60L * 24 * 3600 * 1000;

	private static LoginManager instance;

	/** The callback manager registered last; sign-in results go to it. */
	private CallbackManager callbackManager;

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/**
	 * Sets the callback of the sign-ins, replacing the one registered before on that manager.
	 */
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		this.callbackManager = callbackManager;
		callbackManager.setResultHandler(REQUEST_CODE_LOGIN, new CallbackManager.ResultHandler() {
			@Override
			public void onResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
				} else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_TOKEN)) {
					AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), Arrays.asList(data.getStringArrayExtra(EXTRA_PERMISSIONS)), new Date(System.currentTimeMillis() + TOKEN_LIFETIME));
					AccessToken.setCurrentAccessToken(token);
					callback.onSuccess(new LoginResult(token));
				} else {
					callback.onError(new FacebookException("Sign-in failed"));
				}
			}
		});
	}

	/**
	 * Signs in, granting the given permissions. The result is delivered on the main thread, after
	 * the caller's current work.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final CallbackManager target = callbackManager;
		final Intent data = new Intent();
		data.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString());
		data.putExtra(EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onActivityResult(REQUEST_CODE_LOGIN, Activity.RESULT_OK, data);
				}
			}
		});
	}

	/**
	 * Signs out: the current token is cleared.
	 */
	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

}
