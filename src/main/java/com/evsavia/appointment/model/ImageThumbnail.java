/*
 * Holds one thumbnail image string that callers set and read back; nothing here parses or stores
 * it.
 */
package com.evsavia.appointment.model;

/**
 * 缩略图
 */
public class ImageThumbnail {

	private String imageThumbnail;

	public String getImageThumbnail() {
		return imageThumbnail;
	}

	public void setImageThumbnail(String imageThumbnail) {
		this.imageThumbnail = imageThumbnail;
	}
}
