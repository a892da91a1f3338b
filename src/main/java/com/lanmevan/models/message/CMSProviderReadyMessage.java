package com.lanmevan.models.message;

/**
 * Posted by a provider when its readiness for an ad type is set.
 */
public class CMSProviderReadyMessage {

	String providerId;
	int forActionType;

	public String getProviderId() {
		return providerId;
	}
	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public int getForActionType() {
		return forActionType;
	}
	public void setForActionType(int forActionType) {
		this.forActionType = forActionType;
	}
}
