/*
 * Holds an ad type and a status flag as a plain mutable message with getters and setters.
 */
package com.lanmevan.models.message;

public class CMSChartBoostMessage {

	int forAdType;
	boolean status;
	

	public int getForAdType() {
		return forAdType;
	}
	public void setForAdType(int forAdType) {
		this.forAdType = forAdType;
	}


	public boolean getStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}

}
