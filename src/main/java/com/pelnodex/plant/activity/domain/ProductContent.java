package com.pelnodex.plant.activity.domain;

import java.io.Serializable;

/**
 * One block of a post: type "1" holds an image URL, any other type text.
 */
public class ProductContent implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
	private String content;

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
