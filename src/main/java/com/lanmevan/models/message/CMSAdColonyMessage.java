/*
 * Carries one zone id and whether that zone is available, set and read through plain accessors.
 */
package com.lanmevan.models.message;

/**
 * Availability of one AdColony zone.
 */
public class CMSAdColonyMessage {

	String zoneId;
	boolean status;

	public String getZoneId() {
		return zoneId;
	}
	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public boolean getStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
}
