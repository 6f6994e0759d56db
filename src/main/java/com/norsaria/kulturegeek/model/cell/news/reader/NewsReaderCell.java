package com.norsaria.kulturegeek.model.cell.news.reader;

import com.norsaria.kulturegeek.model.News;

/**
 * @class NewsReaderCell
 * Super class of the news reader cells (NewsReaderHeaderCell, NewsReaderContentCell),
 * holding the news they show.
 */
public class NewsReaderCell {

	private News news;

	/**
	 * Create a NewsReaderCell
	 * @param news the news shown by this cell
	 */
	public NewsReaderCell(News news) {
		this.news = news;
	}

	/**
	 * @return the news
	 */
	public News getNews() {
		return news;
	}
}
