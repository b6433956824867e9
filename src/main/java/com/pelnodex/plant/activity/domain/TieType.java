/*
 * Carries one type entry with an int typeId, the string fields fatherId, typeTitle, typeImageUrl,
 * typeDes, weight and isHidden, and an optional list of TieTypeInfo children in sub. Being
 * Serializable, it can be put into a Bundle or Intent extras as a whole. getSize and get let a
 * caller read the children without first checking sub for null.
 */
package com.pelnodex.plant.activity.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class TieType implements Serializable {
	private static final long serialVersionUID = 625492301406169922L;
	
	private int typeId;
	private String fatherId;
	private String typeTitle;
	private String typeImageUrl;
	private String typeDes;
	private String weight;
	private String isHidden;
	private ArrayList<TieTypeInfo> sub;

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getFatherId() {
		return fatherId;
	}

	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}

	public String getTypeTitle() {
		return typeTitle;
	}

	public void setTypeTitle(String typeTitle) {
		this.typeTitle = typeTitle;
	}

	public String getTypeImageUrl() {
		return typeImageUrl;
	}

	public void setTypeImageUrl(String typeImageUrl) {
		this.typeImageUrl = typeImageUrl;
	}

	public String getTypeDes() {
		return typeDes;
	}

	public void setTypeDes(String typeDes) {
		this.typeDes = typeDes;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getIsHidden() {
		return isHidden;
	}

	public void setIsHidden(String isHidden) {
		this.isHidden = isHidden;
	}

	public ArrayList<TieTypeInfo> getSub() {
		return sub;
	}

	public void setSub(ArrayList<TieTypeInfo> sub) {
		this.sub = sub;
	}
	
	/**
	 * Returns null only when sub is null; an index outside the list still throws
	 * IndexOutOfBoundsException from ArrayList.get.
	 */
	public TieTypeInfo get(int position){
		return sub!=null?sub.get(position):null;
	}

	/**
	 * Reports 0 for a null sub, so a loop bounded by getSize never calls get on a missing list.
	 */
	public int getSize() {
		return sub!=null?sub.size():0;
	}
}
