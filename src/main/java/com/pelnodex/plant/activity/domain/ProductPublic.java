package com.pelnodex.plant.activity.domain;

/**
 * One block being written in the editor: type 0 text, 1 an uploaded image's URL.
 */
public class ProductPublic {
	private int type;
	private String content;

	public ProductPublic(int type, String content) {
		this.type = type;
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
