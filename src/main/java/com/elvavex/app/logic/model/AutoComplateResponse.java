/*
 * Response shape pairing a Meta block with a list of strings.
 */
package com.elvavex.app.logic.model;

import java.util.List;

public class AutoComplateResponse {
    public Meta meta;
    public List<String> data;

}
