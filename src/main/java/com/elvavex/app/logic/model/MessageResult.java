package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A message from the server. A null subject marks a system message. read is kept only in the
 * local database.
 */
public class MessageResult implements Serializable {

	@SerializedName("id")
	private long id;
	@SerializedName("subject")
	private String subject;
	@SerializedName("bodyText")
	private String bodyText;
	@SerializedName("userDisplayName")
	private String userDisplayName;
	@SerializedName("userId")
	private String userId;
	@SerializedName("sendDate")
	private String sendDate;
	@SerializedName("read")
	private boolean read;

	public MessageResult() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBodyText() {
		return bodyText;
	}

	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}

	public String getUserDisplayName() {
		return userDisplayName;
	}

	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * "yyyy-MM-dd..." from the server; after a pass through the local database it holds the
	 * Iranian date string.
	 */
	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
