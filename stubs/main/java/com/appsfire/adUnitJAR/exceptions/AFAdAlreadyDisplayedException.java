// Stand-in for the Appsfire ad SDK (an outside ad service): thrown when a modal ad is requested
// while one is already on screen.
package com.appsfire.adUnitJAR.exceptions;

public class AFAdAlreadyDisplayedException extends Exception {

	public AFAdAlreadyDisplayedException() {
		super("A modal ad is already displayed");
	}

}
