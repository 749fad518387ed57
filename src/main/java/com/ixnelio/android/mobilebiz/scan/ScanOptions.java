package com.ixnelio.android.mobilebiz.scan;

import java.io.Serializable;

/**
 * What a barcode scanning session makes: the transaction type, the customer, and whether item
 * descriptions and barcodes of unknown items are kept.
 */
public class ScanOptions implements Serializable {
	private static final long serialVersionUID = 1L;

	private String tranType;
	private long customerId;
	private boolean useDescriptions;
	private boolean useNonExisting;

	public ScanOptions(String tranType, boolean useDescriptions, boolean useNonExisting) {
		this.tranType = tranType;
		this.useDescriptions = useDescriptions;
		this.useNonExisting = useNonExisting;
	}

	public String getTranType() {
		return tranType;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public boolean isUseDescriptions() {
		return useDescriptions;
	}

	public void setUseDescriptions(boolean useDescriptions) {
		this.useDescriptions = useDescriptions;
	}

	public boolean isUseNonExisting() {
		return useNonExisting;
	}

	public void setUseNonExisting(boolean useNonExisting) {
		this.useNonExisting = useNonExisting;
	}
}
