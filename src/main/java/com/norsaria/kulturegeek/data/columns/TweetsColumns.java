/*
 * Names the database file, table and columns used for stored tweets as string constants, with
 * KEY_ID matching BaseColumns._ID. It declares no table-qualified forms and no schema.
 */
package com.norsaria.kulturegeek.data.columns;

import android.provider.BaseColumns;

public class TweetsColumns implements BaseColumns {
	
	public static final String DATABASE_NAME = "tweets.db";
	
	public static final String TABLE_NAME = "tweets";
	
	public static final String KEY_ID = "_id";
	
	public static final String KEY_TEXT = "text";
	
	public static final String KEY_AUTHOR = "author";
	
	public static final String KEY_URL = "url";
	
	public static final String KEY_MEDIA_URL = "media_url";
	
	public static final String KEY_RETWEET_ID = "retweet_id";
	
	public static final String KEY_REPLY_STATUS_ID = "reply_status_id";
	
	public static final String KEY_DATE = "date";
	
}
