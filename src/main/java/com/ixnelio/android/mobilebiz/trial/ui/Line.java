/*
 * Holds one comma-separated row of text as a list of cells, plus a flag that marks header rows.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import java.util.ArrayList;

public class Line {

	public ArrayList<Cell> cells = new ArrayList<Cell>();
	public boolean header;
	
	public Line(String line) {
		// String.split drops trailing empty fields, so "a,b,," gives two cells while "a,,b" gives
		// three.
		String[] vals = line.split(",");
		for (int i = 0 ; i < vals.length ; i++) {
			Cell cell = new Cell(vals[i]);
			cells.add(cell);
		}
	}
	
	/**
	 * The byte value is never read; choosing this constructor is what sets header.
	 */
	public Line(String line, byte flag) {
		this(line);
		header = true;
	}
	
	public ArrayList<Cell> getCells() {
		return cells;
	}
	
	public boolean getHeader() { return header;	}
}
