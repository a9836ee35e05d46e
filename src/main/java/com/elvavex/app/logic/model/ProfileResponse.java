/*
 * Response holding the metadata block and a single UserModel as its data.
 */
package com.elvavex.app.logic.model;

public class ProfileResponse {

	public Meta meta;
	public UserModel data;

}
