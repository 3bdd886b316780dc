/*
 * A request bean of five strings: the session token, the feedback text, the sender, the app
 * version and the OS type. All of them start empty, so a field left unset is sent as an empty
 * string; it is null only if a setter is given null. The caller fills every field.
 */
package com.renrirex.isv.schoolbus.domain;

/**
 * The feedbackService request.
 */
public class FeedbackRequestObject {
	private String token = "";
	private String feedbackContent = "";
	private String sender = "";
	private String appVersion = "";
	private String osType = "";

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getFeedbackContent() {
		return feedbackContent;
	}

	public void setFeedbackContent(String feedbackContent) {
		this.feedbackContent = feedbackContent;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}
}
