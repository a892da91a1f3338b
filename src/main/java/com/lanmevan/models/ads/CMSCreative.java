package com.lanmevan.models.ads;

/**
 * One image of an ad: its link and, when the CMS gives one, its creative id.
 */
public class CMSCreative {
	private String creativeID;
	private String link;

	public CMSCreative(String creativeID, String link) {
		this.creativeID = creativeID;
		this.link = link;
	}

	public CMSCreative(String link) {
		this.link = link;
	}

	public String getCreativeID() {
		return creativeID;
	}

	public String getLink() {
		return link;
	}
}
