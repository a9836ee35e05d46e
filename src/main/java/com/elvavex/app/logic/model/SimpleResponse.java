/*
 * Response that carries only the metadata block and no data.
 */
package com.elvavex.app.logic.model;

public class SimpleResponse {

	public Meta meta;

}
