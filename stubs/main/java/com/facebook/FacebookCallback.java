// Stand-in for the Facebook SDK (an outside sign-in and share service): outcome of a sign-in or share.
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);

}
