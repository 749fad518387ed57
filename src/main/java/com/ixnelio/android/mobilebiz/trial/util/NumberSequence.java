package com.ixnelio.android.mobilebiz.trial.util;

/**
 * How one transaction type of a company is numbered: prefix, the next number padded to a least
 * number of digits with a filler, suffix, and the step between numbers.
 */
public class NumberSequence {
	private final long companyId;
	private final String type;
	private final String prefix;
	private final String suffix;
	private long nextNo;
	private final int minDigits;
	private final String digitFiller;
	private final int interval;
	private final boolean override;

	public NumberSequence(long companyId, String type, String prefix, String suffix, long nextNo, int minDigits,
			String digitFiller, int interval, boolean override) {
		this.companyId = companyId;
		this.type = type;
		this.prefix = prefix == null ? "" : prefix;
		this.suffix = suffix == null ? "" : suffix;
		this.nextNo = nextNo < 1 ? 1 : nextNo;
		this.minDigits = minDigits < 0 ? 0 : minDigits;
		this.digitFiller = digitFiller == null || digitFiller.length() == 0 ? "0" : digitFiller;
		this.interval = interval < 1 ? 1 : interval;
		this.override = override;
	}

	/** INV-, QT-, SO-... by type. */
	public static String defaultPrefix(String type) {
		if ("invoice".equals(type)) {
			return "INV-";
		}
		if ("estimate".equals(type)) {
			return "QT-";
		}
		if ("salesorder".equals(type)) {
			return "SO-";
		}
		if ("cashsale".equals(type)) {
			return "CS-";
		}
		if ("purchaseorder".equals(type)) {
			return "PO-";
		}
		if ("itemreceipt".equals(type)) {
			return "IR-";
		}
		if ("vendorbill".equals(type)) {
			return "BILL-";
		}
		if ("customerpayment".equals(type)) {
			return "PAY-";
		}
		return "";
	}

	/** The number as shown on the transaction, e.g. INV-0007. */
	public String format(long number) {
		StringBuilder digits = new StringBuilder(String.valueOf(number));
		while (digits.length() < minDigits) {
			digits.insert(0, digitFiller.charAt(0));
		}
		return prefix + digits + suffix;
	}

	/** The sequence goes on after the number just used. */
	public void advance(long used) {
		if (used >= nextNo || override) {
			nextNo = used + interval;
		}
	}

	/** The last run of digits in a transaction number, e.g. 12 from "INV-0012"; 0 without digits. */
	public static long parseNumber(String number) {
		return parseNumber(number, 0);
	}

	public static long parseNumber(String number, long defaultValue) {
		if (number == null) {
			return defaultValue;
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\D*$").matcher(number);
		return m.find() ? Long.parseLong(m.group(1)) : defaultValue;
	}

	public long getCompanyId() {
		return companyId;
	}

	public String getType() {
		return type;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public long getNextNo() {
		return nextNo;
	}

	public int getMinDigits() {
		return minDigits;
	}

	public String getDigitFiller() {
		return digitFiller;
	}

	public int getInterval() {
		return interval;
	}

	public boolean isOverride() {
		return override;
	}
}
