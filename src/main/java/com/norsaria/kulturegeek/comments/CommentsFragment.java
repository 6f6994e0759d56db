/*
 * Shows the comments of one post in a list and lets the user post a comment or a reply. Each
 * resume applies the night or day colours and starts an asynchronous load through CommentsClient.
 * Its listener refills listComments, which also backs CommentAdapter, then updates the adapter and
 * hides the host's toolbar spinner. Tapping a row toggles commentParent, which postComment sends
 * with the text and with the username and email from PreferencesManager. After a successful post
 * the input is cleared and the list reloads. Until setIdPost is called, loads and posts use
 * NO_POST.
 */
package com.norsaria.kulturegeek.comments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.client.CommentsClient;
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.kulturegeek.model.Comment;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.settings.SettingsActivity;
import com.norsaria.kulturegeek.utils.Utils;
import com.norsaria.utils.DateUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class CommentsFragment extends ListFragment implements View.OnClickListener {

	public static final String TAG = "CommentsFragment";

	/**
	 * Zero serves both as "no post" for idPost and as "not replying" for commentParent.
	 */
	public static final long NO_POST = 0;

	private long idPost = NO_POST;

	private TextView replyTo;
	private EditText editText;
	private Button sendBtn;

	/**
	 * Id of the comment being replied to, or NO_POST for a top-level comment. Row taps set and
	 * clear it, and a successful post resets it.
	 */
	private long commentParent = NO_POST;

	/**
	 * Passed to the adapter as its backing list, so the callbacks clear and refill this same
	 * instance. Assigning a new list here would leave the adapter showing the old one.
	 */
	private List<Comment> listComments = new LinkedList<Comment>();
	private CommentAdapter adapter;

	/**
	 * Set in onAttach, which runs before onCreateView, so the view setup can use it for resources
	 * and assets.
	 */
	private Activity activity;

	private Typeface fontLight;
	private Typeface font;

	/**
	 * Kept so that getComments can skip a load while one is running and onPause can cancel it.
	 */
	private AsyncTask<Void, Void, Void> refreshTask;
	private AsyncTask<Void, Void, Void> postTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.comments_fragment, container,
				false);

		replyTo = (TextView) view.findViewById(R.id.comments_reply_to);
		editText = (EditText) view.findViewById(R.id.comments_edit);
		sendBtn = (Button) view.findViewById(R.id.comments_send);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Because the text is trimmed, whitespace-only input such as "   " leaves the
				// button disabled. Every edit re-evaluates this, so clearing the text after a post
				// disables the button again.
				if (editText.getText().toString().trim().length() > 0) {
					sendBtn.setTextColor(activity.getResources().getColor(
							R.color.comments_send_btn_enabled));
					sendBtn.setEnabled(true);
				} else {
					sendBtn.setTextColor(activity.getResources().getColor(
							R.color.comments_send_btn_disabled));
					sendBtn.setEnabled(false);
				}
			}
		});

		fontLight = Typeface.createFromAsset(activity.getApplicationContext()
				.getAssets(), "helvetica_neue_light.ttf");
		font = Typeface.createFromAsset(activity.getApplicationContext()
				.getAssets(), "helvetica_neue.ttf");

		replyTo.setTypeface(fontLight, Typeface.NORMAL);
		editText.setTypeface(font, Typeface.NORMAL);
		sendBtn.setTypeface(font, Typeface.NORMAL);

		sendBtn.setOnClickListener(this);

		// Without this call, this fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// invoked.
		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Runs after the activity has inflated its menu, so the refresh item exists by now. If a
		// load started before the menu was built, the item is hidden here to match the spinner
		// that is already showing.
		if (activity instanceof CommentsActivity) {
			if (((CommentsActivity) activity).toolbarProgressIsVisible()) {
				((CommentsActivity) activity).hideToobarActionSettings();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			refresh();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because the load runs on every resume, coming back to this screen always reloads the
		// comments.
		init();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancel tasks:
		if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
			refreshTask.cancel(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == sendBtn) {
			postComment();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Comment comment = listComments.get(position);

		// Tapping the comment that is already chosen clears the reply target, and tapping a
		// different one switches to it. For example, tapping comment 42 twice sets commentParent
		// to 42 and then back to NO_POST.
		if (commentParent == comment.getId()) {
			commentParent = NO_POST;
			replyTo.setText("");
			replyTo.setVisibility(View.GONE);
		} else {
			commentParent = comment.getId();
			replyTo.setText(activity.getResources().getString(
					R.string.comments_reply_to, comment.getAuthor()));
			replyTo.setVisibility(View.VISIBLE);
		}
	}

	private void init() {
		initNightModeOrDayMode();
		getComments();
	}

	private void refresh() {
		getComments();
	}

	private void getComments() {
		// A refresh tap while a load is still running does nothing, so this method keeps at most
		// one load going at a time.
		if (refreshTask == null || refreshTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (activity instanceof CommentsActivity) {
				((CommentsActivity) activity).showToolbarProgress();
			}
			refreshTask = CommentsClient.getComments(idPost,
					new CommentsClient.GetCommentsListener() {

						@Override
						public void getCommentsSuccess(List<Comment> comments) {
							listComments.clear();
							listComments.addAll(comments);

							// getListView throws IllegalStateException once the fragment's view is
							// gone, for example when the response arrives after the user has left.
							// The catch then drops the list update, although the spinner was
							// already hidden.
							try {
								// An empty result still counts as success: the list is cleared and
								// a warning popup is shown.
								if (listComments.size() == 0) {
									Utils.showPopup(activity
											.getFragmentManager(),
											PopupDialogFragment.TYPE_WARNING,
											activity.getString(R.string.error_no_comment),
											null);
								}
								if (activity instanceof CommentsActivity) {
									((CommentsActivity) activity)
											.hideToolbarProgress();
								}
								// The adapter is built on the first response and reused
								// afterwards. Because it wraps listComments, later responses only
								// need notifyDataSetChanged.
								if (adapter == null) {
									adapter = new CommentAdapter();
									getListView().setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void getCommentsFailed() {
							// On failure the previous comments are cleared too, so the list behind
							// the error popup is empty.
							listComments.clear();
							try {
								Utils.showPopup(
										activity.getFragmentManager(),
										PopupDialogFragment.TYPE_ERROR,
										activity.getString(R.string.error_get_comments),
										null);
								if (activity instanceof CommentsActivity) {
									((CommentsActivity) activity)
											.hideToolbarProgress();
								}
								if (adapter == null) {
									adapter = new CommentAdapter();
									getListView().setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	private void postComment() {
		editText.clearFocus();
		// A tap while a post is still in flight is ignored.
		if (postTask == null || postTask.getStatus() != AsyncTask.Status.RUNNING) {
			String email = PreferencesManager.getInstance(activity).getEmail()
					.trim();
			String username = PreferencesManager.getInstance(activity)
					.getUsername().trim();
			String comment = editText.getText().toString().trim();

			// The checks run in this order: empty comment, then missing email or username, then
			// email format. Only the first check that fails shows a popup, and nothing is sent.
			if (comment.length() == 0) {
				Utils.showPopup(
						activity.getFragmentManager(),
						PopupDialogFragment.TYPE_WARNING,
						activity.getResources().getString(
								R.string.error_post_comment_type_comment), null);
				return;
			}

			if (email.length() == 0 || username.length() == 0) {
				Utils.showPopup(
						activity.getFragmentManager(),
						PopupDialogFragment.TYPE_WARNING,
						activity.getResources()
								.getString(
										R.string.error_post_comment_requiere_email_password),
						new PopupDialogFragment.PopupListener() {

							@Override
							public void onDismiss() {
							}

							@Override
							public void onClick() {
								// Tapping the popup goes through openAccountSettings to the
								// settings screen.
								openAccountSettings();
							}
						});
			} else {
				Pattern pattern = Patterns.EMAIL_ADDRESS;
				// matches() requires the whole trimmed email to fit Android's address pattern, not
				// just part of it.
				if (!pattern.matcher(email).matches()) {
					Utils.showPopup(
							activity.getFragmentManager(),
							PopupDialogFragment.TYPE_WARNING,
							activity.getResources().getString(
									R.string.error_post_comment_invalid_email),
							null);
				} else {
					// Post comment

					if (activity instanceof CommentsActivity) {
						((CommentsActivity) activity).showToolbarProgress();
					}
					// commentParent goes with the post, so the comment is sent as a reply when a
					// row was chosen and as a top-level comment when it is NO_POST.
					postTask = CommentsClient.postComment(idPost, username,
							email, comment, commentParent,
							new CommentsClient.PostCommentsListener() {

								@Override
								public void postCommentSuccess() {
									// The spinner is not hidden in this callback: refresh() starts
									// a new load whose callbacks hide it. If a load is already
									// running, refresh does nothing and the running load's
									// callback hides it instead.
									Utils.showPopup(
											activity.getFragmentManager(),
											PopupDialogFragment.TYPE_SUCCESS,
											activity.getString(R.string.success_post_comment),
											null);
									try {
										editText.setText("");
										commentParent = NO_POST;
										replyTo.setText("");
										replyTo.setVisibility(View.GONE);
										refresh();
									} catch (IllegalStateException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void postCommentFailed() {
									Utils.showPopup(
											activity.getFragmentManager(),
											PopupDialogFragment.TYPE_ERROR,
											activity.getString(R.string.error_post_comment),
											null);
									try {
										if (activity instanceof CommentsActivity) {
											((CommentsActivity) activity)
													.hideToolbarProgress();
										}
									} catch (IllegalStateException e) {
										e.printStackTrace();
									}
								}
							});
				}
			}
		}
	}

	private void openAccountSettings() {
		Intent intent = new Intent(activity, SettingsActivity.class);
		intent.putExtra("screen_to_display", "screen_settings_settings");
		activity.startActivity(intent);
	}

	class CommentAdapter extends ArrayAdapter<Comment> {
		CommentAdapter() {
			// Passing listComments makes the adapter read that list directly, which is why the
			// callbacks mutate it in place.
			super(getActivity(), R.layout.comments_cell_comment, listComments);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentWrapper wrapper = null;
			View row = convertView;
			// Rows are recycled. A new row gets a CommentWrapper stored in its tag, and a recycled
			// row reuses that wrapper, so findViewById runs only once per row view.
			if (row == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				row = inflater.inflate(R.layout.comments_cell_comment, parent,
						false);
				wrapper = new CommentWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (CommentWrapper) row.getTag();
			}
			wrapper.populateFrom(getItem(position), position);
			return row;
		}
	}

	/**
	 * Holds the views of both the orange and the grey variants of a row; populateFrom shows one
	 * variant and hides the other.
	 */
	class CommentWrapper {

		private LinearLayout orangeContainer;
		private LinearLayout orangeContent;
		private TextView usernameOrangeTextView;
		private TextView responseToOrangeTextView;
		private TextView messageOrangeTextView;
		private TextView dateOrangeTextView;
		private LinearLayout greyContainer;
		private LinearLayout greyContent;
		private TextView usernameGreyTextView;
		private TextView responseToGreyTextView;
		private TextView messageGreyTextView;
		private TextView dateGreyTextView;

		CommentWrapper(View row) {
			orangeContainer = (LinearLayout) row
					.findViewById(R.id.comments_cell_comment_orange);
			orangeContent = (LinearLayout) row
					.findViewById(R.id.comments_cell_comment_orange_container);
			usernameOrangeTextView = (TextView) row
					.findViewById(R.id.comments_cell_comment_orange_username);
			responseToOrangeTextView = (TextView) row
					.findViewById(R.id.comments_cell_comment_orange_response_to);
			messageOrangeTextView = (TextView) row
					.findViewById(R.id.comments_cell_comment_orange_message);
			dateOrangeTextView = (TextView) row
					.findViewById(R.id.comments_cell_comment_orange_date);

			greyContainer = (LinearLayout) row
					.findViewById(R.id.comments_cell_comment_grey);
			greyContent = (LinearLayout) row
					.findViewById(R.id.comments_cell_comment_grey_container);
			usernameGreyTextView = (TextView) row
					.findViewById(R.id.comments_cell_comment_grey_username);
			responseToGreyTextView = (TextView) row
					.findViewById(R.id.comments_cell_comment_grey_response_to);
			messageGreyTextView = (TextView) row
					.findViewById(R.id.comments_cell_comment_grey_message);
			dateGreyTextView = (TextView) row
					.findViewById(R.id.comments_cell_comment_grey_date);
		}

		@SuppressWarnings("deprecation")
		void populateFrom(Comment comment, int position) {
			// Without a date, the date field gets empty text. Otherwise the parts are joined by
			// spaces: the lower-case short weekday, the two-digit day, the lower-case month name,
			// the four-digit year, "à", and the 24-hour time.
			String sDate = "";
			if (comment.getDate() != null) {
				sDate = DateUtils.getShortDayOfWeek(activity, comment.getDate())
						.toLowerCase(Locale.getDefault())
						+ " "
						+ DateUtils.convertDateToString(comment.getDate(), "dd")
						+ " "
						+ DateUtils
								.getMonth(activity, comment.getDate())
								.toLowerCase(Locale.getDefault())
						+ " "
						+ DateUtils.convertDateToString(comment.getDate(),
								"yyyy")
						+ " à "
						+ DateUtils.convertDateToString(comment.getDate(),
								"HH:mm");
			}

			// The preference is read for every row, so notifyDataSetChanged after a mode switch
			// redraws existing rows with the new backgrounds.
			boolean night = PreferencesManager.getInstance(activity)
					.isNightMode();
			if (night) {
				orangeContent
						.setBackgroundResource(R.drawable.comment_border_round_rect_orange);
				greyContent
						.setBackgroundResource(R.drawable.comment_border_round_rect_grey);
			} else {
				orangeContent
						.setBackgroundResource(R.drawable.comment_round_rect_orange);
				greyContent
						.setBackgroundResource(R.drawable.comment_round_rect_grey);
			}

			// Even positions use the orange layout and odd ones the grey layout, so rows
			// alternate: 0 orange, 1 grey, 2 orange.
			if (position % 2 == 0) {
				orangeContainer.setVisibility(View.VISIBLE);
				greyContainer.setVisibility(View.GONE);
				usernameOrangeTextView.setText(comment.getAuthor());
				dateOrangeTextView.setText(sDate);
				// getReplyingToAuthor must not return null here. An empty name leaves the
				// "(replying to …)" label as empty text.
				if (comment.getReplyingToAuthor().length() > 0) {
					responseToOrangeTextView.setText("("
							+ activity.getString(R.string.comments_replying_to)
							+ " " + comment.getReplyingToAuthor() + ")");
				} else {
					responseToOrangeTextView.setText("");
				}
				// The content is parsed as HTML, so markup in a comment is shown as styled text
				// and not as raw tags.
				messageOrangeTextView
						.setText(Html.fromHtml(comment.getContent()));
				usernameOrangeTextView.setTypeface(font, Typeface.NORMAL);
				responseToOrangeTextView.setTypeface(fontLight, Typeface.NORMAL);
				messageOrangeTextView.setTypeface(font, Typeface.NORMAL);
				dateOrangeTextView.setTypeface(fontLight, Typeface.NORMAL);
			} else {
				orangeContainer.setVisibility(View.GONE);
				greyContainer.setVisibility(View.VISIBLE);
				usernameGreyTextView.setText(comment.getAuthor());
				dateGreyTextView.setText(sDate);
				if (comment.getReplyingToAuthor().length() > 0) {
					responseToGreyTextView.setText("("
							+ activity.getString(R.string.comments_replying_to)
							+ " " + comment.getReplyingToAuthor() + ")");
				} else {
					responseToGreyTextView.setText("");
				}
				messageGreyTextView.setText(Html.fromHtml(comment.getContent()));
				usernameGreyTextView.setTypeface(font, Typeface.NORMAL);
				responseToGreyTextView.setTypeface(fontLight, Typeface.NORMAL);
				messageGreyTextView.setTypeface(font, Typeface.NORMAL);
				dateGreyTextView.setTypeface(fontLight, Typeface.NORMAL);
			}
		}
	}

	public long getIdPost() {
		return idPost;
	}

	public void setIdPost(long idPost) {
		this.idPost = idPost;
	}

	/**
	 * Called by the host on a mode switch: the rows are redrawn through the adapter and the input
	 * area is recoloured.
	 */
	public void setNightOrDayMode() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		initNightModeOrDayMode();
	}

	/**
	 * Recolours only the input text, the send button and the reply label; row backgrounds are set
	 * in populateFrom.
	 */
	private void initNightModeOrDayMode() {
		boolean night = PreferencesManager.getInstance(activity).isNightMode();
		if (night) {
			editText.setTextColor(activity.getResources().getColor(
					R.color.night_comments_edit_text));
			editText.setHintTextColor(activity.getResources().getColor(
					R.color.night_comments_edit_text_hint));
			sendBtn.setBackgroundColor(activity.getResources().getColor(
					R.color.night_comments_btn_bg));

			replyTo.setTextColor(activity.getResources().getColor(
					R.color.night_comments_reply_to));
		} else {
			editText.setTextColor(activity.getResources().getColor(
					R.color.comments_edit_text));
			editText.setHintTextColor(activity.getResources().getColor(
					R.color.comments_edit_text_hint));
			sendBtn.setBackgroundColor(activity.getResources().getColor(
					R.color.comments_btn_bg));

			replyTo.setTextColor(activity.getResources().getColor(
					R.color.comments_reply_to));
		}
	}
}
