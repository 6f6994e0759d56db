/*
 * Only the table path is registered, so the matcher recognises a single URI. Query adds a default
 * id-descending order. Insert returns a row URI built from CONTENT_URI and notifies on it. The
 * inner helper creates the table on first database access and drops and rebuilds it when the
 * version changes.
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

import com.norsaria.kulturegeek.data.columns.SpecialOffersColumns;

/**
 * Content provider over specialoffers.db for the special offers list. "specialoffers" is queried,
 * inserted into and updated. Every write notifies so cursors returned by query() reload.
 */
public class SpecialOffersProvider extends ContentProvider {

	private static final String AUTHORITY = "com.norsaria.kulturegeek.specialoffersprovider";

	private static final int SPECIAL_OFFERS = 1;

	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SpecialOffersColumns.TABLE_NAME);

	static {
		uriMatcher.addURI(AUTHORITY, SpecialOffersColumns.TABLE_NAME, SPECIAL_OFFERS);
	}

	private DataBaseHandler dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DataBaseHandler(this.getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// No item pattern is registered, so any row URI is rejected here as well.
		if (uriMatcher.match(uri) != SPECIAL_OFFERS) {
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return "vnd.android.cursor.dir/" + AUTHORITY + "." + SpecialOffersColumns.TABLE_NAME;
	}

	/**
	 * Without a sort order, the newest offers (highest id) come first.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uriMatcher.match(uri) != SPECIAL_OFFERS) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(SpecialOffersColumns.TABLE_NAME);
		// A null or empty sort order falls back to id descending. Stored ids 3, 5 and 9 come back
		// as 9, 5, 3.
		String orderBy = TextUtils.isEmpty(sortOrder) ? SpecialOffersColumns.KEY_ID + " DESC" : sortOrder;
		Cursor c = qb.query(dbHelper.getWritableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
		// Observers of the table URI also receive the row-URI notifications sent by insert,
		// because cursor registration includes descendants.
		c.setNotificationUri(this.getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uriMatcher.match(uri) != SPECIAL_OFFERS) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		// The offer id becomes the row id. Inserting an id that is already stored throws
		// SQLException.
		long rowId = dbHelper.getWritableDatabase().insertOrThrow(SpecialOffersColumns.TABLE_NAME, null, values);
		Uri newUri = null;
		// A row id of 0 or less gives a null result and no notification.
		if (rowId > 0) {
			newUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			this.getContext().getContentResolver().notifyChange(newUri, null);
		}
		return newUri;
	}

	/**
	 * Nothing deletes offers.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		throw new UnsupportedOperationException("Unsupported URI: " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		if (uriMatcher.match(uri) != SPECIAL_OFFERS) {
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// A null where updates every offer. Observers are notified even when the count is 0.
		int count = dbHelper.getWritableDatabase().update(SpecialOffersColumns.TABLE_NAME, values, where, whereArgs);
		this.getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Creates and versions specialoffers.db. The offer's own id is the row id.
	 */
	public class DataBaseHandler extends SQLiteOpenHelper {

		/**
		 * Raising this triggers onUpgrade, which discards every stored offer.
		 */
		private static final int DATABASE_VERSION = 1;

		/**
		 * Note is REAL to hold the float rating. Prices and the rating count are stored as TEXT,
		 * as given.
		 */
		public static final String TABLE_SPECIAL_OFFERS_CREATE = "CREATE TABLE " + SpecialOffersColumns.TABLE_NAME + " ("
				+ SpecialOffersColumns.KEY_ID + " INTEGER PRIMARY KEY, "
				+ SpecialOffersColumns.KEY_TITLE + " TEXT, "
				+ SpecialOffersColumns.KEY_NEW_PRICE + " TEXT, "
				+ SpecialOffersColumns.KEY_OLD_PRICE + " TEXT, "
				+ SpecialOffersColumns.KEY_NOTE + " REAL, "
				+ SpecialOffersColumns.KEY_TOTAL_NOTES + " TEXT, "
				+ SpecialOffersColumns.KEY_LINK + " TEXT, "
				+ SpecialOffersColumns.KEY_CATEGORIES + " TEXT, "
				+ SpecialOffersColumns.KEY_LOGO_BIG + " TEXT);";

		/**
		 * IF EXISTS keeps the upgrade from failing when the table is absent.
		 */
		public static final String TABLE_SPECIAL_OFFERS_DROP = "DROP TABLE IF EXISTS " + SpecialOffersColumns.TABLE_NAME + ";";

		public DataBaseHandler(Context context) {
			super(context, SpecialOffersColumns.DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TABLE_SPECIAL_OFFERS_CREATE);
		}

		/**
		 * Offers are a cache of the served list, so an upgrade drops and rebuilds the table.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The drop must come first, or CREATE TABLE would fail because the table still exists.
			db.execSQL(TABLE_SPECIAL_OFFERS_DROP);
			onCreate(db);
		}
	}
}
