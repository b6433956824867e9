/*
 * Response holder with the same succ and des fields as BaseResp plus an int collection. It does
 * not extend BaseResp, so code that expects a BaseResp cannot take it.
 */
package com.pelnodex.plant.domain.resp;

/**
 * 收藏列表
 *
 */
public class CollectResp {
	private int succ;
	private String des;
	private int collection;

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

	public int getCollection() {
		return collection;
	}

	public void setCollection(int collection) {
		this.collection = collection;
	}

}
