package com.android.util;

/**
 * Part of the Google Play billing stand-in (see IabHelper): a failed billing query.
 */
public class IabException extends Exception {

	public IabException(String message, Throwable cause) {
		super(message, cause);
	}
}
