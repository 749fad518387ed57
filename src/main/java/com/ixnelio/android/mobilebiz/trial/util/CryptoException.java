package com.ixnelio.android.mobilebiz.trial.util;

/**
 * Thrown when AesCipher cannot encrypt, or when data does not decrypt under its key.
 */
public class CryptoException extends Exception {

	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
