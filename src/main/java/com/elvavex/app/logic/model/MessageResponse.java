/*
 * Serializable envelope holding a list of MessageResult entries and meta.
 */
package com.elvavex.app.logic.model;

import java.io.Serializable;
import java.util.List;

public class MessageResponse implements Serializable {

	public List<MessageResult> data;
    public Meta meta;
}
