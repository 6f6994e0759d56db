/*
 * Holds the column names for the news table kept in news.db, which it shares with the category
 * link table. Each bare KEY_ constant is paired with a KEY_FULL_ form written as news.column. The
 * provider uses the full form where a join with the link table would make a bare name ambiguous,
 * as with _id, which both tables have.
 */
package com.norsaria.kulturegeek.data.columns;

import android.provider.BaseColumns;

public class NewsColumns implements BaseColumns {
	
	public static final String DATABASE_NAME = "news.db";
	
	public static final String TABLE_NAME = "news";
	
	public static final String KEY_ID = "_id";
	
	public static final String KEY_FULL_ID = NewsColumns.TABLE_NAME + "."+NewsColumns.KEY_ID;
	
	public static final String KEY_URL = "url";
	
	public static final String KEY_FULL_URL = NewsColumns.TABLE_NAME + "."+NewsColumns.KEY_URL;

	public static final String KEY_TITLE = "title";
	
	public static final String KEY_FULL_TITLE = NewsColumns.TABLE_NAME + "."+NewsColumns.KEY_TITLE;
	
	public static final String KEY_CONTENT = "content";
	
	public static final String KEY_FULL_CONTENT = NewsColumns.TABLE_NAME + "."+NewsColumns.KEY_CONTENT;
	
	/**
	 * The provider creates this column as INTEGER, and queries sort by it descending when the
	 * caller gives no order.
	 */
	public static final String KEY_DATE = "date";
	
	public static final String KEY_FULL_DATE = NewsColumns.TABLE_NAME + "."+NewsColumns.KEY_DATE;
	
	public static final String KEY_MODIFIED = "modified";
	
	public static final String KEY_FULL_MODIFIED = NewsColumns.TABLE_NAME + "."+NewsColumns.KEY_MODIFIED;
	
	public static final String KEY_COMMENT_COUNT = "comment_count";
	
	public static final String KEY_FULL_COMMENT_COUNT = NewsColumns.TABLE_NAME + "."+NewsColumns.KEY_COMMENT_COUNT;

	public static final String KEY_COMMENT_STATUS = "comment_status";
	
	public static final String KEY_FULL_COMMENT_STATUS = NewsColumns.TABLE_NAME + "."+NewsColumns.KEY_COMMENT_STATUS;
	
	/**
	 * The stored column string differs from the constant's name. The create statement and every
	 * query use the string, so renaming it changes the schema of existing databases.
	 */
	public static final String KEY_THUMBNAIL = "tumbnail";
	
	public static final String KEY_FULL_THUMBNAIL = NewsColumns.TABLE_NAME + "."+NewsColumns.KEY_THUMBNAIL;
	
	public static final String KEY_TYPE = "type";
	
	public static final String KEY_FULL_TYPE = NewsColumns.TABLE_NAME + "."+NewsColumns.KEY_TYPE;
	
	public static final String KEY_AUTHOR_NICKNAME = "author_nickname";
	
	public static final String KEY_FULL_AUTHOR_NICKNAME = NewsColumns.TABLE_NAME + "."+NewsColumns.KEY_AUTHOR_NICKNAME;
	
	public static final String KEY_GET_FROM_WEBSERVER_DATE = "get_from_webserver_date";
	
	public static final String KEY_FULL_GET_FROM_WEBSERVER_DATE = NewsColumns.TABLE_NAME + "."+NewsColumns.KEY_GET_FROM_WEBSERVER_DATE;
	
	/**
	 * The provider creates this column with DEFAULT 1, so an insert that omits it stores 1.
	 */
	public static final String KEY_NO_READ = "no_read";
	
	public static final String KEY_FULL_NO_READ = NewsColumns.TABLE_NAME + "."+NewsColumns.KEY_NO_READ;
	
	/**
	 * This column and KEY_Z_CATEGORY are created with DEFAULT 0 and stay 0 unless an insert or
	 * update sets them.
	 */
	public static final String KEY_FAVORITE = "favorite";
	
	public static final String KEY_FULL_FAVORITE = NewsColumns.TABLE_NAME + "."+NewsColumns.KEY_FAVORITE;
	
	public static final String KEY_Z_CATEGORY = "z_category";
	
	public static final String KEY_FULL_Z_CATEGORY = NewsColumns.TABLE_NAME + "."+NewsColumns.KEY_Z_CATEGORY;
	
	
	
}
