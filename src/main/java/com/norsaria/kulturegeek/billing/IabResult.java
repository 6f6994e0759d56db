package com.norsaria.kulturegeek.billing;

/**
 * Outcome of a billing operation: the store's response code (0 is success) or one of
 * IabHelper's own negative codes, with a message for the log.
 */
public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	/**
	 * @return the response code
	 */
	public int getResponse() {
		return response;
	}

	/**
	 * @return true if the store answered OK
	 */
	public boolean isSuccess() {
		return response == IabHelper.RESPONSE_OK;
	}

	/**
	 * @return true if the operation failed
	 */
	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}

}
