/*
 * Names the link table that pairs a news id with a category id, stored in the same news.db file as
 * the news table. Each KEY_FULL_ constant prefixes a column with the table name so that it stays
 * unambiguous in the provider's join with news.
 */
package com.norsaria.kulturegeek.data.columns;

import android.provider.BaseColumns;

public class NewsCategoriesColumns implements BaseColumns {
	
	public static final String DATABASE_NAME = "news.db";
	
	public static final String TABLE_NAME = "news_categories";
	
	public static final String KEY_ID = "_id";
	
	public static final String KEY_FULL_ID = NewsCategoriesColumns.TABLE_NAME + "."+NewsCategoriesColumns.KEY_ID;
	
	public static final String KEY_NEWS = "news_id";
	
	public static final String KEY_FULL_NEWS = NewsCategoriesColumns.TABLE_NAME + "."+NewsCategoriesColumns.KEY_NEWS;
	
	public static final String KEY_CATEGORY = "category_id";
	
	public static final String KEY_FULL_CATEGORY = NewsCategoriesColumns.TABLE_NAME + "."+NewsCategoriesColumns.KEY_CATEGORY;
	
}
