package com.norsaria.kulturegeek.model;

/**
 * One tweet of the timeline, as stored in the tweets table.
 */
public class Tweet {

	private long id;
	private long retweetId;
	private long replyStatusId;
	private long date;
	private String author;
	private String text;
	private String mediaURL;
	private String url;

	/**
	 * @param retweetId id to retweet (the original status for a retweet)
	 * @param replyStatusId id to reply to
	 * @param date time in milliseconds
	 * @param mediaURL url of the attached picture, or null/"" when there is none
	 * @param url link to the tweet
	 */
	public Tweet(long id, long retweetId, long replyStatusId, long date, String author, String text, String mediaURL,
			String url) {
		this.id = id;
		this.retweetId = retweetId;
		this.replyStatusId = replyStatusId;
		this.date = date;
		this.author = author;
		this.text = text;
		this.mediaURL = mediaURL;
		this.url = url;
	}

	public long getId() {
		return id;
	}

	public long getRetweetId() {
		return retweetId;
	}

	public long getReplyStatusId() {
		return replyStatusId;
	}

	public long getDate() {
		return date;
	}

	public String getAuthor() {
		return author;
	}

	public String getText() {
		return text;
	}

	public String getMediaURL() {
		return mediaURL;
	}

	public String getUrl() {
		return url;
	}
}
