/*
 * Exposes the news table and its news-to-category link table, both held in news.db, through
 * content URIs under one authority. A static UriMatcher turns each URI into one of five codes.
 * Query, insert, update and delete switch on that code to pick a table or join, and an extra WHERE
 * built from the numeric path segments. Category paths left-join news to the link table and use a
 * projection map that qualifies _id. Writes notify observers of the request URI, and query
 * registers its cursor for those notifications. The nested helper creates both tables and drops
 * and recreates them on upgrade.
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

import com.norsaria.kulturegeek.data.columns.NewsCategoriesColumns;
import com.norsaria.kulturegeek.data.columns.NewsColumns;

import java.util.HashMap;
import java.util.Map;

public class NewsProvider extends ContentProvider{
	
	 /**
	  * Set in onCreate, which the platform runs before the other callbacks. Every operation opens
	  * its database through this helper.
	  */
	 private DataBaseHandler dbHelper;
	 
	 /**
	  * These are match codes for the patterns registered in the static block, and every method
	  * switches on them.
	  */
	 private static final int NEWS = 1;
	 private static final int NEWS_ID = 2;
	 private static final int NEWS_CATEGORIES = 3;
	 private static final int NEWS_ID_CATEGORIES = 4;
	 private static final int NEWS_CATEGORY_ID = 5;
	 
	 /**
	  * Returns NO_MATCH for any unregistered URI, which each switch sends to its default branch
	  * and an exception.
	  */
	 private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH); 
	 
	 /**
	  * Insert appends new news row ids to this base URI, giving for example .../news/42, which the
	  * NEWS_ID pattern matches.
	  */
	 public static final Uri CONTENT_URI = Uri.parse("content://com.norsaria.kulturegeek.newsprovider/news");
	 
	 public static final String PATH_CATEGORIES = "news_categories";
	 
	 public static Map<String, String> projectionMap;
	 
	 /**
	  * Set on the builder for the three category paths. With a map set, a null projection selects
	  * every value in it, and a requested name that is neither a key nor an AS expression makes
	  * the query throw.
	  */
	 public static Map<String, String> projectionMapJoin;
	 
	 static {
		 // # matches only digits. For news/7/news_categories/3 the path segments are news, 7,
		 // news_categories and 3, so the methods read the news id at index 1 and the category id
		 // at index 3.
		 uriMatcher.addURI("com.norsaria.kulturegeek.newsprovider", "news", NEWS);
		 uriMatcher.addURI("com.norsaria.kulturegeek.newsprovider", "news/#", NEWS_ID);
		 uriMatcher.addURI("com.norsaria.kulturegeek.newsprovider", "news/"+PATH_CATEGORIES,NEWS_CATEGORIES);
		 uriMatcher.addURI("com.norsaria.kulturegeek.newsprovider", "news/#/"+PATH_CATEGORIES,NEWS_ID_CATEGORIES);
		 uriMatcher.addURI("com.norsaria.kulturegeek.newsprovider", "news/#/"+PATH_CATEGORIES+"/#",NEWS_CATEGORY_ID);
		 
		 projectionMap = new HashMap<String, String>();
		 projectionMap.put(NewsColumns.KEY_ID, NewsColumns.KEY_ID+" AS "+NewsColumns.KEY_ID);
		 projectionMap.put(NewsColumns.KEY_AUTHOR_NICKNAME, NewsColumns.KEY_AUTHOR_NICKNAME);
		 projectionMap.put(NewsColumns.KEY_COMMENT_COUNT, NewsColumns.KEY_COMMENT_COUNT);
		 projectionMap.put(NewsColumns.KEY_COMMENT_STATUS, NewsColumns.KEY_COMMENT_STATUS);
		 projectionMap.put(NewsColumns.KEY_CONTENT, NewsColumns.KEY_CONTENT);
		 projectionMap.put(NewsColumns.KEY_DATE, NewsColumns.KEY_DATE);
		 projectionMap.put(NewsColumns.KEY_MODIFIED, NewsColumns.KEY_MODIFIED);
		 projectionMap.put(NewsColumns.KEY_THUMBNAIL, NewsColumns.KEY_THUMBNAIL);
		 projectionMap.put(NewsColumns.KEY_TITLE, NewsColumns.KEY_TITLE);
		 projectionMap.put(NewsColumns.KEY_TYPE, NewsColumns.KEY_TYPE);
		 projectionMap.put(NewsColumns.KEY_URL, NewsColumns.KEY_URL);
		 projectionMap.put(NewsColumns.KEY_GET_FROM_WEBSERVER_DATE, NewsColumns.KEY_GET_FROM_WEBSERVER_DATE);
		 projectionMap.put(NewsColumns.KEY_NO_READ, NewsColumns.KEY_NO_READ);
		 projectionMap.put(NewsColumns.KEY_FAVORITE, NewsColumns.KEY_FAVORITE);
		 projectionMap.put(NewsColumns.KEY_Z_CATEGORY, NewsColumns.KEY_Z_CATEGORY);
		 
		 projectionMapJoin = new HashMap<String, String>();
		 // The link table also has _id, so this column is qualified as news._id and then aliased
		 // back to _id, the name cursor consumers expect.
		 projectionMapJoin.put(NewsColumns.KEY_ID, NewsColumns.KEY_FULL_ID+" AS "+NewsColumns.KEY_ID);
		 projectionMapJoin.put(NewsColumns.KEY_AUTHOR_NICKNAME, NewsColumns.KEY_AUTHOR_NICKNAME);
		 projectionMapJoin.put(NewsColumns.KEY_COMMENT_COUNT, NewsColumns.KEY_COMMENT_COUNT);
		 projectionMapJoin.put(NewsColumns.KEY_COMMENT_STATUS, NewsColumns.KEY_COMMENT_STATUS);
		 projectionMapJoin.put(NewsColumns.KEY_CONTENT, NewsColumns.KEY_CONTENT);
		 projectionMapJoin.put(NewsColumns.KEY_DATE, NewsColumns.KEY_DATE);
		 projectionMapJoin.put(NewsColumns.KEY_MODIFIED, NewsColumns.KEY_MODIFIED);
		 projectionMapJoin.put(NewsColumns.KEY_THUMBNAIL, NewsColumns.KEY_THUMBNAIL);
		 projectionMapJoin.put(NewsColumns.KEY_TITLE, NewsColumns.KEY_TITLE);
		 projectionMapJoin.put(NewsColumns.KEY_TYPE, NewsColumns.KEY_TYPE);
		 projectionMapJoin.put(NewsColumns.KEY_URL, NewsColumns.KEY_URL);
		 projectionMapJoin.put(NewsColumns.KEY_GET_FROM_WEBSERVER_DATE, NewsColumns.KEY_GET_FROM_WEBSERVER_DATE);
		 projectionMapJoin.put(NewsColumns.KEY_NO_READ, NewsColumns.KEY_NO_READ);
		 projectionMapJoin.put(NewsColumns.KEY_FAVORITE, NewsColumns.KEY_FAVORITE);
		 projectionMapJoin.put(NewsColumns.KEY_Z_CATEGORY, NewsColumns.KEY_Z_CATEGORY);
		 // This is the only entry taken from the link table. It lets callers request category_id
		 // in joined queries.
		 projectionMapJoin.put(NewsCategoriesColumns.KEY_CATEGORY, NewsCategoriesColumns.KEY_CATEGORY);
	
	}

	/**
	 * Only builds the helper with version 3; the database file is opened, created or upgraded at
	 * the first getWritableDatabase call. Returning true reports that the provider loaded.
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new DataBaseHandler(this.getContext(), NewsColumns.DATABASE_NAME, null, DataBaseHandler.DATABASE_VERSION);
		return true;
	}

	/**
	 * The two patterns that end in a numeric id get the item type, and the others get the
	 * directory type. All five share one subtype, so callers cannot tell link rows from news rows
	 * by type.
	 */
	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
	        case NEWS:
	            return "vnd.android.cursor.dir/com.norsaria.kulturegeek.newsprovider.news";
	        case NEWS_ID:
	            return "vnd.android.cursor.item/com.norsaria.kulturegeek.newsprovider.news";
	        case NEWS_CATEGORIES:
	            return "vnd.android.cursor.dir/com.norsaria.kulturegeek.newsprovider.news";
	        case NEWS_ID_CATEGORIES:
	            return "vnd.android.cursor.dir/com.norsaria.kulturegeek.newsprovider.news";
	        case NEWS_CATEGORY_ID:
	            return "vnd.android.cursor.item/com.norsaria.kulturegeek.newsprovider.news";
	        default:
	            throw new IllegalArgumentException("Unsupported URI: " + uri);
	    }
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// A writable database is requested even for reads. On first use this is where the helper
		// creates or upgrades the file.
		SQLiteDatabase qdb = dbHelper.getWritableDatabase();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		// passed as the GROUP BY clause
		String groupBy = null;
		
		switch (uriMatcher.match(uri)) { 
		case NEWS:
            // No projection map is set for the plain news paths, so requested column names reach
            // SQL as given.
            qb.setTables(NewsColumns.TABLE_NAME);
            break;
        case NEWS_ID:
        	qb.setTables(NewsColumns.TABLE_NAME);
			// For news/42 this adds the filter news._id = 42, with the segment concatenated into
			// the SQL as a literal.
			qb.appendWhere(NewsColumns.KEY_FULL_ID+" = "+uri.getPathSegments().get(1));
            break;
        case NEWS_CATEGORIES:
        	// The left outer join keeps news with no link rows, filling the link columns with
        	// NULL. A news linked to two categories yields two rows before grouping.
        	qb.setTables(NewsColumns.TABLE_NAME+" LEFT OUTER JOIN "+NewsCategoriesColumns.TABLE_NAME+" ON "+NewsColumns.KEY_FULL_ID+" = "+NewsCategoriesColumns.KEY_FULL_NEWS);
        	qb.setProjectionMap(projectionMapJoin);
        	// Grouping by category, then by link _id, then by news _id, gives one row per link row
        	// and one per uncategorized news (those have NULL in both link columns).
        	groupBy = NewsCategoriesColumns.KEY_FULL_CATEGORY+","+NewsCategoriesColumns.KEY_FULL_ID+","+NewsColumns.KEY_FULL_ID;
            break;
        case NEWS_ID_CATEGORIES:
        	qb.setTables(NewsColumns.TABLE_NAME+" LEFT OUTER JOIN "+NewsCategoriesColumns.TABLE_NAME+" ON "+NewsColumns.KEY_FULL_ID+" = "+NewsCategoriesColumns.KEY_FULL_NEWS);
			qb.setProjectionMap(projectionMapJoin);
			// No grouping applies here, so a news gets one row per link row, or a single row with
			// NULL category_id if it has no links.
			qb.appendWhere(NewsColumns.KEY_FULL_ID+" = "+uri.getPathSegments().get(1));
            break;
        case NEWS_CATEGORY_ID:
        	qb.setTables(NewsColumns.TABLE_NAME+" LEFT OUTER JOIN "+NewsCategoriesColumns.TABLE_NAME+" ON "+NewsColumns.KEY_FULL_ID+" = "+NewsCategoriesColumns.KEY_FULL_NEWS);
        	qb.setProjectionMap(projectionMapJoin);
			// For news/7/news_categories/3 the filter is news._id = 7 AND
			// news_categories.category_id = 3. A news without that link returns no rows, because
			// its joined category is NULL.
			qb.appendWhere(NewsColumns.KEY_FULL_ID+" = "+uri.getPathSegments().get(1)+" AND "+NewsCategoriesColumns.KEY_FULL_CATEGORY+" = "+uri.getPathSegments().get(3));
			break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		String orderBy;
		
		
	    // A null or empty sort order falls back to newest date first. The bare date column is
	    // unambiguous in joins because only the news table has it.
	    if (TextUtils.isEmpty(sortOrder)) {
            orderBy = NewsColumns.KEY_DATE+ " DESC";
        } else {
            orderBy = sortOrder;
        }
		
		// HAVING is always null, and groupBy is non-null only for the news/news_categories path.
		Cursor c = qb.query(qdb, projection, selection, selectionArgs, groupBy, null, orderBy);
		// The cursor observes this URI and its descendants, so a notifyChange on news/42 from
		// insert refreshes a cursor opened on news.
		c.setNotificationUri(this.getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Only the two collection URIs accept inserts, and any other code, id paths included, raises
	 * SQLException. insertOrThrow throws on a failed insert instead of returning -1, and the
	 * result is null if the id is not positive.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase localSQLiteDatabase = dbHelper.getWritableDatabase();
		long rowId = 0;
		Uri newUri = null;
	
		switch (uriMatcher.match(uri)) {
        case NEWS:
        	rowId = localSQLiteDatabase.insertOrThrow(NewsColumns.TABLE_NAME, null, initialValues);
			
			if (rowId > 0) {
			    // A news row gets a URI under CONTENT_URI, whatever the request URI was, and
			    // observers of that row URI are notified.
			    newUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			    this.getContext().getContentResolver().notifyChange(newUri, null);
			}
			break;
        case NEWS_CATEGORIES:
        	rowId = localSQLiteDatabase.insertOrThrow(NewsCategoriesColumns.TABLE_NAME, null, initialValues);
			
			if (rowId > 0) {
			    // A link row's id is appended to the request URI, giving for example
			    // .../news/news_categories/5.
			    newUri = ContentUris.withAppendedId(uri, rowId);
			    this.getContext().getContentResolver().notifyChange(newUri, null);
			}
			break;
        default:
            throw new SQLException("Failed to insert row into " + uri);
		}
		return newUri; 
	}

	/**
	 * A caller's where is ANDed inside parentheses after the id filter, so an OR within it cannot
	 * widen the match beyond that id. Observers of the request URI are notified even when nothing
	 * was deleted.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase localSQLiteDatabase = this.dbHelper.getWritableDatabase();
		int count=0;
		switch (uriMatcher.match(uri)) {
        case NEWS:
        	count = localSQLiteDatabase.delete(NewsColumns.TABLE_NAME, where, whereArgs);
        	break;
        case NEWS_ID:
        	String id = uri.getPathSegments().get(1);
        	count = localSQLiteDatabase.delete(NewsColumns.TABLE_NAME, NewsColumns.KEY_FULL_ID+"=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        	// Link rows for the id are removed only when the news row was. Their count is not added
        	// to the returned total.
        	if (count > 0)
        		localSQLiteDatabase.delete(NewsCategoriesColumns.TABLE_NAME, NewsCategoriesColumns.KEY_NEWS+"=" + id, null);
			break;
        case NEWS_CATEGORIES:
        	count = localSQLiteDatabase.delete(NewsCategoriesColumns.TABLE_NAME, where, whereArgs);
        	break;
        case NEWS_ID_CATEGORIES:
        	String newsId = uri.getPathSegments().get(1);
			// Removes all link rows of one news, optionally narrowed by the caller's where, and
			// leaves the news row itself in place.
			count = localSQLiteDatabase.delete(NewsCategoriesColumns.TABLE_NAME, NewsCategoriesColumns.KEY_NEWS+"=" + newsId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
        case NEWS_CATEGORY_ID:
			// No join runs here, so the bare news_id and the qualified category column both refer
			// to the link table.
			count = localSQLiteDatabase.delete(NewsCategoriesColumns.TABLE_NAME, NewsCategoriesColumns.KEY_NEWS+"=" + uri.getPathSegments().get(1) + " AND "+NewsCategoriesColumns.KEY_FULL_CATEGORY+"="+uri.getPathSegments().get(3)+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);    	
	    }
		this.getContext().getContentResolver().notifyChange(uri, null);
	
		return count;
	}

	/**
	 * Uses the same filters as delete, but the news/#/news_categories pattern has no case and
	 * falls to the default exception. Observers of the request URI are notified even when the
	 * count is zero.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase localSQLiteDatabase = this.dbHelper.getWritableDatabase();
		int count=0;
		switch (uriMatcher.match(uri)) {
        case NEWS:
        	count = localSQLiteDatabase.update(NewsColumns.TABLE_NAME, values, where, whereArgs);
			break;
        case NEWS_ID:
        	count = localSQLiteDatabase.update(NewsColumns.TABLE_NAME, values, NewsColumns.KEY_FULL_ID+"=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
        case NEWS_CATEGORIES:
        	count = localSQLiteDatabase.update(NewsCategoriesColumns.TABLE_NAME, values, where, whereArgs);
        	break;
        case NEWS_CATEGORY_ID:
			count = localSQLiteDatabase.update(NewsCategoriesColumns.TABLE_NAME, values, NewsCategoriesColumns.KEY_NEWS+"=" + uri.getPathSegments().get(1) + " AND "+NewsCategoriesColumns.KEY_FULL_CATEGORY+"="+uri.getPathSegments().get(3)+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
	    }
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	/**
	 * Owns the schema of news.db. On first open it creates the news table and the link table. When
	 * the stored version is lower than the one passed in, it drops both and recreates them, which
	 * discards all stored rows.
	 */
	public class DataBaseHandler extends SQLiteOpenHelper {
		
		/**
		 * Equal to NewsColumns.DATABASE_NAME, which is the name the provider actually passes to
		 * the constructor.
		 */
		public static final String DATABASE_NAME = "news.db";
	    /**
	     * Raising this value makes onUpgrade run on the next open, which deletes all news and
	     * links.
	     */
	    private static final int DATABASE_VERSION = 3;
	    
	    /**
	     * The date, modified and fetch-date columns hold integers. Omitted no_read stores 1, and
	     * omitted favorite and z_category store 0.
	     */
	    public static final String DIRECTORY_TABLE_NEWS_CREATE = "CREATE TABLE "+NewsColumns.TABLE_NAME+" ("+
				NewsColumns.KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+ 
				NewsColumns.KEY_URL+" TEXT, "+
				NewsColumns.KEY_TITLE+" TEXT, "+
				NewsColumns.KEY_CONTENT+" TEXT, "+
				NewsColumns.KEY_DATE+" INTEGER, "+ 
				NewsColumns.KEY_MODIFIED+" INTEGER, "+ 
				NewsColumns.KEY_COMMENT_COUNT+" INTEGER, "+
				NewsColumns.KEY_COMMENT_STATUS+" TEXT, "+
				NewsColumns.KEY_THUMBNAIL+" TEXT, "+
				NewsColumns.KEY_TYPE+" TEXT, "+
				NewsColumns.KEY_AUTHOR_NICKNAME+" TEXT, "+
				NewsColumns.KEY_GET_FROM_WEBSERVER_DATE+" INTEGER, "+
				NewsColumns.KEY_NO_READ+" INTEGER DEFAULT 1, "+
				NewsColumns.KEY_FAVORITE+" INTEGER DEFAULT 0, "+
				NewsColumns.KEY_Z_CATEGORY+" INTEGER DEFAULT 0);";
	    
	    public static final String DIRECTORY_TABLE_NEWS_DROP = "DROP TABLE IF EXISTS "+NewsColumns.TABLE_NAME+";";
	    
	    /**
	     * No foreign key or unique constraint is declared, so the same news and category pair can
	     * be stored more than once. Link rows are removed only by the provider's single-news
	     * delete.
	     */
	    public static final String DIRECTORY_TABLE_NEWS_CATEGORIES_CREATE = "CREATE TABLE "+NewsCategoriesColumns.TABLE_NAME+" ("+
				NewsCategoriesColumns.KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+ 
				NewsCategoriesColumns.KEY_NEWS+" INTEGER, "+
				NewsCategoriesColumns.KEY_CATEGORY+" INTEGER);";
	    
	    public static final String DIRECTORY_TABLE_NEWS_CATEGORIES_DROP = "DROP TABLE IF EXISTS "+NewsCategoriesColumns.TABLE_NAME+";";
	    
	    
		
		public DataBaseHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Runs once, when the file is first created. Neither table references the other, so their
		 * creation order does not matter.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DIRECTORY_TABLE_NEWS_CREATE);
			db.execSQL(DIRECTORY_TABLE_NEWS_CATEGORIES_CREATE);
		}

		/**
		 * Ignores both version numbers. Dropping both tables and rerunning onCreate rebuilds the
		 * current schema with no rows carried over.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(DIRECTORY_TABLE_NEWS_DROP);
			db.execSQL(DIRECTORY_TABLE_NEWS_CATEGORIES_DROP);
			onCreate(db);
		}
		
		/**
		 * Clears every news and link row by dropping both tables and recreating them through
		 * onCreate on the writable database, outside any version check.
		 */
		public void dropTable(){
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(DIRECTORY_TABLE_NEWS_DROP);
			db.execSQL(DIRECTORY_TABLE_NEWS_CATEGORIES_DROP);
			onCreate(db);
		}
	 
	}

}
