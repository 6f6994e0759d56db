/*
 * A static UriMatcher maps the table path and the table path plus a numeric id to two codes. Each
 * method switches on that code and turns an id segment into a bound parameter placed ahead of the
 * caller's where clause. The inner helper supplies the database, which is created on first access.
 * Step columns default to 0, so an insert that sets only the id gives a row with every step
 * undone.
 */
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

import com.norsaria.kulturegeek.data.columns.CompetitionColumns;

/**
 * Content provider over competition.db for the steps done per competition (a competition's id is
 * its article's id). "competition" is queried, inserted into and updated; "competition/#" is
 * queried and deleted, its id going in as a parameter. Every write notifies so cursors returned by
 * query() reload.
 */
public class CompetitionProvider extends ContentProvider {

	private static final String AUTHORITY = "com.norsaria.kulturegeek.competitionprovider";

	private static final int COMPETITIONS = 1;
	private static final int COMPETITION_ID = 2;

	/**
	 * URIs that match neither pattern give NO_MATCH (-1), which lands in each method's rejecting
	 * branch.
	 */
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Row URIs built from this one, such as ".../competition/42", match the COMPETITION_ID
	 * pattern.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CompetitionColumns.TABLE_NAME);

	static {
		uriMatcher.addURI(AUTHORITY, CompetitionColumns.TABLE_NAME, COMPETITIONS);
		// "#" matches only a numeric segment, so ".../competition/abc" is rejected rather than
		// bound as an id.
		uriMatcher.addURI(AUTHORITY, CompetitionColumns.TABLE_NAME + "/#", COMPETITION_ID);
	}

	private DataBaseHandler dbHelper;

	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper defers opening and creating the file until getWritableDatabase is first
		// called in a provider method.
		dbHelper = new DataBaseHandler(this.getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case COMPETITIONS:
			return "vnd.android.cursor.dir/" + AUTHORITY + "." + CompetitionColumns.TABLE_NAME;
		case COMPETITION_ID:
			return "vnd.android.cursor.item/" + AUTHORITY + "." + CompetitionColumns.TABLE_NAME;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (uriMatcher.match(uri)) {
		case COMPETITIONS:
			break;
		case COMPETITION_ID:
			// A query on ".../competition/7" with selection "X = ?" and arguments {"1"} becomes
			// "KEY_ID = ? AND (X = ?)" with {"7", "1"}. The id must come first so it binds to the
			// first placeholder.
			selection = whereWithId(selection);
			selectionArgs = argsWithId(uri.getLastPathSegment(), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(CompetitionColumns.TABLE_NAME);
		// The same writable handle serves reads and writes, so the helper keeps a single open
		// database.
		Cursor c = qb.query(dbHelper.getWritableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
		// Cursor observers are registered for descendants too, so a cursor on the table URI
		// reloads when insert notifies a row URI under it.
		c.setNotificationUri(this.getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uriMatcher.match(uri) != COMPETITIONS) {
			// A wrong URI fails here with SQLException, unlike the IllegalArgumentException thrown
			// by the other methods.
			throw new SQLException("Failed to insert row into " + uri);
		}
		// KEY_ID is an INTEGER PRIMARY KEY, so the row id equals the supplied competition id.
		// Inserting an id that already exists throws SQLException.
		long rowId = dbHelper.getWritableDatabase().insertOrThrow(CompetitionColumns.TABLE_NAME, null, values);
		Uri newUri = null;
		// Only a positive row id yields a URI and a notification. Otherwise the caller gets null.
		if (rowId > 0) {
			newUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			this.getContext().getContentResolver().notifyChange(newUri, null);
		}
		return newUri;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		if (uriMatcher.match(uri) != COMPETITION_ID) {
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		int count = dbHelper.getWritableDatabase().delete(CompetitionColumns.TABLE_NAME, whereWithId(where),
				argsWithId(uri.getLastPathSegment(), whereArgs));
		// The notification is sent even when no row matched and the count is 0.
		this.getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		if (uriMatcher.match(uri) != COMPETITIONS) {
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// The caller's where clause alone picks the rows, and a null where updates every row.
		int count = dbHelper.getWritableDatabase().update(CompetitionColumns.TABLE_NAME, values, where, whereArgs);
		this.getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * The id filter of a "/#" URI, ANDed with the caller's where clause in parentheses.
	 */
	private static String whereWithId(String where) {
		return CompetitionColumns.KEY_ID + " = ?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
	}

	/**
	 * The id first, then the caller's arguments, matching whereWithId.
	 */
	private static String[] argsWithId(String id, String[] whereArgs) {
		// A null argument array counts as empty, so the result always has at least the id.
		int n = (whereArgs != null) ? whereArgs.length : 0;
		String[] args = new String[n + 1];
		args[0] = id;
		if (n > 0) {
			System.arraycopy(whereArgs, 0, args, 1, n);
		}
		return args;
	}

	/**
	 * Creates and versions competition.db. Each step is stored as 1 (done) or 0.
	 */
	public class DataBaseHandler extends SQLiteOpenHelper {

		/**
		 * Raising this makes the helper call onUpgrade, which leaves the existing table unchanged.
		 */
		private static final int DATABASE_VERSION = 1;

		public static final String TABLE_COMPETITION_CREATE = "CREATE TABLE " + CompetitionColumns.TABLE_NAME + " ("
				+ CompetitionColumns.KEY_ID + " INTEGER PRIMARY KEY, "
				+ CompetitionColumns.KEY_CHECK_ACCOUNT + " INTEGER DEFAULT 0, "
				+ CompetitionColumns.KEY_SEND_COMMENT + " INTEGER DEFAULT 0, "
				+ CompetitionColumns.KEY_FOLLOW_US_ON_TWITTER + " INTEGER DEFAULT 0, "
				+ CompetitionColumns.KEY_SEND_TWEET + " INTEGER DEFAULT 0, "
				+ CompetitionColumns.KEY_CHECK_FACEBOOK_PERMISSIONS + " INTEGER DEFAULT 0, "
				+ CompetitionColumns.KEY_PUBLISH_ON_FACEBOOK + " INTEGER DEFAULT 0, "
				+ CompetitionColumns.KEY_LIKE_OUR_PAGE + " INTEGER DEFAULT 0);";

		public DataBaseHandler(Context context) {
			super(context, CompetitionColumns.DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// This runs only when the database file does not exist yet. Later schema changes go
			// through onUpgrade.
			db.execSQL(TABLE_COMPETITION_CREATE);
		}

		/**
		 * Only version 1 exists, so there is nothing to migrate yet.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
