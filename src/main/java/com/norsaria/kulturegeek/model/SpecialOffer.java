/*
 * Every field is set once by the constructor and only read back through getters, with no setters.
 * Each field has a matching column in the offers table.
 */
package com.norsaria.kulturegeek.model;

/**
 * One special offer (an app at a reduced price), as stored in the special offers table.
 */
public class SpecialOffer {

	private long id;
	private String title;
	private String categories;
	private String link;
	/**
	 * Prices and the rating count stay text, as in their TEXT columns. Only note is numeric,
	 * matching its REAL column.
	 */
	private String oldPrice;
	private String newPrice;
	private String logoBig;
	private String totalNotes;
	private float note;

	/**
	 * Arguments come in a different order from the table's columns (link before the prices, note
	 * last), so positional calls must follow this order.
	 */
	public SpecialOffer(long id, String title, String categories, String link, String oldPrice, String newPrice,
			String logoBig, String totalNotes, float note) {
		this.id = id;
		this.title = title;
		this.categories = categories;
		this.link = link;
		this.oldPrice = oldPrice;
		this.newPrice = newPrice;
		this.logoBig = logoBig;
		this.totalNotes = totalNotes;
		this.note = note;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCategories() {
		return categories;
	}

	public String getLink() {
		return link;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public String getNewPrice() {
		return newPrice;
	}

	public String getLogoBig() {
		return logoBig;
	}

	public String getTotalNotes() {
		return totalNotes;
	}

	public float getNote() {
		return note;
	}
}
