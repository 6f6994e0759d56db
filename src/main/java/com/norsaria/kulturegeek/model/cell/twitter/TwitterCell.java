package com.norsaria.kulturegeek.model.cell.twitter;

/**
 * @class TwitterCell
 * Superclass of the twitter list cells
 *
 */
public class TwitterCell {
	
	/**
	 * Create a new TwitterCell
	 */
	public TwitterCell(){

	}
}
