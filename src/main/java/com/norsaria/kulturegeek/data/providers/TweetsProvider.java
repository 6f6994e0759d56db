package com.norsaria.kulturegeek.data.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.norsaria.kulturegeek.data.columns.TweetsColumns;

/**
 * Content provider over tweets.db for the tweets of the Twitter timeline. Every write notifies
 * the request URI so cursors returned by query() reload. "tweets" is queried, inserted into and
 * updated; "tweets/#" deletes one tweet, its id going in as a parameter.
 */
public class TweetsProvider extends ContentProvider {

	private static final String AUTHORITY = "com.norsaria.kulturegeek.tweetsprovider";

	private static final int TWEETS = 1;
	private static final int TWEET_ID = 2;

	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TweetsColumns.TABLE_NAME);

	static {
		uriMatcher.addURI(AUTHORITY, TweetsColumns.TABLE_NAME, TWEETS);
		uriMatcher.addURI(AUTHORITY, TweetsColumns.TABLE_NAME + "/#", TWEET_ID);
	}

	private DataBaseHandler dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DataBaseHandler(this.getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case TWEETS:
			return "vnd.android.cursor.dir/" + AUTHORITY + "." + TweetsColumns.TABLE_NAME;
		case TWEET_ID:
			return "vnd.android.cursor.item/" + AUTHORITY + "." + TweetsColumns.TABLE_NAME;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	/**
	 * The sort order may carry a limit, e.g. "date ASC LIMIT 30"; without one, newest first.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uriMatcher.match(uri) != TWEETS) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TweetsColumns.TABLE_NAME);
		String orderBy = TextUtils.isEmpty(sortOrder) ? TweetsColumns.KEY_DATE + " DESC" : sortOrder;
		Cursor c = qb.query(dbHelper.getWritableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
		c.setNotificationUri(this.getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uriMatcher.match(uri) != TWEETS) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		long rowId = dbHelper.getWritableDatabase().insertOrThrow(TweetsColumns.TABLE_NAME, null, values);
		Uri newUri = null;
		if (rowId > 0) {
			newUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			this.getContext().getContentResolver().notifyChange(newUri, null);
		}
		return newUri;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		if (uriMatcher.match(uri) != TWEET_ID) {
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		int count = dbHelper.getWritableDatabase().delete(TweetsColumns.TABLE_NAME, whereWithId(where),
				argsWithId(uri.getLastPathSegment(), whereArgs));
		this.getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		if (uriMatcher.match(uri) != TWEETS) {
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		int count = dbHelper.getWritableDatabase().update(TweetsColumns.TABLE_NAME, values, where, whereArgs);
		this.getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * The id filter of a "/#" URI, ANDed with the caller's where clause in parentheses.
	 */
	private static String whereWithId(String where) {
		return TweetsColumns.KEY_ID + " = ?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
	}

	/**
	 * The id first, then the caller's arguments, matching whereWithId.
	 */
	private static String[] argsWithId(String id, String[] whereArgs) {
		int n = (whereArgs != null) ? whereArgs.length : 0;
		String[] args = new String[n + 1];
		args[0] = id;
		if (n > 0) {
			System.arraycopy(whereArgs, 0, args, 1, n);
		}
		return args;
	}

	/**
	 * Creates and versions tweets.db. The tweet's own id is the row id.
	 */
	public class DataBaseHandler extends SQLiteOpenHelper {

		private static final int DATABASE_VERSION = 1;

		public static final String TABLE_TWEETS_CREATE = "CREATE TABLE " + TweetsColumns.TABLE_NAME + " ("
				+ TweetsColumns.KEY_ID + " INTEGER PRIMARY KEY, "
				+ TweetsColumns.KEY_TEXT + " TEXT, "
				+ TweetsColumns.KEY_AUTHOR + " TEXT, "
				+ TweetsColumns.KEY_URL + " TEXT, "
				+ TweetsColumns.KEY_MEDIA_URL + " TEXT, "
				+ TweetsColumns.KEY_RETWEET_ID + " INTEGER, "
				+ TweetsColumns.KEY_REPLY_STATUS_ID + " INTEGER, "
				+ TweetsColumns.KEY_DATE + " INTEGER);";

		public static final String TABLE_TWEETS_DROP = "DROP TABLE IF EXISTS " + TweetsColumns.TABLE_NAME + ";";

		public DataBaseHandler(Context context) {
			super(context, TweetsColumns.DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TABLE_TWEETS_CREATE);
		}

		/**
		 * Tweets are a cache of the timeline, so an upgrade drops and rebuilds the table.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(TABLE_TWEETS_DROP);
			onCreate(db);
		}
	}
}
