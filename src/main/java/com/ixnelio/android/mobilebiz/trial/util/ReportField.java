package com.ixnelio.android.mobilebiz.trial.util;

import java.util.ArrayList;

/**
 * A field reports and lists can show or filter by: its id, its column name, its label and its type
 * (1 text, 3 yes/no, 5 number, 7 amount ...). Built with choices, it also holds a multiple-choice
 * pick of values (labels shown, values kept) and which of them are selected.
 */
public class ReportField {
	private final String id;
	private final String name;
	private final String label;
	private final int type;
	private final String[] labels;
	private final String[] values;
	private final boolean[] selected;

	public ReportField(String id, String name, String label, int type) {
		this(id, name, label, type, new String[0], new String[0]);
	}

	public ReportField(String id, String name, String label, int type, String[] labels, String[] values) {
		this.id = id;
		this.name = name;
		this.label = label;
		this.type = type;
		this.labels = labels;
		this.values = values;
		this.selected = new boolean[values.length];
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFieldName() {
		return name;
	}

	public String getColumn() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public Integer getType() {
		return type;
	}

	public String[] getLabels() {
		return labels;
	}

	public boolean[] getSelection() {
		return selected;
	}

	public void select(int index, boolean checked) {
		selected[index] = checked;
	}

	public int selectedCount() {
		int n = 0;
		for (boolean b : selected) {
			if (b) {
				n++;
			}
		}
		return n;
	}

	/** The values of the selected choices, comma-separated. */
	public String selectedValues() {
		return join(values);
	}

	/** The labels of the selected choices, comma-separated (empty when none is). */
	public String summary() {
		return join(labels);
	}

	private String join(String[] from) {
		ArrayList<String> picked = new ArrayList<String>();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				picked.add(from[i]);
			}
		}
		return android.text.TextUtils.join(",", picked);
	}
}
