package com.pelnodex.plant.activity.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A post as the server sends it; sendTime is Unix seconds as a String.
 */
public class Product implements Serializable {
	private static final long serialVersionUID = 1L;

	private String productId;
	private String userId;
	private String productName;
	private String userName;
	private String userImageUrl;
	private String sendTime;
	private String specification;
	private List<ProductContent> productContent;
	private int commentCount;
	private int collectionCount;

	public String getProductId() {
		return productId;
	}

	public String getUserId() {
		return userId;
	}

	public String getProductName() {
		return productName;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getSpecification() {
		return specification;
	}

	public List<ProductContent> getProductContent() {
		return productContent;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public int getCollectionCount() {
		return collectionCount;
	}
}
