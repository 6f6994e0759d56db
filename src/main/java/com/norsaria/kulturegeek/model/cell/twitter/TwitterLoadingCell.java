package com.norsaria.kulturegeek.model.cell.twitter;

/**
 * Cell of the twitter list
 * TwitterLoadingCell is the cell in the list that indicates
 * that the twitter list is waiting for new tweets.
 * This cell has not any custom object.
 */
public class TwitterLoadingCell extends TwitterCell {
	
}
