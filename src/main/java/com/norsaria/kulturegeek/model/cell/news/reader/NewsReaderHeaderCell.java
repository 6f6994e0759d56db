package com.norsaria.kulturegeek.model.cell.news.reader;

import com.norsaria.kulturegeek.model.News;

/**
 * Subclass of NewsReaderCell
 * This class represent the header cell of the news reader.
 */
public class NewsReaderHeaderCell extends NewsReaderCell{
	
	/**
	 * Create a NewsReaderHeaderCell
	 * @param news, the news that be load in thie cell
	 */
	public NewsReaderHeaderCell(News news) {
		// All state lives in NewsReaderCell; this type only marks the header part.
		super(news);
	}
}
