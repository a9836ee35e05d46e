/*
 * Status code and message from a response; getMessage passes the message through
 * ElvavexErrorDictionary, while getOriginalMessage returns it as received.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;
import com.elvavex.app.ElvavexErrorDictionary;

public class Meta {
	@SerializedName("message")
	private String message;

	@SerializedName("statusCode")
	public int statusCode;

	public String getMessage() {
		return ElvavexErrorDictionary.getTranslatedMessage(message);
	}

	public String getOriginalMessage() {
		return message;
	}

}
