/*
 * Response holder with an int succ and a String des, read and written only through plain getters
 * and setters.
 */
package com.pelnodex.plant.domain.resp;

public class BaseResp {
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
