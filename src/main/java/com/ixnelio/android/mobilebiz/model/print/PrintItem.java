package com.ixnelio.android.mobilebiz.model.print;

/**
 * One status of a print configuration and the watermark text printed for it.
 */
final class PrintItem {
	final String id;
	final String watermarkText;

	PrintItem(String id, String watermarkText) {
		this.id = id;
		this.watermarkText = watermarkText;
	}
}
