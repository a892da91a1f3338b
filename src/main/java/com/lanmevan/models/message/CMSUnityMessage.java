/*
 * Carries one placement id and whether that placement is ready, set and read through plain
 * accessors.
 */
package com.lanmevan.models.message;

/**
 * Readiness of one Unity Ads placement.
 */
public class CMSUnityMessage {

	String zoneID;
	boolean status;

	public String getZoneID() {
		return zoneID;
	}
	public void setZoneID(String zoneID) {
		this.zoneID = zoneID;
	}

	public boolean getStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
}
