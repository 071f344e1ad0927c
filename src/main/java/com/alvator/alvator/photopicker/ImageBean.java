package com.alvator.alvator.photopicker;

/**
 * One image folder of the picker: its name, how many images it holds and its first image.
 */
public class ImageBean {

	private String folderName;
	private int imageCounts;
	private String firstImagePath;

	public String getFolderName() {

		return folderName;
	}

	public void setFolderName(String folderName) {

		this.folderName = folderName;
	}

	public void setImageCounts(int imageCounts) {

		this.imageCounts = imageCounts;
	}

	public void setFirstImagePath(String firstImagePath) {

		this.firstImagePath = firstImagePath;
	}
}
