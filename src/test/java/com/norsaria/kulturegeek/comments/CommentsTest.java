/*
 * Robolectric tests of the comments screen against the stub server. They cover opening it by a
 * swipe on the news list, loading, posting a comment and a reply, the checks on text and account
 * made before anything is posted, the error popups when the host is down, and recreation of the
 * screen. Account details are written to PreferencesManager before each send. Popups are read as
 * the fragment tagged PopupDialogFragment.TAG once the main looper is idle, and the stub server's
 * request log shows whether a comment post was made.
 */
package com.norsaria.kulturegeek.comments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaria.kulturegeek.MainActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.Wait;
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.kulturegeek.model.Comment;
import com.norsaria.kulturegeek.model.cell.newslist.NewsListCellNews;
import com.norsaria.kulturegeek.news.list.NewsListScreen;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	/**
	 * The line the stub server records for a comment post; its absence proves a refused send never
	 * reached the network.
	 */
	private static final String POST_COMMENT = "POST news-blog.example /wp-comments-post-ios.php";

	/** A far right swipe opens the article's comments; a comment and a reply are posted and listed; the row counts them. */
	@Test
	public void readPostAndReplyFromTheNewsList() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ListView news = NewsListScreen.list(main.get(), R.id.news_list);
		// The row is found by post id because the list can hold other cell types and its order is
		// not fixed.
		int position = positionOf(news, 52013);
		assertTrue(countText(news, position).contains("3 COMMENTS"));
		NewsListScreen.swipe(news, position, 0.55f);
		// The swipe only queues the intent; the test reads it back and starts the comments screen
		// itself below.
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(52013, intent.getLongExtra(CommentsActivity.KEY_POST_ID, 0));
		// Pausing and stopping the list lets the later restart and resume refresh its comment
		// count.
		main.pause().stop();

		account("reader@mail.example", "reader");
		CommentsActivity screen = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
		ListView list = screen.findViewById(android.R.id.list);
		// The served post has 3 comments; the count becomes 4 after the post and 5 after the
		// reply.
		Wait.until(() -> list.getCount() == 3);
		assertEquals("techdad", ((TextView) list.getChildAt(0).findViewById(R.id.comments_cell_comment_orange_username)).getText().toString());
		send(screen, "Does it come in blue?");
		Wait.until(() -> list.getCount() == 4);
		// Clicking techdad's comment makes it the reply target and shows the reply-to bar, which
		// is hidden again once the reply is sent.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.comments_reply_to).getVisibility());
		send(screen, "Four years then, good.");
		Wait.until(() -> list.getCount() == 5);
		Comment comment = (Comment) list.getItemAtPosition(3);
		Comment reply = (Comment) list.getItemAtPosition(4);
		// Author, content and reply target are joined into one string. The plain comment has an
		// empty target, and the reply names techdad.
		assertEquals("reader: Does it come in blue? / ", comment.getAuthor() + ": " + comment.getContent() + " / " + comment.getReplyingToAuthor());
		assertEquals("reader: Four years then, good. / techdad", reply.getAuthor() + ": " + reply.getContent() + " / " + reply.getReplyingToAuthor());
		assertEquals(View.GONE, screen.findViewById(R.id.comments_reply_to).getVisibility());

		main.restart().resume();
		// The row's count text changes to 5 only after the list resumes and reloads, so the test
		// waits for it.
		Wait.until(() -> countText(news, position).contains("5 COMMENTS"));
	}

	/** An empty comment or an invalid email posts nothing; without email or username the popup leads to the account settings. */
	@Test
	public void sendRefusesAnEmptyCommentAndAMissingAccount() {
		CommentsActivity screen = open(52013);
		account("reader@mail.example", "reader");
		// Text of only spaces counts as empty. An error popup appears and no progress spinner
		// starts.
		send(screen, "   ");
		assertEquals(screen.getString(R.string.error_post_comment_type_comment), popup(screen).getMessage());
		assertFalse(screen.toolbarProgressIsVisible());

		// An email without an @ is refused as invalid before posting.
		account("reader at mail", "reader");
		send(screen, "Nice phone");
		assertEquals(screen.getString(R.string.error_post_comment_invalid_email), popup(screen).getMessage());

		// An empty email gives the popup whose click opens the settings screen on its settings
		// page.
		account("", "reader");
		send(screen, "Nice phone");
		PopupDialogFragment popup = popup(screen);
		assertEquals(screen.getString(R.string.error_post_comment_requiere_email_password), popup.getMessage());
		assertFalse(screen.toolbarProgressIsVisible());
		popup.getView().findViewById(R.id.popup_content).performClick();
		Intent settings = shadowOf(screen).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("screen_settings_settings", settings.getStringExtra("screen_to_display"));
		// None of the three refused sends produced a comment post request.
		assertFalse(StubServer.start().requests().contains(POST_COMMENT));
	}

	/** The comments host down: the load and the post end in their error popups and the spinner stops. */
	@Test
	public void serverErrorsShowTheirPopups() {
		// The host is marked down before the screen opens, so the very first load fails.
		StubServer.start().setDown("news-blog.example", true);
		CommentsActivity screen = open(52013);
		assertEquals(screen.getString(R.string.error_get_comments), popup(screen).getMessage());
		account("reader@mail.example", "reader");
		send(screen, "Hello");
		Wait.until(() -> !screen.toolbarProgressIsVisible());
		assertEquals(screen.getString(R.string.error_post_comment), popup(screen).getMessage());
		// A failed post leaves the typed text in place.
		assertEquals("Hello", ((EditText) screen.findViewById(R.id.comments_edit)).getText().toString());
	}

	/** A recreated screen (rotation) shows one comment list, the post's. */
	@Test
	public void recreatedScreenShowsOneCommentList() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra(CommentsActivity.KEY_POST_ID, 52013L);
		// recreate() destroys and rebuilds the activity as a rotation would. The container must
		// then hold one list, not the first instance's plus the new one.
		CommentsActivity screen = Robolectric.buildActivity(CommentsActivity.class, intent).setup().recreate().get();
		ListView list = screen.findViewById(android.R.id.list);
		Wait.until(() -> list.getCount() == 3);
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.comments_container)).getChildCount());
	}

	/**
	 * Waits for the toolbar spinner to stop, which is when the first load has ended in success or
	 * in an error popup.
	 */
	private static CommentsActivity open(long idPost) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra(CommentsActivity.KEY_POST_ID, idPost);
		CommentsActivity screen = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
		Wait.until(() -> !screen.toolbarProgressIsVisible());
		return screen;
	}

	private static void account(String email, String username) {
		PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setEmail(email);
		PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setUsername(username);
	}

	private static void send(CommentsActivity screen, String text) {
		((EditText) screen.findViewById(R.id.comments_edit)).setText(text);
		screen.findViewById(R.id.comments_send).performClick();
	}

	private static PopupDialogFragment popup(CommentsActivity screen) {
		// Idling the main looper first runs any pending fragment transaction; the lookup returns
		// null when no popup is shown.
		shadowOf(Looper.getMainLooper()).idle();
		return (PopupDialogFragment) screen.getFragmentManager().findFragmentByTag(PopupDialogFragment.TAG);
	}

	private static String countText(ListView list, int position) {
		// getChildAt takes an index among the visible children, so the adapter position is offset
		// by the first visible one; a row scrolled off screen gives null.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return ((TextView) row.findViewById(R.id.news_list_cell_author_date_comment)).getText().toString();
	}

	private static int positionOf(ListView list, long idNews) {
		for (int i = 0; i < list.getCount(); i++) {
			Object cell = list.getItemAtPosition(i);
			if (cell instanceof NewsListCellNews && ((NewsListCellNews) cell).getNews().getId() == idNews) {
				return i;
			}
		}
		// Fails the test when no news row has the given id.
		throw new AssertionError("no row for " + idNews);
	}
}
