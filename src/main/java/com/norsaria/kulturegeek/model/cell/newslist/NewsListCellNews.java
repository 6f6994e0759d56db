package com.norsaria.kulturegeek.model.cell.newslist;

import com.norsaria.kulturegeek.model.News;

/**
 * Class that represent a cell containing a news.
 * @class NewsListCellNews
 */
public class NewsListCellNews extends NewsListCell{

	private News news;

	/**
	 * Create a NewsListCellNews holding a news
	 * @param news the news shown by this cell
	 */
	public NewsListCellNews(News news) {
		this.news = news;
	}

	/**
	 * @return the news
	 */
	public News getNews() {
		return news;
	}
}
