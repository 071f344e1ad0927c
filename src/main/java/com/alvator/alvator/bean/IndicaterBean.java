package com.alvator.alvator.bean;

/**
 * One indicator dot of the photo viewer.
 */
public class IndicaterBean {

	private boolean isSelected;

	public boolean isSelected() {

		return isSelected;
	}

	public void setSelected(boolean selected) {

		isSelected = selected;
	}
}
