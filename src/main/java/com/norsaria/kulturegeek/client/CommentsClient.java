/*
 * Reads and posts comments for a news item over HTTP through RestClient. getComments runs a
 * GetCommentsTask on AsyncTask's thread pool. That task parses a JSON array of per-comment arrays
 * into Comment objects and reports success or failure to the listener on the UI thread. Posting
 * has a blocking form, postCommentSync, and an asynchronous PostCommentTask. Both build the same
 * key=value parameters and count the call as successful only when the trimmed response parses to
 * CODE_OK.
 */
package com.norsaria.kulturegeek.client;

import android.os.AsyncTask;

import com.norsaria.kulturegeek.model.Comment;
import com.norsaria.utils.DateUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CommentsClient {

    public static final String URL_GET_COMMENTS = "https://news-blog.example/api/get_comments.php";
    public static final String URL_POST_COMMENT = "https://news-blog.example/wp-comments-post-ios.php";

    public static final String KEY_ID_POST = "idPost";

    /**
     * Positions of each field inside one comment's JSON array.
     */
    public static final int ID_AUTHOR = 0;
    public static final int ID_CONTENT = 1;
    public static final int ID_DATE = 2;
    public static final int ID_REPLYING_TO_AUTHOR = 3;
    public static final int ID_COMMENT_ID = 4;

    public static final String KEY_COMMENT_POST_ID = "comment_post_ID";
    public static final String KEY_COMMENT_PARENT = "comment_parent";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_AUTHOR = "author";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_URL = "url";

    /**
     * The response code that marks a posted comment as accepted. Any other number, or a
     * non-numeric reply, counts as failure.
     */
    public static final int CODE_OK = 1;

    public interface GetCommentsListener {

        public void getCommentsSuccess(List<Comment> listComments);

        public void getCommentsFailed();
    }

    public interface PostCommentsListener {

        public void postCommentSuccess();

        public void postCommentFailed();
    }

    private CommentsClient() {

    }

    /**
     * Returns the task already started on AsyncTask's shared thread pool.
     */
    public static AsyncTask<Void, Void, Void> getComments(long idPost,
                                                          GetCommentsListener listener) {
        return new GetCommentsTask(idPost, listener)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Runs on the calling thread and waits until RestClient.stringConnectPost returns.
     */
    public static boolean postCommentSync(long idNews, String author, String email, String comment, long idComment) {
        String[] paramsPost;

        // The parent id is sent only when positive. For example, idNews 42 with idComment 0 yields
        // comment_post_ID=42 plus the author, email and comment pairs, while idComment 7 also adds
        // comment_parent=7.
        if (idComment > 0) {
            paramsPost = new String[]{KEY_COMMENT_POST_ID + "=" + idNews,
                    KEY_AUTHOR + "=" + author,
                    KEY_EMAIL + "=" + email,
                    KEY_COMMENT + "=" + comment,
                    KEY_COMMENT_PARENT + "=" + idComment};
        } else {
            paramsPost = new String[]{KEY_COMMENT_POST_ID + "=" + idNews,
                    KEY_AUTHOR + "=" + author,
                    KEY_EMAIL + "=" + email,
                    KEY_COMMENT + "=" + comment};
        }


        String sResult = RestClient.stringConnectPost(URL_POST_COMMENT, paramsPost);

        boolean failed = true;
        // Trimmed before parsing, so a reply such as " 1\n" still parses to 1.
        sResult = sResult.trim();
        int resultCode;
        // A non-numeric reply throws NumberFormatException, which is ignored and leaves failed
        // true.
        try {
            //Check result code
            resultCode = Integer.parseInt(sResult);
            if (resultCode == CODE_OK) failed = false;
        } catch (NumberFormatException ex) {
        }

        return !failed;
    }

    public static AsyncTask<Void, Void, Void> postComment(long idNews,
                                                          String author, String email, String comment, long idComment,
                                                          PostCommentsListener listener) {

        return new PostCommentTask(idNews, author,
                email, comment, idComment, listener).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);

    }

    private static class GetCommentsTask extends AsyncTask<Void, Void, Void> {

        private long idPost;
        private GetCommentsListener listener;
        private List<Comment> listComments;
        /**
         * Starts false because only a null array from RestClient marks failure. A reply with zero
         * rows still reports success with an empty list, which CommentLoader shows as no comments.
         */
        private boolean failed = false;

        public GetCommentsTask(long idPost, GetCommentsListener listener) {
            this.idPost = idPost;
            this.listener = listener;
            this.listComments = new LinkedList<Comment>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The request URL is the comments endpoint with idPost as its only query parameter.
            JSONArray array = RestClient.connectGet(URL_GET_COMMENTS + "?"
                    + KEY_ID_POST + "=" + idPost);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        // A row with a missing or mistyped field throws JSONException and is
                        // skipped, so the listener can receive fewer comments than there were
                        // rows.
                        JSONArray commentArray = array.getJSONArray(i);
                        String author = commentArray.getString(ID_AUTHOR);
                        String content = commentArray.getString(ID_CONTENT);
                        String sDate = commentArray.getString(ID_DATE);

                        // An unparseable date keeps the comment but leaves its date null.
                        Date date = null;
                        try {
                            date = DateUtils.convertStringToDate(sDate,
                                    "yyyy-MM-dd HH:mm:ss");
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }

                        String replyingToAuthor = commentArray
                                .getString(ID_REPLYING_TO_AUTHOR);
                        long idComment = commentArray.getLong(ID_COMMENT_ID);

                        Comment comment = new Comment(idComment, author, date,
                                content, replyingToAuthor);

                        listComments.add(comment);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                failed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Runs on the UI thread after doInBackground. With a null listener the result is
            // dropped.
            super.onPostExecute(v);
            if (listener != null) {
                if (failed == false) {
                    listener.getCommentsSuccess(listComments);
                } else {
                    listener.getCommentsFailed();
                }
            }
        }
    }

    private static class PostCommentTask extends AsyncTask<Void, Void, Void> {

        private long idPost;
        private String author;
        private String email;
        private String comment;
        private long commentParent;
        private PostCommentsListener listener;
        /**
         * Starts true, so any reply other than CODE_OK, including a non-numeric one, is reported
         * as failure.
         */
        private boolean failed = true;

        public PostCommentTask(long idPost, String author, String email, String comment, long commentParent, PostCommentsListener listener) {
            this.idPost = idPost;
            this.author = author;
            this.email = email;
            this.comment = comment;
            this.commentParent = commentParent;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String[] paramsPost;

            // Uses the same parameter rules as postCommentSync, with comment_parent sent only when
            // positive.
            if (commentParent > 0) {
                paramsPost = new String[]{KEY_COMMENT_POST_ID + "=" + idPost,
                        KEY_AUTHOR + "=" + author,
                        KEY_EMAIL + "=" + email,
                        KEY_COMMENT + "=" + comment,
                        KEY_COMMENT_PARENT + "=" + commentParent};
            } else {
                paramsPost = new String[]{KEY_COMMENT_POST_ID + "=" + idPost,
                        KEY_AUTHOR + "=" + author,
                        KEY_EMAIL + "=" + email,
                        KEY_COMMENT + "=" + comment};
            }


            String sResult = RestClient.stringConnectPost(URL_POST_COMMENT, paramsPost);

            sResult = sResult.trim();
            int resultCode;
            try {
                //Check result code
                resultCode = Integer.parseInt(sResult);
                if (resultCode == CODE_OK) failed = false;
            } catch (NumberFormatException ex) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            if (listener != null) {
                if (failed == false) {
                    listener.postCommentSuccess();
                } else {
                    listener.postCommentFailed();
                }
            }
        }
    }

}
