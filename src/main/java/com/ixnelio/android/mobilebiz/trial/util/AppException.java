package com.ixnelio.android.mobilebiz.trial.util;

/**
 * A rule of the app's data refused an action; the message tells the user why.
 */
public class AppException extends Exception {
	private static final long serialVersionUID = 1L;

	public AppException(String message) {
		super(message);
	}
}
