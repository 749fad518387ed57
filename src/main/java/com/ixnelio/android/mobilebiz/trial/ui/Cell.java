/*
 * Holds one field's text with its first and last characters removed; null or empty input leaves
 * value null.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

public class Cell {

	public Cell(String val) {
		
		// strips the first and last character (the surrounding quotes)
		if (val != null && val.length() > 1) 
			value = val.substring(1, val.length() - 1);
		
		if (val != null) {			
			val.trim().length();
		}
	}
	
	public String getValue() {
		return value;
	}
	
	public String value;	
}
