/*
 * Contract for anything that can hand out a SaleList.
 */
package com.ixnelio.android.mobilebiz.trial.util;

public interface SaleProvider 
{
  public SaleList getSaleList();

}
