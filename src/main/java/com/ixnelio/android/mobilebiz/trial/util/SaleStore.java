/*
 * Keeps a statement as plain mutable state. addLine turns raw query columns into Sale rows that
 * point back to this store, and the setters take in totals, balance, dates and the open-sales
 * flag, none of which is derived here. getLines and getLineTemplates return the fields themselves,
 * so changes made through them change the store.
 */
package com.ixnelio.android.mobilebiz.trial.util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One customer's account statement: the balance before the start date, the sales and payments of
 * the period (as Sale rows, oldest first), the line texts by template key and the totals the
 * statement screen works out.
 */
public class SaleStore {
	/**
	 * Rows stay in the order addLine was called, since nothing here sorts them; the oldest-first
	 * order depends on the caller adding rows in that order.
	 */
	private final SaleList lines = new SaleList();
	private final Map<String, String> lineTemplates = new HashMap<String, String>();
	/**
	 * Set only by the constructor, since there is no setter, unlike the totals and balance below.
	 */
	private double previousBalance;
	/**
	 * These three stay 0 until their setters are called, and adding rows never updates them.
	 */
	private double totalCharges;
	private double totalCredits;
	private double balance;
	private boolean openSalesOnly;
	private Date startDate;
	private Date endDate;
	private Date statementDate;
	private final Long customerId;

	public SaleStore(double previousBalance, Long customerId) {
		this.previousBalance = previousBalance;
		this.customerId = customerId;
	}

	/** The customer whose statement this is. */
	public Long getCustomerId() {
		return customerId;
	}

	/**
	 * Adds one statement row; the date is in milliseconds.
	 */
	public Sale addLine(long id, String type, String name, long date, double amount, long statusId, String status,
			String customerName, long customerId, String customerCode) {
		// The Calendar uses the device's default zone, so the day a row falls on depends on that
		// zone; 0 ms is midnight on the first day of 1970 only in UTC.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		// Numeric ids and the status id become strings, so id 42 is stored as "42", and passing
		// this lets each Sale reach its statement.
		Sale sale = new Sale(this, String.valueOf(id), type, name, calendar, amount, String.valueOf(statusId), status,
				customerName, String.valueOf(customerId), customerCode);
		lines.add(sale);
		return sale;
	}

	public void setLineTemplate(String key, String text) {
		// A second call with the same key replaces the earlier text.
		lineTemplates.put(key, text);
	}

	public List<Sale> getLines() {
		return lines;
	}

	public Map<String, String> getLineTemplates() {
		return lineTemplates;
	}

	public double getPreviousBalance() {
		return previousBalance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public double getBalance() {
		return balance;
	}

	public void setTotalCharges(double totalCharges) {
		this.totalCharges = totalCharges;
	}

	public double getTotalCharges() {
		return totalCharges;
	}

	public void setTotalCredits(double totalCredits) {
		this.totalCredits = totalCredits;
	}

	public double getTotalCredits() {
		return totalCredits;
	}

	public void setOpenSalesOnly(boolean openSalesOnly) {
		this.openSalesOnly = openSalesOnly;
	}

	public boolean isOpenSalesOnly() {
		return openSalesOnly;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setStatementDate(Date statementDate) {
		this.statementDate = statementDate;
	}

	public Date getStatementDate() {
		return statementDate;
	}
}
