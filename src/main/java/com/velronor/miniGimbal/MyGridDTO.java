/*
 * An immutable pair of a label and an icon resource id, which MyGridAdapter reads to fill one grid
 * cell.
 */
package com.velronor.miniGimbal;

/** One item of the main screen's mode grid: its label and icon. */
public class MyGridDTO {

	private final String name;
	private final int imageId;

	public MyGridDTO(String name, int imageId) {
		this.name = name;
		this.imageId = imageId;
	}

	public String getName() {
		return name;
	}

	public int getImageId() {
		return imageId;
	}
}
