package com.norsaria.kulturegeek.model;

import java.util.Date;

/**
 * One comment of an article, as the comments web service lists it.
 */
public class Comment {

	private long id;
	private String author;
	private Date date;
	private String content;
	private String replyingToAuthor;

	/**
	 * @param date may be null when the service's date could not be read
	 * @param replyingToAuthor author of the comment this one answers; null is kept as ""
	 */
	public Comment(long id, String author, Date date, String content, String replyingToAuthor) {
		this.id = id;
		this.author = author;
		this.date = date;
		this.content = content;
		this.replyingToAuthor = (replyingToAuthor != null) ? replyingToAuthor : "";
	}

	public long getId() {
		return id;
	}

	public String getAuthor() {
		return author;
	}

	public Date getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Never null: "" for a comment that answers nobody.
	 */
	public String getReplyingToAuthor() {
		return replyingToAuthor;
	}
}
