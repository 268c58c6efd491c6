package com.talnenia.plugsurfing.views;

/**
 * One choice in a filter dialog: its name and whether it is selected.
 */
public class States {
	public String name;
	private boolean selected;

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
