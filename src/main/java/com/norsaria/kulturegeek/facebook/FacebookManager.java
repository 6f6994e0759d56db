/*
 * Wraps the Facebook SDK behind one shared instance that logs the user in, caches their first and
 * last name, shares links and sends a page likes request, and reports each outcome to one login,
 * publish or like listener. Each entry point (facebookLogin, shareLink, likeUserPage) first
 * registers a login callback on the shared CallbackManager. It then either acts on the current
 * token or starts a read-permission login whose success carries the action on. Dialogs and cache
 * lookups use whichever activity was last passed to getInstance.
 */
package com.norsaria.kulturegeek.facebook;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.norsaria.kulturegeek.cache.CacheInformation;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

    public static final int RESULT_CODE_LOGIN_FACEBOOK = 64206;
    /**
     * Created lazily by getInstance and held in a static field that nothing here clears, so every
     * caller shares its listeners and CallbackManager.
     */
    private static FacebookManager instance = null;

    // Facebook listeners
    private FacebookLoginListener loginListener = null;
    /**
     * Each slot holds a single listener, and an event whose slot is null is dropped without
     * notice.
     */
    private FacebookPublishListener publishListener = null;
    private FacebookLikeListener likeListener = null;

    /**
     * Overwritten on every getInstance call, so logins, dialogs and CacheInformation use the
     * activity that asked last.
     */
    private Activity activity;
    /**
     * Created once in initFacebook and shared by every login and share callback registered below.
     */
    private CallbackManager callbackManager;

    private FacebookManager() {
        // Exists only to defeat instantiation.
    }

    /**
     * Synchronized so two first calls can't both build an instance; later calls only swap in the
     * new activity.
     */
    public static synchronized FacebookManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new FacebookManager();
            instance.activity = activity;
            instance.initFacebook();
        }

        instance.activity = activity;
        return instance;
    }

    private void initFacebook() {
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Sends an async /me request with the token from the login result. On an error-free answer it
     * caches the names and calls loginSuccess, and on a Graph error or JSON failure it calls
     * loginError. Every login callback in this class calls it on success.
     */
    private void getUserInformation(LoginResult loginResults) {

        GraphRequest request = GraphRequest.newMeRequest(
                loginResults.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        if (response.getError() == null) {
                            // A field the response lacks stays an empty string, so a profile
                            // without email gives loginSuccess an email of "".
                            String firstName = "", lastName = "", email = "";
                            try {
                                if (object.has("first_name")) {
                                    firstName = object.getString("first_name");
                                }
                                if (object.has("last_name")) {
                                    lastName = object.getString("last_name");
                                }
                                if (object.has("email")) {
                                    email = object.getString("email");
                                }

                                // A JSON null read through getString comes back as the text
                                // "null", so that text is turned into an empty string too.
                                if (firstName == null || firstName.equals("null")) {
                                    firstName = "";
                                }

                                if (lastName == null || lastName.equals("null")) {
                                    lastName = "";
                                }

                                if (email == null || email.equals("null")) {
                                    email = "";
                                }

                                // The names are cached before the listener runs, so getUserName
                                // already returns the new name inside loginSuccess.
                                CacheInformation.getInstance(activity).setFacebookFirstName(firstName);
                                CacheInformation.getInstance(activity).setFacebookLastName(lastName);

                                if (loginListener != null) {
                                    loginListener.loginSuccess(email, firstName, lastName);
                                }

                            } catch (JSONException e) {
                                // handle error
                                if (loginListener != null) {
                                    loginListener.loginError();
                                }
                                e.printStackTrace();
                            }
                        } else {
                            if (loginListener != null) {
                                loginListener.loginError();
                            }
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // id and birthday are requested as well, but only first_name, last_name and email are read
        // from the answer.
        parameters.putString("fields", "id, first_name, last_name, email, birthday");
        request.setParameters(parameters);
        // Returns at once, and the outcome reaches callers only through the login listener when
        // the callback above runs.
        request.executeAsync();
    }

    // Handle login with Facebook
    public void facebookLogin() {

        // Registered again on every call on the shared LoginManager and CallbackManager. shareLink
        // and likeUserPage register their own login callbacks there too, so the callback from the
        // latest of these calls is the one set up to handle the login result.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResults) {
                getUserInformation(loginResults);
            }

            // A cancelled login is not passed to the login listener.
            @Override
            public void onCancel() {
                // Do nothing
            }

            @Override
            public void onError(FacebookException exception) {
                if (instance != null && loginListener != null) {
                    loginListener.loginError();
                }
            }
        });

        // With a valid token present, no login starts and no listener is called.
        if (!userIsLogin()) {
            // Only read permissions are requested, and a successful login continues in
            // getUserInformation through the callback above.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email", "user_birthday"));
        }
    }

    // Handle logout with Facebook
    public void facebookLogout() {
        // The cached names are cleared first, so getUserName returns "" once logout has run.
        CacheInformation.getInstance(activity).setFacebookFirstName("");
        CacheInformation.getInstance(activity).setFacebookLastName("");
        LoginManager.getInstance().logOut();

        if (loginListener != null) {
            loginListener.logout();
        }
    }

    // Get the current access token
    public AccessToken getAccessToken() {
        // The token returned is read from AccessToken.getCurrentAccessToken below, and the tracker
        // started here does nothing when the token changes.
        AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {

            }
        };

        accessTokenTracker.startTracking();

        return AccessToken.getCurrentAccessToken();
    }

    // Is user logged in ?
    public boolean userIsLogin() {

        // True only for a token that exists and has not expired, so a stored but expired token
        // counts as logged out.
        AccessToken accessToken = getAccessToken();

        if (accessToken == null) {
            return false;
        } else {
            if (accessToken.isExpired()) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Returns null, not an empty set, when there is no token, and an expired token still yields
     * its permissions because expiry isn't checked here.
     */
    public Set<String> getUserPermissions() {
        AccessToken accessToken = getAccessToken();

        return accessToken != null ? accessToken.getPermissions() : null;
    }

    /**
     * Reads the current token directly rather than through getAccessToken, so no tracker is
     * started, and returns false when there is no token.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * Built from whatever names CacheInformation holds, which getUserInformation writes and
     * facebookLogout clears. trim drops the joining space when a part is empty, so "Ana" and ""
     * give "Ana", and two empty names give "".
     */
    public String getUserName() {
        String userName = CacheInformation.getInstance(activity).getFacebookFirstName() + " " + CacheInformation.getInstance(activity).getFacebookLastName();
        return userName.trim();
    }

    // Handle share link on Facebook
    public void shareLink(final String link) {

        // On login success the profile fetch starts and the share dialog opens at once, without
        // waiting for the profile answer.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResults) {
                getUserInformation(loginResults);
                handleShareLink(link);
            }

            @Override
            public void onCancel() {
                if (publishListener != null) {
                    publishListener.publishCancelLogin();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                if (publishListener != null) {
                    publishListener.publishErrorLogin();
                }
            }
        });

        // Unlike likeUserPage, any stored token, even an expired one, goes straight to the share
        // dialog, and only a missing token starts a login.
        AccessToken accessToken = getAccessToken();

        if (accessToken != null) {
            handleShareLink(link);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email", "user_birthday"));
        }
    }

    /**
     * Opens the share dialog with no login step. When ShareDialog.canShow is false, nothing is
     * shown and no publish listener is called.
     */
    public void handleShareLink(String link) {

        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .build();

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareDialog shareDialog = new ShareDialog(activity);

            // A new dialog and callback are set up for each share, on the same CallbackManager
            // that the login callbacks use.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    // A success result that carries no post id is reported as a cancel, the same
                    // as onCancel.
                    if (result.getPostId() != null) {
                        // Success
                        if (publishListener != null) {
                            publishListener.publishSucceed();
                        }
                    } else {
                        // Cancel
                        if (publishListener != null) {
                            publishListener.publishCanceled();
                        }
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if (publishListener != null) {
                        publishListener.publishFailed();
                    }
                }

                @Override
                public void onCancel() {
                    if (publishListener != null) {
                        publishListener.publishCanceled();
                    }
                }
            });

            shareDialog.show(linkContent);
        }
    }

    // Handle like user page
    public void likeUserPage(final String userId) {

        // On login success the profile fetch and the likes request both start at once, each
        // independent of the other.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResults) {
                getUserInformation(loginResults);
                handleLikeUserPage(userId);
            }

            @Override
            public void onCancel() {
                if (likeListener != null) {
                    likeListener.likeCancelLogin();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                if (likeListener != null) {
                    likeListener.likeErrorLogin();
                }
            }
        });

        // The like request needs a valid token, so an expired one logs in again first.
        if (userIsLogin()) {
            handleLikeUserPage(userId);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email", "user_birthday"));
        }
    }

    /**
     * Sends a GET to "/" + userId + "/likes" with the current token, so userId "123" gives the
     * path "/123/likes". Any response without an error calls likeSucceed, and any error calls
     * likeFailed.
     */
    private void handleLikeUserPage(String userId) {
        final GraphRequest likeRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                String.format("/%s/likes", userId),
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() == null) {
                            // Success
                            if (likeListener != null) {
                                likeListener.likeSucceed();
                            }
                        } else {
                            // Error
                            if (likeListener != null) {
                                likeListener.likeFailed();
                            }
                        }
                    }
                }
        );

        likeRequest.executeAsync();
    }

    /**
     * The host activity has to pass its activity results to this CallbackManager for any login or
     * share callback registered here to run.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Replaces the previous login listener rather than adding to it, since only one is kept; the
     * other two add methods work the same way.
     */
    public void addFacebookLoginListener(FacebookLoginListener facebookListener) {
        this.loginListener = facebookListener;
    }

    public void addFacebookPublishListener(FacebookPublishListener publishListener) {
        this.publishListener = publishListener;
    }

    public void addFacebookLikeListener(FacebookLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    /**
     * Clears each listener that is the given one, so a screen that is gone is not kept; a listener
     * that another screen set since stays.
     */
    public void removeFacebookListener(Object listener) {
        // Compared by identity, so one object that implements several listener interfaces is
        // cleared from every slot it fills in a single call.
        if (loginListener == listener) {
            loginListener = null;
        }
        if (publishListener == listener) {
            publishListener = null;
        }
        if (likeListener == listener) {
            likeListener = null;
        }
    }

    /**
     * loginSuccess always gets non-null strings, empty where the profile lacked a value.
     * loginError covers both SDK login errors and failed profile fetches, and logout follows
     * facebookLogout.
     */
    public interface FacebookLoginListener {
        void loginSuccess(String email, String firstName, String lastName);

        void loginError();

        void logout();
    }

    /**
     * publishCancelLogin and publishErrorLogin report a login that was cancelled or failed before
     * sharing, and the other three report the share dialog's outcome.
     */
    public interface FacebookPublishListener {
        void publishSucceed();

        void publishFailed();

        void publishCanceled();

        void publishCancelLogin();

        void publishErrorLogin();
    }

    /**
     * likeCancelLogin and likeErrorLogin come from the login step in likeUserPage, and likeSucceed
     * and likeFailed come from the likes request.
     */
    public interface FacebookLikeListener {
        void likeSucceed();

        void likeFailed();

        void likeCanceled();

        void likeCancelLogin();

        void likeErrorLogin();
    }
}
