/*
 * Carries one child entry of a TieType, with the same seven fields as TieType except that typeId
 * is a String here rather than an int, and with no list of its own. It is Serializable, and the
 * explicit serialVersionUID keeps the stream version from being recomputed whenever the class is
 * edited.
 */
package com.pelnodex.plant.activity.domain;

import java.io.Serializable;

public class TieTypeInfo implements Serializable{
	private static final long serialVersionUID = -957346057825918060L;
	private String typeId;
	private String fatherId;
	private String typeTitle;
	private String typeImageUrl;
	private String typeDes;
	private String weight;
	private String isHidden;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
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

}
