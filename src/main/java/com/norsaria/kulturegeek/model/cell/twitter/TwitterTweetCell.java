package com.norsaria.kulturegeek.model.cell.twitter;

import com.norsaria.kulturegeek.model.Tweet;

/**
 * Cell of the twitter list
 * TwitterTweetCell is the cell in the list that shows a tweet.
 */
public class TwitterTweetCell extends TwitterCell {

	private Tweet tweet;

	/**
	 * Create a TwitterTweetCell
	 * @param tweet the tweet shown by this cell
	 */
	public TwitterTweetCell(Tweet tweet) {
		super();
		this.tweet = tweet;
	}

	/**
	 * @return the tweet
	 */
	public Tweet getTweet() {
		return tweet;
	}
}
