package com.norsaria.kulturegeek.twitter.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.norsaria.kulturegeek.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * OAuth 1.0a login to Twitter: a request token is asked for, Twitter's authorisation page is shown
 * in a WebView, and when that page leads to CALLBACK_URL the verifier it carries is exchanged for
 * the access token, which is stored. The activity then finishes with RESULT_OK, or with
 * RESULT_CANCELED when a step fails or the user refuses.
 */
public class TwitterLoginActivity extends Activity {

	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * Where Twitter sends the user once the app is authorised. It is never loaded: the WebView
	 * catches it.
	 */
	private static final String CALLBACK_URL = "http://news-site.example/twitter-callback";

	private static final String PREFS_NAME = "twitter_session";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_ACCESS_TOKEN_SECRET = "access_token_secret";

	private WebView webView;
	private Twitter twitter;
	private RequestToken requestToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter_login);

		webView = (WebView) findViewById(R.id.twitter_login_webview);
		webView.setWebViewClient(new LoginWebViewClient());

		twitter = new TwitterFactory(buildConfiguration(null, null)).getInstance();
		new RequestTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	/**
	 * True while an access token is stored.
	 */
	public static boolean isActive(Context context) {
		return getPreferences(context).getString(KEY_ACCESS_TOKEN, null) != null;
	}

	/**
	 * Forgets the stored access token.
	 */
	public static void logOutOfTwitter(Context context) {
		getPreferences(context).edit().clear().commit();
	}

	/**
	 * Returns a Twitter client on the stored access token, or null when none is stored.
	 */
	public static Twitter getTwitter(Context context) {
		SharedPreferences prefs = getPreferences(context);
		String token = prefs.getString(KEY_ACCESS_TOKEN, null);
		if (token == null) {
			return null;
		}
		String tokenSecret = prefs.getString(KEY_ACCESS_TOKEN_SECRET, null);
		return new TwitterFactory(buildConfiguration(token, tokenSecret)).getInstance();
	}

	private static Configuration buildConfiguration(String token, String tokenSecret) {
		return new ConfigurationBuilder()
				.setOAuthConsumerKey(CONSUMER_KEY)
				.setOAuthConsumerSecret(CONSUMER_SECRET)
				.setOAuthAccessToken(token)
				.setOAuthAccessTokenSecret(tokenSecret)
				.build();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private void loginFailed() {
		Toast.makeText(this, getString(R.string.error_twitter_login), Toast.LENGTH_LONG).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Lets every page of the login load in the WebView except the callback, which ends the login.
	 */
	private class LoginWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!url.startsWith(CALLBACK_URL)) {
				return false;
			}
			String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
			if (verifier == null || requestToken == null) {
				// The user refused (Twitter then sends "denied" instead of a verifier).
				setResult(RESULT_CANCELED);
				finish();
			} else {
				new AccessTokenTask(verifier).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
			}
			return true;
		}
	}

	/**
	 * Asks Twitter for a request token, then opens its authorisation page.
	 */
	private class RequestTokenTask extends AsyncTask<Void, Void, RequestToken> {

		@Override
		protected RequestToken doInBackground(Void... params) {
			try {
				return twitter.getOAuthRequestToken(CALLBACK_URL);
			} catch (TwitterException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(RequestToken token) {
			if (token == null) {
				loginFailed();
			} else {
				requestToken = token;
				webView.loadUrl(token.getAuthenticationURL());
			}
		}
	}

	/**
	 * Exchanges the verifier for the access token and stores it.
	 */
	private class AccessTokenTask extends AsyncTask<Void, Void, Boolean> {

		private final String verifier;

		AccessTokenTask(String verifier) {
			this.verifier = verifier;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
				getPreferences(TwitterLoginActivity.this).edit()
						.putString(KEY_ACCESS_TOKEN, accessToken.getToken())
						.putString(KEY_ACCESS_TOKEN_SECRET, accessToken.getTokenSecret())
						.commit();
				return true;
			} catch (TwitterException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean succeed) {
			if (succeed) {
				setResult(RESULT_OK);
				finish();
			} else {
				loginFailed();
			}
		}
	}
}
