package com.norsaria.kulturegeek.model.cell.newslist;

/**
 * @class NewsListCell
 * Is the super class of the news list cells, such as NewsListCellAd
 */
public class NewsListCell {
	
}
