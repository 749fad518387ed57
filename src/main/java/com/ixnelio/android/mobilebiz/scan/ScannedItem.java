package com.ixnelio.android.mobilebiz.scan;

import java.io.Serializable;

/**
 * One scanned barcode: the item found for it (id, code, description, price) or, when none was
 * found, the barcode alone. Quantity, price and texts are edited in the scanned list.
 */
public class ScannedItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String barcode;
	public long itemId;
	public String name;
	public String description;
	public String price;
	public String quantity = "1";
	public boolean found;

	public ScannedItem(String barcode) {
		this.barcode = barcode;
		this.name = "";
		this.description = "";
		this.price = "";
	}

	public ScannedItem(String barcode, long itemId, String price, String name, String description) {
		this.barcode = barcode;
		this.itemId = itemId;
		this.price = price;
		this.name = name;
		this.description = description;
		this.found = true;
	}
}
