package com.alvator.alvator.photopicker;

import java.io.Serializable;

/**
 * One tile of the picker grid (first marks the camera tile); the picks travel between screens as
 * a Serializable list of these.
 */
public class ImgBean implements Serializable {

	private String filePath;
	private boolean selectFlag;
	private boolean first;

	public String getFilePath() {

		return filePath;
	}

	public void setFilePath(String filePath) {

		this.filePath = filePath;
	}

	public boolean isSelectFlag() {

		return selectFlag;
	}

	public void setSelectFlag(boolean selectFlag) {

		this.selectFlag = selectFlag;
	}

	public boolean isFirst() {

		return first;
	}

	public void setFirst(boolean first) {

		this.first = first;
	}
}
