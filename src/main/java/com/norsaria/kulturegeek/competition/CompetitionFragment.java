/*
 * Runs a seven-step competition entry screen and shows each step's state as a check, cancel or
 * empty icon, with a progress spinner while the step runs. On creation it loads the stored
 * Competition record and related News on a worker thread and paints the icons from the record's
 * flags. The go-to button runs GoToTask, which checks the account, posts a comment synchronously,
 * and then starts the Twitter and Facebook steps. Twitter results come back through inline
 * listeners, while Facebook results reach the publish and like callbacks registered in onResume.
 * Each success or failure updates the shared competition record and saves it through DataManager,
 * and the executeOnlyStep flags decide whether a Facebook result chains into the next step or ends
 * with a popup.
 */
package com.norsaria.kulturegeek.competition;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.share.widget.LikeView;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.client.CommentsClient;
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.kulturegeek.data.DataManager;
import com.norsaria.kulturegeek.facebook.FacebookManager;
import com.norsaria.kulturegeek.model.Competition;
import com.norsaria.kulturegeek.model.News;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.settings.SettingsActivity;
import com.norsaria.kulturegeek.twitter.methods.TwitterHelperMethods;
import com.norsaria.kulturegeek.utils.Utils;

/**
 * Acts as its own click listener for the step rows and the go-to button, and as the Facebook
 * publish and like listener, so every result callback below runs against this fragment's fields.
 */
public class CompetitionFragment extends Fragment implements View.OnClickListener, FacebookManager.FacebookPublishListener, FacebookManager.FacebookLikeListener {

	public static final String TAG = "CompetitionFragment";

	/**
	 * Step numbers 1 to 7 match the cases in the icon and progress switches and the 1..7 loops of
	 * the show-all helpers; any other value falls to the default case and changes nothing.
	 */
	public static final int STEP_CHECK_ACCOUNT							= 1;
	public static final int STEP_SEND_COMMENT							= 2;
	public static final int STEP_FOLLOW_US_ON_TWITTER					= 3;
	public static final int STEP_SEND_TWEET								= 4;
	public static final int STEP_CHECK_FACEBOOK_PERMISSION				= 5;
	public static final int STEP_PUBLISH_ON_FACEBOOK					= 6;
	public static final int STEP_LIKE_OUR_PAGE							= 7;

	/**
	 * Set in onAttach and used for resources, threading, preferences and the singletons, so every
	 * method here assumes the fragment is attached.
	 */
	private Activity activity;

	private TextView titleView;

	// Steps
	private LinearLayout step1Layout;
	private LinearLayout step2Layout;
	private LinearLayout step3Layout;
	private LinearLayout step4Layout;
	private LinearLayout step5Layout;
	private LinearLayout step6Layout;
	private LinearLayout step7Layout;

	private ImageView step1ImageView;
	private ImageView step2ImageView;
	private ImageView step3ImageView;
	private ImageView step4ImageView;
	private ImageView step5ImageView;
	private ImageView step6ImageView;
	private ImageView step7ImageView;

	private TextView step1TextView;
	private TextView step2TextView;
	private TextView step3TextView;
	private TextView step4TextView;
	private TextView step5TextView;
	private TextView step6TextView;
	private TextView step7TextView;

	private ProgressBar step1Progress;
	private ProgressBar step2Progress;
	private ProgressBar step3Progress;
	private ProgressBar step4Progress;
	private ProgressBar step5Progress;
	private ProgressBar step6Progress;
	private ProgressBar step7Progress;

	private TextView bottomTextView;
	private Button goToButton;
	private LikeView likeView;

	private Typeface font;
	private Typeface fontBold;

	/**
	 * Both are loaded by InitStepsTask and reloaded (or created) by GoToTask on worker threads,
	 * then read and changed by the UI and callback code; competition stays null until a task sets
	 * it.
	 */
	private Competition competition;
	private News news;

	/**
	 * A step-row click sets exactly one of these flags after clearing all four; the publish and
	 * like callbacks and lauchTwitterSteps read them to run just that step instead of continuing
	 * the full chain.
	 */
	private boolean executeOnlyStep3							= false; // follow us on Twitter
	private boolean executeOnlyStep4							= false; // send a tweet
	private boolean executeOnlyStep6							= false; // publish on your wall a message
	private boolean executeOnlyStep7							= false; // like our page

	/**
	 * Set through setIdCompetition and used as the key for both the competition and the news
	 * lookup; if never set it stays 0.
	 */
	private long idCompetition;

	/**
	 * Binds every step row's layout, icon, label and progress bar, styles the text, and then
	 * starts the asynchronous load; no click listeners are attached here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.competition_fragment, container, false);

		titleView					= (TextView) view.findViewById(R.id.competition_title);

		step1Layout					= (LinearLayout) view.findViewById(R.id.competition_step_1);
		step2Layout					= (LinearLayout) view.findViewById(R.id.competition_step_2);
		step3Layout					= (LinearLayout) view.findViewById(R.id.competition_step_3);
		step4Layout					= (LinearLayout) view.findViewById(R.id.competition_step_4);
		step5Layout					= (LinearLayout) view.findViewById(R.id.competition_step_5);
		step6Layout					= (LinearLayout) view.findViewById(R.id.competition_step_6);
		step7Layout					= (LinearLayout) view.findViewById(R.id.competition_step_7);

		step1ImageView				= (ImageView) view.findViewById(R.id.competition_step_1_image);
		step2ImageView				= (ImageView) view.findViewById(R.id.competition_step_2_image);
		step3ImageView				= (ImageView) view.findViewById(R.id.competition_step_3_image);
		step4ImageView				= (ImageView) view.findViewById(R.id.competition_step_4_image);
		step5ImageView				= (ImageView) view.findViewById(R.id.competition_step_5_image);
		step6ImageView				= (ImageView) view.findViewById(R.id.competition_step_6_image);
		step7ImageView				= (ImageView) view.findViewById(R.id.competition_step_7_image);

		step1TextView				= (TextView) view.findViewById(R.id.competition_step_1_text);
		step2TextView				= (TextView) view.findViewById(R.id.competition_step_2_text);
		step3TextView				= (TextView) view.findViewById(R.id.competition_step_3_text);
		step4TextView				= (TextView) view.findViewById(R.id.competition_step_4_text);
		step5TextView				= (TextView) view.findViewById(R.id.competition_step_5_text);
		step6TextView				= (TextView) view.findViewById(R.id.competition_step_6_text);
		step7TextView				= (TextView) view.findViewById(R.id.competition_step_7_text);

		step1Progress				= (ProgressBar) view.findViewById(R.id.competition_step_1_progress);
		step2Progress				= (ProgressBar) view.findViewById(R.id.competition_step_2_progress);
		step3Progress				= (ProgressBar) view.findViewById(R.id.competition_step_3_progress);
		step4Progress				= (ProgressBar) view.findViewById(R.id.competition_step_4_progress);
		step5Progress				= (ProgressBar) view.findViewById(R.id.competition_step_5_progress);
		step6Progress				= (ProgressBar) view.findViewById(R.id.competition_step_6_progress);
		step7Progress				= (ProgressBar) view.findViewById(R.id.competition_step_7_progress);

		bottomTextView				= (TextView) view.findViewById(R.id.competition_bottom_text);
		goToButton					= (Button) view.findViewById(R.id.competition_go_to);
		likeView					= (LikeView) view.findViewById(R.id.competition_like_btn);
		// Configures the Facebook like button for a fixed page object, with its count shown inline
		// beside the button.
		likeView.setLikeViewStyle(LikeView.Style.STANDARD);
		likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
		likeView.setObjectIdAndType("https://www.facebook.com/ExampleMag", LikeView.ObjectType.PAGE);

		// Set the custom fonts
		font = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue.ttf");
		fontBold = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "helvetica_neue_bold.ttf");

		// The title uses the bold font file, while the labels use the regular file with the BOLD
		// style flag.
		titleView.setTypeface(fontBold, Typeface.NORMAL);

		step1TextView.setTypeface(font, Typeface.BOLD);
		step2TextView.setTypeface(font, Typeface.BOLD);
		step3TextView.setTypeface(font, Typeface.BOLD);
		step4TextView.setTypeface(font, Typeface.BOLD);
		step5TextView.setTypeface(font, Typeface.BOLD);
		step6TextView.setTypeface(font, Typeface.BOLD);
		step7TextView.setTypeface(font, Typeface.BOLD);
		bottomTextView.setTypeface(font, Typeface.BOLD);
		goToButton.setTypeface(font, Typeface.NORMAL);

		// init only queues InitStepsTask, so the method returns before any data is loaded, and
		// clicks do nothing until that task's onPostExecute attaches the listeners.
		init();

		return view;
	}

	/**
	 * The fragment lifecycle calls this before onCreateView, which is why onCreateView can already
	 * use activity to load the fonts.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;
	}

	/**
	 * Adds this fragment as a Facebook listener on each resume; removal happens only in onDestroy.
	 */
	@Override
	public void onResume() {
		super.onResume();

		FacebookManager.getInstance(activity).addFacebookPublishListener(this);
		FacebookManager.getInstance(activity).addFacebookLikeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Released only here: a result can arrive before the next resume.
		FacebookManager.getInstance(activity).removeFacebookListener(this);
	}

	/**
	 * Dispatches the go-to button to GoToTask; a step row can retry one step only after the
	 * comment step has succeeded.
	 */
	@Override
	public void onClick(View view) {
		if (view == goToButton) {

			goTo();
		} else {
			// Go to a particular step

			if (competition == null || !competition.isSendComment()) {

				return;
			}

			// Clears all four single-step flags first so a flag left over from an earlier row
			// click cannot change how the new step's callbacks chain.
			executeOnlyStep3							= false;
			executeOnlyStep4							= false;
			executeOnlyStep6							= false;
			executeOnlyStep7							= false;

			// Only rows 3, 4, 6 and 7 react, and only while their step is still undone; clicks on
			// rows 1, 2 and 5 or on finished steps fall through with no effect.
			if (view == step3Layout && !competition.isFollowUsOnTwitter()) {

				executeOnlyStep3						= true;
				executeStep3();
			} else if (view == step4Layout && !competition.isSendTweet()) {

				executeOnlyStep4						= true;
				executeStep4();
			} else if (view == step6Layout && !competition.isPublishOnFacebook()) {

				executeOnlyStep6						= true;
				executeStep6();
			} else if (view == step7Layout && !competition.isLikeOurPage()) {

				executeOnlyStep7						= true;
				executeStep7();
			}
		}
	}

	/**
	 * Starts the asynchronous load of the stored state; see InitStepsTask.
	 */
	private void init() {
		initSteps();
	}

	/** UI **/

	private void showCheckIcon(final int step) {

		// Posts to the UI thread, so it may be called from worker threads and Twitter or Facebook
		// callbacks; it hides the step's spinner and then sets the check drawable.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					hideProgress(step);

					switch (step) {

						case 1:

							step1ImageView.setImageResource(R.drawable.chek_icon);
							break;

						case 2:

							step2ImageView.setImageResource(R.drawable.chek_icon);
							break;

						case 3:

							step3ImageView.setImageResource(R.drawable.chek_icon);
							break;

						case 4:

							step4ImageView.setImageResource(R.drawable.chek_icon);
							break;

						case 5:

							step5ImageView.setImageResource(R.drawable.chek_icon);
							break;

						case 6:

							step6ImageView.setImageResource(R.drawable.chek_icon);
							break;

						case 7:

							step7ImageView.setImageResource(R.drawable.chek_icon);
							break;

						default:

							break;
					}
				} catch (IllegalStateException ise) {
					ise.printStackTrace();
				}
			}
		});
	}

	private void showCancelIcon(final int step) {
		// Same flow as showCheckIcon, but it sets the cancel drawable that marks a step as not
		// done or failed.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					hideProgress(step);

					switch (step) {

						case 1:

							step1ImageView.setImageResource(R.drawable.cancel_icon);
							break;

						case 2:

							step2ImageView.setImageResource(R.drawable.cancel_icon);
							break;

						case 3:

							step3ImageView.setImageResource(R.drawable.cancel_icon);
							break;

						case 4:

							step4ImageView.setImageResource(R.drawable.cancel_icon);
							break;

						case 5:

							step5ImageView.setImageResource(R.drawable.cancel_icon);
							break;

						case 6:

							step6ImageView.setImageResource(R.drawable.cancel_icon);
							break;

						case 7:

							step7ImageView.setImageResource(R.drawable.cancel_icon);
							break;

						default:

							break;
					}
				} catch (IllegalStateException ise) {
					ise.printStackTrace();
				}
			}
		});
	}

	private void showNoneIcon(final int step) {
		// Passing resource id 0 clears the image, leaving the step with no icon; the spinner is
		// hidden first.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					hideProgress(step);

					switch (step) {

						case 1:

							step1ImageView.setImageResource(0);
							break;

						case 2:

							step2ImageView.setImageResource(0);
							break;

						case 3:

							step3ImageView.setImageResource(0);
							break;

						case 4:

							step4ImageView.setImageResource(0);
							break;

						case 5:

							step5ImageView.setImageResource(0);
							break;

						case 6:

							step6ImageView.setImageResource(0);
							break;

						case 7:

							step7ImageView.setImageResource(0);
							break;

						default:

							break;
					}
				} catch (IllegalStateException ise) {
					ise.printStackTrace();
				}
			}
		});
	}

	private void showProgress(final int step) {
		// runOnUiThread runs at once when already on the UI thread, so inside this runnable
		// showNoneIcon (and its hideProgress) run before the spinner is made visible, and the
		// final state is an empty icon with a visible spinner.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					showNoneIcon(step);

					switch (step) {

						case 1:

							step1Progress.setVisibility(View.VISIBLE);
							break;

						case 2:

							step2Progress.setVisibility(View.VISIBLE);
							break;

						case 3:

							step3Progress.setVisibility(View.VISIBLE);
							break;

						case 4:

							step4Progress.setVisibility(View.VISIBLE);
							break;

						case 5:

							step5Progress.setVisibility(View.VISIBLE);
							break;

						case 6:

							step6Progress.setVisibility(View.VISIBLE);
							break;

						case 7:

							step7Progress.setVisibility(View.VISIBLE);
							break;

						default:

							break;
					}
				} catch (IllegalStateException ise) {
					ise.printStackTrace();
				}
			}
		});
	}

	private void hideProgress(final int step) {
		// GONE also frees the spinner's space in the row; every icon helper calls this first so a
		// spinner never stays next to a final icon.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					switch (step) {

						case 1:

							step1Progress.setVisibility(View.GONE);
							break;

						case 2:

							step2Progress.setVisibility(View.GONE);
							break;

						case 3:

							step3Progress.setVisibility(View.GONE);
							break;

						case 4:

							step4Progress.setVisibility(View.GONE);
							break;

						case 5:

							step5Progress.setVisibility(View.GONE);
							break;

						case 6:

							step6Progress.setVisibility(View.GONE);
							break;

						case 7:

							step7Progress.setVisibility(View.GONE);
							break;

						default:

							break;
					}
				} catch (IllegalStateException ise) {
					ise.printStackTrace();
				}
			}
		});
	}

	private void showAllProgressIcons() {
		// Loops over steps 1 to 7 so each row shows a spinner; GoToTask uses it before checking
		// the account.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					for (int i = 1; i <= 7; i++) {

						showProgress(i);
					}
				} catch (IllegalStateException ise) {
					ise.printStackTrace();
				}
			}
		});
	}

	private void showAllCancelIcons() {
		// Marks all seven rows as failed; GoToTask uses it when the account check or the comment
		// post fails.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					for (int i = 1; i <= 7; i++) {

						showCancelIcon(i);
					}
				} catch (IllegalStateException ise) {
					ise.printStackTrace();
				}
			}
		});
	}

	private void showNoneIcons() {
		// Used when no competition record exists yet, so every row starts blank instead of failed.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					for (int i = 1; i <= 7; i++) {

						showNoneIcon(i);
					}
				} catch (IllegalStateException ise) {
					ise.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts the popup to the UI thread so worker threads and callbacks can show it; a null
	 * listener means the popup has no follow-up action.
	 */
	private void showPopup(final int type, final String message, final PopupDialogFragment.PopupListener popupListener) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Utils.showPopup(activity.getFragmentManager(), type, message, popupListener);
			}
		});
	}

	/**
	 * The extra selects which settings screen SettingsActivity opens; this one is used when the
	 * email or username is missing.
	 */
	private void openAccountSettings() {
		Intent i = new Intent(activity, SettingsActivity.class);
		i.putExtra("screen_to_display", "screen_settings_settings");
		activity.startActivity(i);
	}

	/**
	 * Started for a result with the Twitter login request code, so the hosting activity, not this
	 * fragment, receives the login result.
	 */
	private void openTwitterAccountSettings() {
		Intent i = new Intent(activity, SettingsActivity.class);
		i.putExtra("screen_to_display", "screen_settings_twitter");
		activity.startActivityForResult(i, SettingsActivity.RESULT_LOGIN_TWITTER);
	}

	/** **/

	private void initSteps() {
		// THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
		// queuing behind them on the serial executor.
		new InitStepsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , (Void) null);
	}

	/**
	 * Each button press starts a new GoToTask; nothing here stops a second press while an earlier
	 * one is still running.
	 */
	private void goTo() {
		new GoToTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	/**
	 * Passes only when both the stored email and the username are non-empty after trimming; for
	 * example, an email of "  " trims to "" and fails.
	 */
	private boolean executeStep1() {
		String email = PreferencesManager.getInstance(activity).getEmail().trim();
		String pseudo = PreferencesManager.getInstance(activity).getUsername().trim();

		return (email.length() > 0 && pseudo.length() > 0);
	}

	/**
	 * Blocking network call, run only from GoToTask's worker thread; it repeats the step 1 check
	 * and returns false without posting if either value is empty, otherwise the comment client's
	 * result.
	 */
	private boolean executeStep2Sync() {
		String email = PreferencesManager.getInstance(activity).getEmail().trim();
		String pseudo = PreferencesManager.getInstance(activity).getUsername().trim();

		if (email.length() > 0 && pseudo.length() > 0) {

			return CommentsClient.postCommentSync(idCompetition, pseudo, email, activity.getResources().getString(R.string.go_to_competition_comment, pseudo), 0L);
		}

		return false;
	}

	/**
	 * Called from GoToTask's worker thread or from a row click on the UI thread; the spinner is
	 * posted first, and the listener below sets the final icon.
	 */
	private void executeStep3() {
		showProgress(STEP_FOLLOW_US_ON_TWITTER);
		TwitterHelperMethods.followUser(activity, activity, "ExampleMag", new TwitterHelperMethods.FollowUserListener() {

			@Override
			public void followUserSucceed() {
				showCheckIcon(STEP_FOLLOW_US_ON_TWITTER);
				// The flag is set in memory before the save on a new thread, so the UI and later
				// checks see the change even if the save has not finished.
				competition.setFollowUsOnTwitter(true);
				new Thread(new Runnable() {

					@Override
					public void run() {
						DataManager.getInstance(activity).addCompetition(competition);
					}
				}).start();
			}

			@Override
			public void followUserFailed() {
				showCancelIcon(STEP_FOLLOW_US_ON_TWITTER);
				showPopup(PopupDialogFragment.TYPE_ERROR, activity.getString(R.string.error_twitter_follow), null);
			}

			@Override
			public void followUserErrorLogin() {
				showCancelIcon(STEP_FOLLOW_US_ON_TWITTER);
				// A login error offers a popup whose button opens the Twitter account settings for
				// a result.
				showPopup(PopupDialogFragment.TYPE_ERROR, activity.getString(R.string.error_twitter_login), new PopupDialogFragment.PopupListener() {

					@Override
					public void onDismiss() {

						// Nothing
					}

					@Override
					public void onClick() {

						openTwitterAccountSettings();
					}
				});
			}
		});
	}

	/**
	 * Needs the news loaded by a task, because the tweet is built from the article title and URL;
	 * with no news the step is marked failed without a spinner.
	 */
	private void executeStep4() {
		if (news == null) {
			// Error

			showCancelIcon(STEP_SEND_TWEET);
		} else {
			showProgress(STEP_SEND_TWEET);

			String newsTitle = news.getTitle();
			String newsUrl = news.getUrl();

			// Builds a retweet-style text from the fixed handle, the title and the URL; a title
			// "A" and URL "u" give "RT @<handle> A u".
			String competitionTweet = "RT @ExampleMag " + newsTitle + " " + newsUrl;
			TwitterHelperMethods.postTweet(activity, activity, competitionTweet, new TwitterHelperMethods.SendTweetListener() {

				@Override
				public void sendTweetSucceed() {
					showCheckIcon(STEP_SEND_TWEET);
					competition.setSendTweet(true);
					new Thread(new Runnable() {

						@Override
						public void run() {
							DataManager.getInstance(activity).addCompetition(competition);
						}
					}).start();
				}

				@Override
				public void sendTweetErrorLogin() {
					showCancelIcon(STEP_SEND_TWEET);
					showPopup(PopupDialogFragment.TYPE_ERROR, activity.getString(R.string.error_twitter_login), new PopupDialogFragment.PopupListener() {

						@Override
						public void onDismiss() {

							// Nothing
						}

						@Override
						public void onClick() {

							openTwitterAccountSettings();
						}
					});
				}

				// Generic send failure: shows the error popup and marks the step failed, leaving
				// the flag unset so the step can be retried from its row.
				@Override
				public void sendTweetError() {
					showPopup(PopupDialogFragment.TYPE_ERROR, activity.getString(R.string.error_competition_twitter), null);
					showCancelIcon(STEP_SEND_TWEET);
				}
			});
		}
	}

	/**
	 * Public entry point for rerunning the Twitter steps; it assumes competition is non-null, runs
	 * only the step picked by a row click when one flag is set, and otherwise runs both unfinished
	 * steps.
	 */
	public void lauchTwitterSteps() {
		if (executeOnlyStep3) {
			if (!competition.isFollowUsOnTwitter()) executeStep3();
		} else if (executeOnlyStep4) {
			if (!competition.isSendTweet()) executeStep4();
		} else {

			if (!competition.isFollowUsOnTwitter()) executeStep3();
			if (!competition.isSendTweet()) executeStep4();
		}
	}

	/**
	 * Runs on the UI thread because it starts the Facebook share; with no news, both the
	 * permission step and the publish step are marked failed at once.
	 */
	private void executeStep6() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (news == null) {
					// Error

					showCancelIcon(STEP_CHECK_FACEBOOK_PERMISSION);
					showCancelIcon(STEP_PUBLISH_ON_FACEBOOK);
				} else {
					showProgress(STEP_CHECK_FACEBOOK_PERMISSION);
					showProgress(STEP_PUBLISH_ON_FACEBOOK);

					// The share result comes back asynchronously through the publish callbacks
					// below, which set the final icons for steps 5 and 6.
					FacebookManager.getInstance(activity).shareLink(news.getUrl());
				}
			}
		});
	}

	/**
	 * Shows spinners for the permission step and the like step, then asks FacebookManager to like
	 * the page; its result arrives through the like callbacks.
	 */
	private void executeStep7() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				showProgress(STEP_CHECK_FACEBOOK_PERMISSION);
				showProgress(STEP_LIKE_OUR_PAGE);

				FacebookManager.getInstance(activity).likeUserPage("YOUR_FACEBOOK_PAGE_ID");
			}
		});
	}

	/** FACEBOOK LISTENERS **/

	@Override
	public void publishSucceed() {
		// Publish success marks permissions and publishing as done and saves them, then, during a
		// full run, goes on to the like step.
		showCheckIcon(STEP_CHECK_FACEBOOK_PERMISSION);
		showCheckIcon(STEP_PUBLISH_ON_FACEBOOK);
		competition.setCheckFacebookPermissions(true);
		competition.setPublishOnFacebook(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				DataManager.getInstance(activity).addCompetition(competition);
			}
		}).start();

		// Step 7
		if (!executeOnlyStep6) {

			executeStep7();
		}
	}

	@Override
	public void publishFailed() {
		// A failed publish still counts as a permission check and is saved, and in a full run the
		// chain still goes on to the like step after the error popup.
		showCheckIcon(STEP_CHECK_FACEBOOK_PERMISSION);
		showCancelIcon(STEP_PUBLISH_ON_FACEBOOK);
		competition.setCheckFacebookPermissions(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				DataManager.getInstance(activity).addCompetition(competition);
			}
		}).start();
		showPopup(PopupDialogFragment.TYPE_ERROR, activity.getResources().getString(R.string.error_competition_facebook), null);

		// Step 7
		if (!executeOnlyStep6) {

			executeStep7();
		}
	}

	@Override
	public void publishErrorLogin() {
		// Login error: unlike the other publish results, nothing is saved and the like step is not
		// started; a like step still undone is marked failed because the chain stops here.
		showCheckIcon(STEP_CHECK_FACEBOOK_PERMISSION);
		showCancelIcon(STEP_PUBLISH_ON_FACEBOOK);

		if (!competition.isLikeOurPage()) {
			showCancelIcon(STEP_LIKE_OUR_PAGE);
		}

		showPopup(PopupDialogFragment.TYPE_ERROR, activity.getResources().getString(R.string.error_competition_facebook), null);
	}

	@Override
	public void publishCancelLogin() {
		// The user backed out of login, so the permission step is marked failed too; in a full run
		// the chain ends here with the success popup.
		showCancelIcon(STEP_CHECK_FACEBOOK_PERMISSION);
		showCancelIcon(STEP_PUBLISH_ON_FACEBOOK);

		if (!competition.isLikeOurPage()) {
			showCancelIcon(STEP_LIKE_OUR_PAGE);
		}

		if (!executeOnlyStep6) {
			showPopup(PopupDialogFragment.TYPE_SUCCESS, activity.getResources().getString(R.string.success_competition_go_to), null);
		}
	}

	@Override
	public void publishCanceled() {
		// The user cancelled the share dialog: permissions are saved as checked, publishing stays
		// undone, and a full run still goes on to the like step.
		showCheckIcon(STEP_CHECK_FACEBOOK_PERMISSION);
		showCancelIcon(STEP_PUBLISH_ON_FACEBOOK);
		competition.setCheckFacebookPermissions(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				DataManager.getInstance(activity).addCompetition(competition);
			}
		}).start();

		// Step 7
		if (!executeOnlyStep6) {

			executeStep7();
		}
	}

	@Override
	public void likeSucceed() {
		// Last link of the full chain: both flags are saved and, unless only step 7 was retried,
		// the success popup ends the run.
		showCheckIcon(STEP_CHECK_FACEBOOK_PERMISSION);
		showCheckIcon(STEP_LIKE_OUR_PAGE);
		competition.setCheckFacebookPermissions(true);
		competition.setLikeOurPage(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				DataManager.getInstance(activity).addCompetition(competition);
			}
		}).start();

		// A retry of step 7 alone ends silently with just the icon change.
		if (!executeOnlyStep7) {

			showPopup(PopupDialogFragment.TYPE_SUCCESS, activity.getResources().getString(R.string.success_competition_go_to), null);
		}
	}

	@Override
	public void likeFailed() {
		// A failed like still counts as a permission check and is saved, and the error popup is
		// shown whether or not this was a single-step retry.
		showCheckIcon(STEP_CHECK_FACEBOOK_PERMISSION);
		showCancelIcon(STEP_LIKE_OUR_PAGE);
		competition.setCheckFacebookPermissions(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				DataManager.getInstance(activity).addCompetition(competition);
			}
		}).start();

		showPopup(PopupDialogFragment.TYPE_ERROR, activity.getResources().getString(R.string.error_competition_facebook), null);
	}

	@Override
	public void likeErrorLogin() {
		// Login error on like: icons are updated and the error shown, but nothing is saved.
		showCheckIcon(STEP_CHECK_FACEBOOK_PERMISSION);
		showCancelIcon(STEP_LIKE_OUR_PAGE);

		showPopup(PopupDialogFragment.TYPE_ERROR, activity.getResources().getString(R.string.error_competition_facebook), null);
	}

	@Override
	public void likeCancelLogin() {
		// The user backed out of login: both rows are marked failed and, in a full run, the
		// success popup still closes the flow.
		showCancelIcon(STEP_CHECK_FACEBOOK_PERMISSION);
		showCancelIcon(STEP_LIKE_OUR_PAGE);

		if (!executeOnlyStep7) {

			showPopup(PopupDialogFragment.TYPE_SUCCESS, activity.getResources().getString(R.string.success_competition_go_to), null);
		}
	}

	@Override
	public void likeCanceled() {
		// The user cancelled the like: permissions are saved as checked, the like stays undone,
		// and a full run ends with the success popup.
		showCheckIcon(STEP_CHECK_FACEBOOK_PERMISSION);
		showCancelIcon(STEP_LIKE_OUR_PAGE);
		competition.setCheckFacebookPermissions(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				DataManager.getInstance(activity).addCompetition(competition);
			}
		}).start();

		if (!executeOnlyStep7) {

			showPopup(PopupDialogFragment.TYPE_SUCCESS, activity.getResources().getString(R.string.success_competition_go_to), null);
		}
	}

	/**
	 * Must be set before the view is created, because InitStepsTask reads this id on its worker
	 * thread to load the record and news.
	 */
	public void setIdCompetition(long idCompetition) {
		this.idCompetition = idCompetition;
	}

	/**
	 * Loads stored state off the UI thread, then paints icons and enables clicks; onPreExecute
	 * shows all spinners so rows look busy during the load.
	 */
	private class InitStepsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			try {
				showAllProgressIcons();
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Both lookups use the same id, so news is matched to the competition by that id.
			competition = DataManager.getInstance(activity).getCompetition(idCompetition);
			news = DataManager.getInstance(activity).getNews(idCompetition);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// Each stored flag maps to one row: true shows a check, false shows a cancel icon;
				// with no stored record every row is left blank.
				if (competition != null) {

					if (competition.isCheckAccount()) {
						showCheckIcon(STEP_CHECK_ACCOUNT);
					} else {

						showCancelIcon(STEP_CHECK_ACCOUNT);
					}

					if (competition.isSendComment()) {
						showCheckIcon(STEP_SEND_COMMENT);
					} else {

						showCancelIcon(STEP_SEND_COMMENT);
					}

					if (competition.isFollowUsOnTwitter()) {
						showCheckIcon(STEP_FOLLOW_US_ON_TWITTER);
					} else {

						showCancelIcon(STEP_FOLLOW_US_ON_TWITTER);
					}

					if (competition.isSendTweet()) {
						showCheckIcon(STEP_SEND_TWEET);
					} else {

						showCancelIcon(STEP_SEND_TWEET);
					}

					if (competition.isCheckFacebookPermissions()) {
						showCheckIcon(STEP_CHECK_FACEBOOK_PERMISSION);
					} else {

						showCancelIcon(STEP_CHECK_FACEBOOK_PERMISSION);
					}

					if (competition.isPublishOnFacebook()) {
						showCheckIcon(STEP_PUBLISH_ON_FACEBOOK);
					} else {

						showCancelIcon(STEP_PUBLISH_ON_FACEBOOK);
					}

					if (competition.isLikeOurPage()) {
						showCheckIcon(STEP_LIKE_OUR_PAGE);
					} else {

						showCancelIcon(STEP_LIKE_OUR_PAGE);
					}
				} else {

					showNoneIcons();
				}

				// Steps
				step1Layout.setOnClickListener(CompetitionFragment.this);
				// Listeners are attached only here, after the icons are set, so clicks made during
				// loading never see a null competition from this task.
				step2Layout.setOnClickListener(CompetitionFragment.this);
				step3Layout.setOnClickListener(CompetitionFragment.this);
				step4Layout.setOnClickListener(CompetitionFragment.this);
				step5Layout.setOnClickListener(CompetitionFragment.this);
				step6Layout.setOnClickListener(CompetitionFragment.this);
				step7Layout.setOnClickListener(CompetitionFragment.this);

				// Go to
				goToButton.setOnClickListener(CompetitionFragment.this);
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
			}
		}
	}

	/**
	 * Handles the go-to button entirely in doInBackground; the icon and popup helpers post to the
	 * UI thread themselves, which is why both onPreExecute and onPostExecute are empty.
	 */
	private class GoToTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Retrieve the competition in DataManager
			competition = DataManager.getInstance(activity).getCompetition(idCompetition);
			// A reload replaces any in-memory changes with the saved record; if none exists, a
			// fresh record with every flag false is created and saved at the end.
			if (competition == null) {

				competition = new Competition(idCompetition, false, false, false, false, false, false, false);
			}

			// Steps 1 and 2 run only for an entry whose comment was never sent; otherwise the user
			// is told the entry already exists, with a message that depends on whether steps
			// remain.
			if (!competition.isSendComment()) {
				// User did not validate the comment

				showAllProgressIcons();

				// Step 1: check email and pseudo
				boolean stepValidate = executeStep1();

				// Steps run in order: the comment post runs only when the account check passes,
				// and the social steps start only after the comment is posted.
				if (stepValidate) {

					// Mark the step 1 as validate
					showCheckIcon(STEP_CHECK_ACCOUNT);

					// Step 2: send the comment
					stepValidate = executeStep2Sync();

					if (stepValidate) {

						// Mark the step 2 as validate
						showCheckIcon(STEP_SEND_COMMENT);
						// Steps 1 and 2 are recorded and saved right away, so a later failure in
						// the social steps cannot undo them.
						competition.setCheckAccount(true);
						competition.setSendComment(true);
						DataManager.getInstance(activity).addCompetition(competition);

						// Step 3
						if (competition.isFollowUsOnTwitter()) {

							showCheckIcon(STEP_FOLLOW_US_ON_TWITTER);
						} else {

							// Twitter steps start here without waiting; their listeners update
							// icons and save the record whenever they finish.
							executeStep3();
						}

						// Step 4
						if (competition.isSendTweet()) {

							showCheckIcon(STEP_SEND_TWEET);
						} else {

							// Example: with follow done and tweet undone, step 3 shows a check and
							// only the tweet is sent.
							executeStep4();
						}

						// Step 5-7
						if (competition.isPublishOnFacebook() && competition.isLikeOurPage()) {
							// Publish OK, Like OK

							showCheckIcon(STEP_CHECK_FACEBOOK_PERMISSION);
							showCheckIcon(STEP_PUBLISH_ON_FACEBOOK);
							showCheckIcon(STEP_LIKE_OUR_PAGE);
						} else {

							// Step 6
							if (competition.isPublishOnFacebook()) {
								// Publish OK

								showCheckIcon(STEP_PUBLISH_ON_FACEBOOK);
							} else {
								// Publish KO

								executeStep6();
							}

							// Step 7
							if (competition.isLikeOurPage()) {
								// Like OK

								showCheckIcon(STEP_LIKE_OUR_PAGE);
							} else {
								// Like KO

								if (competition.isPublishOnFacebook()) {
									// Publish OK

									executeStep7();
								}
							}
						}

						// Save the datas
						DataManager.getInstance(activity).addCompetition(competition);
					} else {

						// Mark all the steps as unvalidate
						showAllCancelIcons();

						// A failed comment post cancels all seven rows and saves nothing new for
						// steps 1 and 2, so the whole entry can be retried.
						showPopup(PopupDialogFragment.TYPE_ERROR, activity.getString(R.string.error_competition_go_to), null);
					}
				} else {

					// Missing email or username: the popup's button opens account settings, and
					// every row is marked failed.
					showPopup(PopupDialogFragment.TYPE_ERROR, activity.getString(R.string.error_competition_no_email_or_pseudo), new PopupDialogFragment.PopupListener() {

						@Override
						public void onDismiss() {

							// Nothing
						}

						@Override
						public void onClick() {

							 openAccountSettings();
						}
					});
					showAllCancelIcons();
				}
			} else {
				// Always validate step 1 and 2 (no need to change the UI)

				// Check the other steps
				if (competition.isFollowUsOnTwitter() && competition.isSendTweet() && competition.isPublishOnFacebook() && competition.isLikeOurPage()) {
					// User validate everything

					// Warn the user

					showPopup(PopupDialogFragment.TYPE_ERROR, activity.getString(R.string.error_competition_already_go_to), null);
				} else {
					// User miss some steps

					// Warn the user

					showPopup(PopupDialogFragment.TYPE_ERROR, activity.getString(R.string.error_competition_already_go_to_step_missing), null);
				}
			}

			// Save the datas
			DataManager.getInstance(activity).addCompetition(competition);

			// The record has been saved before returning in every branch, including the
			// already-entered branch where it did not change.
			return null;
		}

		/**
		 * Empty because every UI update from this task has already been posted to the UI thread
		 * during doInBackground.
		 */
		@Override
		protected void onPostExecute(Void result) {

		}
	}
}
