/*
 * Stores news, tweets, special offers and competitions through ContentResolver calls against each
 * provider's CONTENT_URI, and reads news and competitions back into model objects. Each add method
 * first queries by id, then updates the matching rows or inserts a new one. News rows also own
 * category links in a news_categories path, which the news add path rewrites each time a news item
 * is saved. The two pruning methods keep only the newest rows by date and delete the cached image
 * file for each row they remove. One shared instance holds the Context used for every resolver
 * call.
 */
package com.norsaria.kulturegeek.data;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.norsaria.kulturegeek.cache.CacheInformation;
import com.norsaria.kulturegeek.client.ImageLoader;
import com.norsaria.kulturegeek.data.providers.CompetitionProvider;
import com.norsaria.kulturegeek.data.providers.NewsProvider;
import com.norsaria.kulturegeek.data.providers.SpecialOffersProvider;
import com.norsaria.kulturegeek.data.providers.TweetsProvider;
import com.norsaria.kulturegeek.model.Competition;
import com.norsaria.kulturegeek.model.News;
import com.norsaria.kulturegeek.model.SpecialOffer;
import com.norsaria.kulturegeek.model.Tweet;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class DataManager {

	/**
	 * Built lazily on the first getInstance call and shared by every later caller.
	 */
	private static DataManager instance = null;
	private Context context;

	private DataManager() {
	}

	/**
	 * Only the first call's context is stored. Later calls return the same instance and ignore
	 * their argument, so the first caller's context serves every resolver call.
	 */
	public static DataManager getInstance(Context context) {
		if (DataManager.instance == null) {
			DataManager.instance = new DataManager();
			DataManager.instance.context = context;

		}

		return DataManager.instance;
	}

	/**
	 * Upserts one news item. An existing row gets its columns overwritten and its category links
	 * replaced. A new row also gets its fetch date, no_read set to true and favorite set to false,
	 * and the cache's last backup date is set before its category links are inserted.
	 */
	public void addNews(News news) {
		ContentResolver resolver = context.getContentResolver();
		// Matches on either id or url, so an incoming item whose url is already stored updates
		// that row (including its _id) instead of adding a second one.
		String where = "_id = ? OR url = ?";
		String[] whereArgs = {String.valueOf(news.getId()), news.getUrl()};
		Cursor c = resolver.query(NewsProvider.CONTENT_URI, null, where, whereArgs, null);
		ContentValues newsValues = new ContentValues();
		newsValues.put("_id", news.getId());
		newsValues.put("url", news.getUrl());
		newsValues.put("title", news.getTitle());
		newsValues.put("content", news.getContent());
		newsValues.put("date", news.getDate());
		newsValues.put("modified", news.getModified());
		newsValues.put("comment_count", news.getCommentCount());
		newsValues.put("comment_status",
				news.getCommentStatus());
		newsValues.put("tumbnail", news.getThumbnail());
		newsValues.put("type", news.getType());
		newsValues.put("author_nickname",
				news.getAuthorNickname());
		newsValues.put("z_category", news.iszCategory());
		// The update path never writes no_read, favorite or get_from_webserver_date, so the user's
		// read and favorite state survives a refresh.
		if (c != null && c.getCount() > 0) {
			// on update
			resolver.update(NewsProvider.CONTENT_URI, newsValues, where, whereArgs);

			// Removing all links before re-adding them drops categories the item no longer has;
			// adding without deleting would leave stale links.
			this.deleteCategories(news.getId());
			for (int categoryId : news.getCategories()) {
				Uri uri = Uri.withAppendedPath(NewsProvider.CONTENT_URI, "news_categories");
				ContentValues newsCategores = new ContentValues();
				newsCategores.put("category_id", categoryId);
				newsCategores.put("news_id", news.getId());
				resolver.insert(uri, newsCategores);
			}
			c.close();
		} else {
			if (c != null)
				c.close();
			// Written only for new rows, so the fetch date records when the item was first stored.
			newsValues.put("get_from_webserver_date", news.getGetFromWebServerDate());
			newsValues.put("no_read", true);
			newsValues.put("favorite", false);
			// otherwise insert
			try {
				resolver.insert(NewsProvider.CONTENT_URI, newsValues);
			} catch (SQLException e) {
				e.printStackTrace();
				// A failed insert returns before the backup date and the category links are
				// written, so no links point at a missing news row.
				return;
			}

			// c'est la dernière backup effectué par l'utilisateur
			CacheInformation.getInstance(context).setLastNewsBackupDate(news.getGetFromWebServerDate());
			// insertion des categories relative
			for (int categoryId : news.getCategories()) {
				Uri uri = Uri.withAppendedPath(NewsProvider.CONTENT_URI, "news_categories");
				ContentValues newsCategores = new ContentValues();
				newsCategores.put("category_id", categoryId);
				newsCategores.put("news_id", news.getId());
				resolver.insert(uri, newsCategores);
			}
		}
	}
	
	/**
	 * Keeps at most 800 non-favorite news rows. Favorites are neither counted nor deleted. For
	 * each removed row the cached thumbnail file, if present, is deleted before the row.
	 */
	public void deleteOldArticles(Activity activity) {
		ImageLoader imageLoader = new ImageLoader(activity);
		ContentResolver resolver = context.getContentResolver();
		Cursor cursorCount = resolver.query(NewsProvider.CONTENT_URI, null,
				"favorite = 0", null, null);
		if (cursorCount != null) {
			int nbRows = cursorCount.getCount();
			// With 850 non-favorite rows this gives 50, and the 50 oldest by date are removed; at
			// 800 or fewer it is zero or negative and nothing happens.
			int nbRowsToDelete = nbRows - 800;
			if(nbRowsToDelete > 0) {
				Cursor cursor = resolver.query(NewsProvider.CONTENT_URI, null,
						"favorite = 0", null, "date ASC LIMIT " + nbRowsToDelete);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						long idNews = cursor.getLong(cursor
								.getColumnIndex("_id"));
						String imageUrlToDelete = cursor.getString(cursor.getColumnIndex("tumbnail"));
						// Maps the thumbnail url to its local cached file; a null result or
						// missing file just skips the file deletion.
						File file = imageLoader.getFile(imageUrlToDelete);
						if(file != null && file.exists()){
							file.delete();
						}
						deleteNews(idNews);
					}
					cursor.close();
				}
			}
			cursorCount.close();
		}	
	}
	
	/**
	 * Removes every category link of one news item through the per-item news_categories path.
	 */
	public void deleteCategories(long idNews) {
		ContentResolver resolver = context.getContentResolver();
		Uri rowUri = Uri.withAppendedPath(NewsProvider.CONTENT_URI, "/" + idNews +"/news_categories");
		resolver.delete(rowUri, null, null);
	}

	public void deleteNews(long idNews) {
		ContentResolver resolver = context.getContentResolver();
		Uri rowUri = ContentUris.withAppendedId(NewsProvider.CONTENT_URI, idNews);
		resolver.delete(rowUri, null, null);
	}

	/**
	 * Returns null when no row has this id. Otherwise builds a News from every column, plus a
	 * second query for its category ids.
	 */
	public News getNews(long idNews) {
		News myNews = null;
		ContentResolver resolver = context.getContentResolver();
		Uri rowUri = ContentUris.withAppendedId(NewsProvider.CONTENT_URI, idNews);
		Cursor c = resolver.query(rowUri, null /* all columns */, null, null, null);
		if (c != null && c.moveToFirst()) {
			String newsUrl = c.getString(c.getColumnIndex("url"));
			String newsTitle = c.getString(c.getColumnIndex("title"));
			String newsContent = c.getString(c.getColumnIndex("content"));
			long date = c.getLong(c.getColumnIndex("date"));
			long modified = c.getLong(c.getColumnIndex("modified"));
			int commentCount = c.getInt(c.getColumnIndex("comment_count"));
			String commentStatus = c.getString(c.getColumnIndex("comment_status"));
			String thumbnail = c.getString(c.getColumnIndex("tumbnail"));
			String type = c.getString(c.getColumnIndex("type"));

			String authorNickname = c.getString(c.getColumnIndex("author_nickname"));

			long getFromWebServerDate = c.getLong(c.getColumnIndex("get_from_webserver_date"));
			// Flags are stored as integers; only 1 reads as true, and any other value reads as
			// false.
			boolean noRead = (c.getInt(c.getColumnIndex("no_read")) == 1) ? true : false;
			boolean favorite = (c.getInt(c.getColumnIndex("favorite")) == 1) ? true : false;
			boolean zCategory = (c.getInt(c.getColumnIndex("z_category")) == 1) ? true : false;

			List<Integer> categories = getCategoriesFromNews(idNews);

			myNews = new News(idNews, newsUrl, newsTitle, newsContent, date, modified, commentCount, commentStatus, thumbnail, type,
					authorNickname, categories, getFromWebServerDate, noRead, favorite, zCategory );
		}
		if (c != null)
			c.close();
		return myNews;
	}

	/**
	 * Returns an empty list, never null, when the item has no links or the query yields no cursor.
	 */
	public List<Integer> getCategoriesFromNews(long idNews) {
		List<Integer> categories = new LinkedList<Integer>();
		ContentResolver resolver = context.getContentResolver();
		Uri rowUri = Uri.withAppendedPath(NewsProvider.CONTENT_URI, idNews +"/news_categories");
		Cursor c = resolver.query(rowUri, null /* all columns */, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				int categorie = c.getInt(c.getColumnIndex("category_id"));
				categories.add(categorie);
			}
			c.close();
		}
		return categories;
	}

	/**
	 * Reads the first row of the news_categories path sorted by get_from_webserver_date
	 * descending, i.e. the largest fetch date. Returns 0 when there is no row.
	 */
	public long getLastUpdateDate() {
		long lDate = 0;
		ContentResolver resolver = context.getContentResolver();
		String sortOrder = "get_from_webserver_date DESC";
		Uri rowUri = Uri.withAppendedPath(NewsProvider.CONTENT_URI, "news_categories");
		Cursor cursor = resolver.query(rowUri, null /* all columns */, null, null, sortOrder);
		if (cursor != null && cursor.moveToFirst()) {
			lDate = cursor.getLong(cursor.getColumnIndex("get_from_webserver_date"));
		}
		if (cursor != null)
			cursor.close();
		return lDate;
	}

	/**
	 * Marks one news item read by setting no_read to 0. The id is concatenated into the where
	 * clause, which is safe to do because it is a long.
	 */
	public void isRead(long idNews) {
		// on update
		ContentResolver resolver = context.getContentResolver();
		String where = "_id"
				+ " = "
				+ idNews;
		ContentValues newsValues = new ContentValues();
		newsValues.put("_id", idNews);
		newsValues.put("no_read", 0);
		resolver.update(NewsProvider.CONTENT_URI, newsValues, where, null);
	}

	/**
	 * Stores the flag as 1 or 0 to match getNews, which reads only 1 as true. Returns false when
	 * no row has this id.
	 */
	public boolean setFavorite(long idNews, boolean favoriteValue) {
		// on update
		ContentResolver resolver = context.getContentResolver();
		String where = "_id"
				+ " = "
				+ idNews;
		ContentValues newsValues = new ContentValues();
		newsValues.put("_id", idNews);
		newsValues.put("favorite", favoriteValue ? 1 : 0);
		int rows = resolver.update(NewsProvider.CONTENT_URI, newsValues, where, null);

		return rows > 0;

	}

	// ------------------------------------TWITTER-------------------------------------
	public void addTweet(Tweet tweet) {
		// Upserts a tweet by _id. An SQLException on insert is printed and ignored, and the cursor
		// is closed on both paths.
		ContentResolver resolver = context.getContentResolver();
		String where = "_id = " + tweet.getId();
		Cursor c = resolver.query(TweetsProvider.CONTENT_URI, null, where, null, null);
		ContentValues twitterValues = new ContentValues();
		twitterValues.put("_id", tweet.getId());
		twitterValues.put("date", tweet.getDate());
		twitterValues.put("author", tweet.getAuthor());
		twitterValues.put("text", tweet.getText());
		twitterValues.put("media_url", tweet.getMediaURL());
		twitterValues.put("url", tweet.getUrl());
		twitterValues.put("reply_status_id", tweet.getReplyStatusId());
		twitterValues.put("retweet_id", tweet.getRetweetId());
		if (c != null && c.getCount() > 0) {
			// on update
			resolver.update(TweetsProvider.CONTENT_URI, twitterValues, where, null);
		} else {
			// otherwise insert
			try {
				resolver.insert(TweetsProvider.CONTENT_URI, twitterValues);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (c != null)
			c.close();
	}

	public void deleteTweet(long id) {
		ContentResolver resolver = context.getContentResolver();
		Uri rowUri = ContentUris.withAppendedId(TweetsProvider.CONTENT_URI, id);
		resolver.delete(rowUri, null, null);
	}

	// ----------------------------------SPECIAL OFFERS--------------------------------
	public void addSpecialOffers(SpecialOffer specialOffer) {
		// Same upsert by _id as for tweets, but the insert is not wrapped, so an SQLException
		// reaches the caller.
		ContentResolver resolver = context.getContentResolver();
		String where = "_id = " + specialOffer.getId();
		Cursor c = resolver.query(SpecialOffersProvider.CONTENT_URI, null, where, null, null);
		ContentValues specialOffersValues = new ContentValues();
		specialOffersValues.put("_id", specialOffer.getId());
		specialOffersValues.put("categories", specialOffer.getCategories());
		specialOffersValues.put("link", specialOffer.getLink());
		specialOffersValues.put("logo_big", specialOffer.getLogoBig());
		specialOffersValues.put("new_price", specialOffer.getNewPrice());
		specialOffersValues.put("old_price", specialOffer.getOldPrice());
		specialOffersValues.put("title", specialOffer.getTitle());
		specialOffersValues.put("total_notes", specialOffer.getTotalNotes());
		specialOffersValues.put("note", specialOffer.getNote());
		if (c != null && c.getCount() > 0) {
			// on update
			resolver.update(SpecialOffersProvider.CONTENT_URI, specialOffersValues, where, null);
		} else {
			// otherwise insert
			resolver.insert(SpecialOffersProvider.CONTENT_URI, specialOffersValues);
		}
		if (c != null)
			c.close();
	}

	/**
	 * Keeps the 120 newest tweets, counting every row. For example, 130 rows deletes the 10 oldest
	 * by date, removing each one's cached media file before its row.
	 */
	public void deleteOldTweets(Activity activity) {
		ImageLoader imageLoader = new ImageLoader(activity);
		ContentResolver resolver = context.getContentResolver();
		Cursor cursorCount = resolver.query(TweetsProvider.CONTENT_URI, null,
				null, null, null);
		if (cursorCount != null) {
			int nbRows = cursorCount.getCount();
			int nbRowsToDelete = nbRows - 120;
			if(nbRowsToDelete > 0) {
				Cursor cursor = resolver.query(TweetsProvider.CONTENT_URI, null,
						null, null, "date ASC LIMIT " + nbRowsToDelete);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						long idTweet = cursor.getLong(cursor
								.getColumnIndex("_id"));
						String mediaUrl = cursor.getString(cursor.getColumnIndex("media_url"));
						File file = imageLoader.getFile(mediaUrl);
						if(file != null && file.exists()){
							file.delete();
						}
						deleteTweet(idTweet);
					}
					cursor.close();
				}
			}
			cursorCount.close();
		}
	}

	/**
	 * Changes only comment_count, and only when a row with this id exists; an unknown id does
	 * nothing.
	 */
	public void updateNbCommentNews(long newsId, int nbComment) {
		// on update
		ContentResolver resolver = context.getContentResolver();
		String where = "_id"
				+ " = ?";
		String[] whereArgs = {String.valueOf(newsId)};
		Cursor c = resolver.query(NewsProvider.CONTENT_URI, null, where, whereArgs, null);
		ContentValues newsValues = new ContentValues();
		newsValues.put("comment_count", nbComment);
		if (c != null && c.getCount() > 0) {
			resolver.update(NewsProvider.CONTENT_URI, newsValues, where, whereArgs);
		}
		if (c != null)
			c.close();
	}

	/**
	 * Returns null when no competition has this id; each requirement flag is true only when stored
	 * as 1.
	 */
	public Competition getCompetition(long competitionId) {
		Competition competition = null;

		ContentResolver resolver = context.getContentResolver();
		Uri rowUri = ContentUris.withAppendedId(CompetitionProvider.CONTENT_URI, competitionId);
		Cursor c = resolver.query(rowUri, null /* all columns */, null, null, null);
		if (c != null && c.moveToFirst()) {
			boolean checkAccount = (c.getInt(c.getColumnIndex("check_account")) == 1) ? true : false;
			boolean sendComment = (c.getInt(c.getColumnIndex("send_comment")) == 1) ? true : false;
			boolean followUsOnTwitter = (c.getInt(c.getColumnIndex("follow_us_on_twitter")) == 1) ? true : false;
			boolean sendTweet = (c.getInt(c.getColumnIndex("send_tweet")) == 1) ? true : false;
			boolean checkFacebookPermissions = (c.getInt(c.getColumnIndex("check_facebook_permissions")) == 1) ? true : false;
			boolean publishOnFacebook = (c.getInt(c.getColumnIndex("publish_on_facebook")) == 1) ? true : false;
			boolean likeOurPage = (c.getInt(c.getColumnIndex("like_our_page")) == 1) ? true : false;

			competition = new Competition(competitionId, checkAccount, sendComment, followUsOnTwitter, sendTweet, checkFacebookPermissions, publishOnFacebook, likeOurPage);
		}
		if (c != null)
			c.close();
		return competition;
	}

	/**
	 * Upserts by _id, writing each boolean as 1 or 0 so that getCompetition's check for 1 reads it
	 * back correctly. An SQLException on insert is printed and ignored.
	 */
	public void addCompetition(Competition competition) {
		ContentResolver resolver = context.getContentResolver();
		String where = "_id = " + competition.getId();
		Cursor c = resolver.query(CompetitionProvider.CONTENT_URI, null, where, null, null);
		ContentValues competitionValues = new ContentValues();
		competitionValues.put("_id", competition.getId());
		competitionValues.put("check_account", competition.isCheckAccount()?1:0);
		competitionValues.put("send_comment", competition.isSendComment()?1:0);
		competitionValues.put("send_tweet", competition.isSendTweet()?1:0);
		competitionValues.put("follow_us_on_twitter", competition.isFollowUsOnTwitter()?1:0);
		competitionValues.put("check_facebook_permissions", competition.isCheckFacebookPermissions()?1:0);
		competitionValues.put("publish_on_facebook", competition.isPublishOnFacebook()?1:0);
		competitionValues.put("like_our_page", competition.isLikeOurPage()?1:0);
		if (c != null && c.getCount() > 0) {
			// on update
			resolver.update(CompetitionProvider.CONTENT_URI, competitionValues, where, null);
		} else {
			// otherwise insert
			try {
				resolver.insert(CompetitionProvider.CONTENT_URI, competitionValues);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
		if (c != null)
			c.close();
	}
	
	/**
	 * Returns true when the provider reports at least one deleted row.
	 */
	public boolean deleteCompetition(long id) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(CompetitionProvider.CONTENT_URI, id);
		int rows = resolver.delete(uri, null, null);
		return rows > 0;
	}

}
