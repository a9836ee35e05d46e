/*
 * Sign-up request for an external provider, serialized under capitalized keys such as AccessToken.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

public class ExternalSignup {

	@SerializedName("Provider")
	public String provider;

	@SerializedName("UserName")
	public String username;

	@SerializedName("Password")
	public String password;

	@SerializedName("AccessToken")
	public String accessToken;

	/**
	 * Parameter order is user name, password, provider, token, which differs from the field order;
	 * calls must follow it.
	 */
	public ExternalSignup(String userName, String password, String provider, String accessToken) {
		this.username = userName;
		this.password = password;
		this.provider = provider;
		this.accessToken = accessToken;
	}
}
