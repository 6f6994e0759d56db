package com.norsaria.kulturegeek.model;

import java.util.List;

/**
 * The details of a notified post, as the push server gives them.
 */
public class Post {

	private String title;
	private String content;
	private List<Integer> categories;
	private String author;
	private String image;

	public Post(String title, String content, List<Integer> categories, String author, String image) {
		this.title = title;
		this.content = content;
		this.categories = categories;
		this.author = author;
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Known category ids only (see Category).
	 */
	public List<Integer> getCategories() {
		return categories;
	}

	public String getAuthor() {
		return author;
	}

	public String getImage() {
		return image;
	}
}
