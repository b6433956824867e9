package com.pelnodex.plant.activity.domain;

/**
 * A comment on a post; toUserId "0" means it replies to no one.
 */
public class ProductComment {
	private String fromUserId;
	private String fromName;
	private String fromImageUrl;
	private String toUserId;
	private String toName;
	private String comment;
	private String time;

	public String getFromUserId() {
		return fromUserId;
	}

	public String getFromName() {
		return fromName;
	}

	public String getFromImageUrl() {
		return fromImageUrl;
	}

	public String getToUserId() {
		return toUserId;
	}

	public String getToName() {
		return toName;
	}

	public String getComment() {
		return comment;
	}

	public String getTime() {
		return time;
	}
}
