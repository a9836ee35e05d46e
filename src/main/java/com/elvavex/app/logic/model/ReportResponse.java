/*
 * Outcome of a report call: a success flag, an error text and a response message.
 */
package com.elvavex.app.logic.model;

public class ReportResponse {

	public boolean Succeed;
	public String ErrorMessage;
	public String ResponseMsg;

}
