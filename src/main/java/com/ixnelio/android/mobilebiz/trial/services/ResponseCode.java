package com.ixnelio.android.mobilebiz.trial.services;

/**
 * The Market's billing response codes, in the order of their numeric values.
 */
public enum ResponseCode {
	RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE,
	RESULT_DEVELOPER_ERROR, RESULT_ERROR;

	/**
	 * The code of a numeric value; unknown values are RESULT_ERROR.
	 */
	public static ResponseCode fromCode(int code) {
		ResponseCode[] values = values();
		return code < 0 || code >= values.length ? RESULT_ERROR : values[code];
	}
}
