package com.norsaria.kulturegeek.model.cell.news.reader;

import com.norsaria.kulturegeek.model.News;

/**
 * Class that extend a NewsReaderCell.
 * The cell that contain the news content 
 */
public class NewsReaderContentCell extends NewsReaderCell{

	/**
	 * Create a NewsReaderContentCell with a news inserted
	 * @param news the news to load in this cell
	 */
	public NewsReaderContentCell(News news) {
		// All state lives in NewsReaderCell; this type only marks the content part.
		super(news);
	}

}
