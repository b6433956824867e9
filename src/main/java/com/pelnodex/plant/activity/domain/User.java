package com.pelnodex.plant.activity.domain;

import java.io.Serializable;

/**
 * The user as login, getUserInfo and userInfoChange answer it, with the reply's succ and des.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	private int succ;
	private String des;
	private String userId;
	private String token;
	private String account;
	private String name;
	private String sex;
	private String sign;
	private String phone;
	private String imageUrl;
	private int score;
	private String title;
	private int level;
	private int exp;

	public int getSucc() {
		return succ;
	}

	public String getDes() {
		return des;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public String getAccount() {
		return account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getPhone() {
		return phone;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getScore() {
		return score;
	}

	public String getTitle() {
		return title;
	}

	public int getLevel() {
		return level;
	}

	public int getExp() {
		return exp;
	}
}
