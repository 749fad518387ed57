package com.ixnelio.android.mobilebiz.trial.util;

/**
 * Thrown by the store when it refuses an operation, such as deleting a record that others use.
 */
public class AppException extends Exception {
	private static final long serialVersionUID = 1L;

	public AppException(String message) {
		super(message);
	}
}
