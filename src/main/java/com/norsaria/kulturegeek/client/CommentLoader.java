/*
 * Fills TextViews with an "author - date - comment count" line for news items, fetching the
 * comment count in the background when it has not been seen yet. DisplayComment binds a view to a
 * news item in a weak map. queueComment then either renders at once from the memory cache or
 * submits a CommentsLoader to a pool of five threads. The loader asks CommentsClient for the
 * comment list. On success, a separate thread checks that the view still shows the same news URL,
 * records the count in the cache and DataManager, and posts a CommentDisplayer to the UI thread.
 * stop cancels tracked futures and shuts the pool down; start rebuilds the pool and clears the
 * cache and view bindings.
 */
package com.norsaria.kulturegeek.client;

import android.app.Activity;
import android.widget.TextView;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.data.DataManager;
import com.norsaria.kulturegeek.model.Comment;
import com.norsaria.kulturegeek.model.News;
import com.norsaria.utils.DateUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CommentLoader {

    /**
     * The latest news requested for each view. A DisplayComment on a recycled view replaces its
     * entry, so results still pending for the earlier news are discarded.
     */
    private Map<TextView, News> commentsViews = Collections.synchronizedMap(new WeakHashMap<TextView, News>());
    private CommentMemoryCache memoryCache = new CommentMemoryCache();
    /**
     * Futures of submitted loaders, kept so stop can cancel them. The copy-on-write list lets
     * callbacks remove entries while stop iterates over it.
     */
    private List<Future<?>> arrayTask = new CopyOnWriteArrayList<Future<?>>();
    private ExecutorService executorService;

    private Activity activity;
    private boolean stopped;

    public CommentLoader(Activity activity) {
        this.activity = activity;
        this.executorService = Executors.newFixedThreadPool(5);
    }

    public void DisplayComment(News news, TextView textView) {
        commentsViews.put(textView, news);
        queueComment(news, textView);
    }

    private void queueComment(News news, TextView textView) {
        if (!stopped) {

            // A cached count means this id was already queued or fetched, so the line is drawn
            // from the news object's own count without a new request.
            Integer commentCount = memoryCache.get(news.getId());
            if (commentCount != null) {
                showCommentTextView(news, textView);
            } else {

                if (!executorService.isShutdown()) {
                    // The cache is seeded with the current count before the fetch finishes.
                    // Another view asking for the same id during the fetch then renders at once
                    // instead of sending a second request.
                    memoryCache.put(news.getId(), news.getCommentCount());
                    CommentToLoad commentToLoad = new CommentToLoad(news,
                            textView);
                    CommentsLoader loader = new CommentsLoader(commentToLoad);
                    Future<?> future = executorService
                            .submit(loader);
                    loader.future = future;
                    arrayTask.add(future);
                }

            }

        }
    }

    /**
     * Returns false only when the view is still mapped to a news item whose non-null URL equals
     * the loaded one. For example, a view rebound from URL a to URL b gives true, and the fetched
     * result is dropped.
     */
    boolean commentViewReused(CommentToLoad commentToLoad) {
        boolean reused = true;
        News news = commentsViews.get(commentToLoad.textView);
        if (news != null) {
            String url = news.getUrl();
            if (url != null && url.equals(commentToLoad.news.getUrl())) {
                reused = false;
            }
        }
        return reused;
    }

    private class CommentToLoad {
        public News news;
        public TextView textView;

        public CommentToLoad(News news, TextView textView) {
            this.news = news;
            this.textView = textView;
        }
    }

    class CommentsLoader implements Runnable {

        CommentToLoad commentToLoad;
        Future<?> future;

        CommentsLoader(CommentToLoad commentToLoad) {
            this.commentToLoad = commentToLoad;
        }

        @Override
        public void run() {

            // getComments only starts an AsyncTask on its own executor, so this pool task ends
            // almost at once, and the callbacks arrive later on the UI thread.
            CommentsClient.getComments(commentToLoad.news.getId(),
                    new CommentsClient.GetCommentsListener() {

                        @Override
                        public void getCommentsSuccess(final List<Comment> listComments) {

                            // The success callback runs on the UI thread, so the cache and
                            // DataManager updates move to a new thread and only the display is
                            // posted back.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!commentViewReused(commentToLoad)) {
                                        memoryCache.put(commentToLoad.news.getId(), listComments.size());
                                        DataManager.getInstance(activity).updateNbCommentNews(commentToLoad.news.getId(), listComments.size());

                                        // Checked again because the view may have been rebound
                                        // while DataManager was being updated.
                                        if (!commentViewReused(commentToLoad)) {
                                            commentToLoad.news.setCommentCount(listComments.size());
                                            CommentDisplayer displayer = new CommentDisplayer(commentToLoad);
                                            // The activity comes from the view's context, which
                                            // must be an Activity or the cast throws.
                                            Activity activity = (Activity) commentToLoad.textView.getContext();
                                            activity.runOnUiThread(displayer);
                                            arrayTask.remove(future);
                                        }
                                    }
                                }
                            }).start();

                        }

                        @Override
                        public void getCommentsFailed() {
                            arrayTask.remove(future);
                        }


                    });

        }
    }

    class CommentDisplayer implements Runnable {
        CommentToLoad commentToLoad;

        public CommentDisplayer(CommentToLoad commentToLoad) {
            this.commentToLoad = commentToLoad;
        }

        @Override
        public void run() {
            // A final check on the UI thread, since the view can be rebound between posting and
            // running.
            if (!commentViewReused(commentToLoad))
                showCommentTextView(commentToLoad.news, commentToLoad.textView);
        }
    }

    private void showCommentTextView(News news, TextView textView) {
        String author = news.getAuthorNickname();
        long timestamp = news.getDate();
        int nbComments = news.getCommentCount();

        String sDate;
        Calendar calendarNews = Calendar.getInstance();
        calendarNews.setTime(new Date(timestamp));
        Calendar currentCalendar = Calendar.getInstance();

        // Same calendar day as now. For example, a news item from today at 09:15 shows "09:15",
        // while one from yesterday shows its date as dd-MM-yyyy.
        if ((currentCalendar.get(Calendar.DAY_OF_MONTH) == calendarNews.get(Calendar.DAY_OF_MONTH))
                && (currentCalendar.get(Calendar.MONTH) == calendarNews.get(Calendar.MONTH))
                && (currentCalendar.get(Calendar.YEAR) == calendarNews.get(Calendar.YEAR))) {
            sDate = DateUtils.convertDateToString(timestamp, "HH:mm");
        } else {
            sDate = DateUtils.convertDateToString(timestamp, "dd-MM-yyyy");
        }

        // A count of zero or less uses the no_comment string. A count of 3 becomes "3 " plus the
        // plural form for 3, and the whole line is upper-cased in the default locale.
        String comment = activity.getResources().getString(R.string.no_comment);
        if (nbComments > 0) {
            comment = nbComments + " " + activity.getResources().getQuantityString(R.plurals.comment, nbComments);
        }
        String authorDateCommentText = author + " - " + sDate + " - " + comment;
        textView.setText(authorDateCommentText.toUpperCase(Locale.getDefault()));
    }

    public void start() {
        this.stopped = false;
        // stop shuts the pool down, so a new pool is needed before tasks can be submitted again.
        if (executorService.isShutdown())
            executorService = Executors.newFixedThreadPool(5);
        clearCache();
        commentsViews.clear();
    }

    /**
     * While stopped, new requests are ignored. Pending tasks are cancelled with interruption and the
     * thread pool is shut down; start() makes a new one.
     */
    public void stop() {
        stopped = true;
        for (Future<?> task : arrayTask) {
            task.cancel(true);
        }
        arrayTask.clear();
        executorService.shutdownNow();
    }

    public void restart() {
        stop();
        start();
    }

    public void clearCache() {
        memoryCache.clear();
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Only sets the flag. Unlike stop, it leaves running tasks and the pool as they are.
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }


}
