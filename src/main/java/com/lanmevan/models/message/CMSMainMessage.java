package com.lanmevan.models.message;

/**
 * Message posted to CMSMain: a message word (see CMSConstants) and the action it is for.
 */
public class CMSMainMessage {

	String message;
	String forActionId;

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public String getForActionId() {
		return forActionId;
	}
	public void setForActionId(String forActionId) {
		this.forActionId = forActionId;
	}
}
