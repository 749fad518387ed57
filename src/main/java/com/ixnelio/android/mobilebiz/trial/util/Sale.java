/*
 * Serializable value holder for one sale. The constructor sets the identity, name, date, amount,
 * status and customer fields, and setters later add the memo and the paid, tax and discount
 * amounts. The format methods turn amounts into text with a caller-supplied DecimalFormat and give
 * an empty string for a tax or discount that was never set.
 */
package com.ixnelio.android.mobilebiz.trial.util;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Serializing a Sale also serializes owner, so it succeeds only if that SaleStore object is
 * serializable too.
 */
public final class Sale implements Serializable
{

  public Sale(SaleStore saleStore, String saleId, String saleType, String saleName, Calendar saleDate, double saleAmount, String saleStatusId,
        String saleStatus, String customerName, String customerId, String customerCode)
  {
    this.owner = saleStore;
    this.saleId = saleId;
    this.saleType = saleType;
    this.saleName = saleName;
    this.saleDate = saleDate;
    this.saleAmount = saleAmount;
    this.statusId = saleStatusId;
    this.status = saleStatus;
    this.customerName = customerName;
    this.customerId = customerId;
    this.customerCode = customerCode;
  }
  
  public final String getSaleId()
  {
    return saleId;
  }

  public final String formatTaxAmount(DecimalFormat decimalFormat)
  {
    // taxAmount is a nullable Double, so null means no tax was set. With the pattern #,##0.00, a
    // tax of 1234.5 gives 1,234.50.
    if (taxAmount != null)
      return decimalFormat.format(taxAmount);
    else
      return "";
  }

  public final void setPaidAmount(double amount)
  {
    this.paidAmount = amount;
  }

  public final void setTaxAmount(Double amount)
  {
    this.taxAmount = amount;
  }

  public final void setSaleName(String saleName)
  {
    this.saleName = saleName;
  }

  public final String getSaleType()
  {
    return saleType;
  }

  public final String formatDiscountAmount(DecimalFormat decimalFormat)
  {
    if (discountAmount != null)
      return decimalFormat.format(discountAmount);
    else
      return "";
  }

  public final void setDiscountAmount(Double amount)
  {
    this.discountAmount = amount;
  }

  public final void setMemo(String memo)
  {
    this.memo = memo;
  }

  public final String getSaleName()
  {
    return saleName;
  }

  public final String formatPaidAmount(DecimalFormat decimalFormat)
  {
    // paidAmount is a primitive that starts at 0, so an unpaid sale formats as zero (for example
    // 0.00) and never as an empty string.
    return decimalFormat.format(paidAmount);
  }

  public final Calendar getSaleDate()
  {
    // Returns the stored Calendar itself, so changing it changes this sale's date.
    return saleDate;
  }

  public final double getSaleAmount()
  {
    return saleAmount;
  }

  public final String getCustomerName()
  {
    return customerName;
  }

  public final String getCustomerId()
  {
    return customerId;
  }

  public final String getCustomerCode()
  {
    return customerCode;
  }

  public final String getMemo()
  {
    return memo;
  }
  
  @Override
  public final String toString()
  {
    // Leaves out the customer fields, the memo and the paid, tax and discount amounts; saleAmount
    // appears under two labels.
    return new StringBuffer()
      .append("saleamt("+saleAmount+") ")
      .append("saleId("+saleId+") ")
      .append("saleType("+saleType+") ")
      .append("saleName("+saleName+") ")
      .append("saleDate("+saleDate+") ")
      .append("saleAmount("+saleAmount+") ")
      .append("saleStatusId("+statusId+") ")
      .append("saleStatus("+status+") ")
      .toString();
  }
  
  final SaleStore owner;
  private Calendar saleDate;
  private String status;
  private String saleId;
  private String saleType;
  private String saleName;
  private double saleAmount;
  private String statusId;
  private String customerName;
  private String customerId;
  private String customerCode;
  private String memo;
  private double paidAmount;
  private Double taxAmount;
  private Double discountAmount;
}
