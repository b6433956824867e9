/*
 * Holds one int, succ, and one String, des, behind plain getters and setters.
 */
package com.pelnodex.plant.activity.domain;

public class Code {
	private int succ;
	private String des;
	public int getSucc() {
		return succ;
	}
	public void setSucc(int succ) {
		this.succ = succ;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
}
