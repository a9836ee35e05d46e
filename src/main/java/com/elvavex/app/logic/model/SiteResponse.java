/*
 * Wraps one site in data beside the reply's meta status.
 */
package com.elvavex.app.logic.model;

public class SiteResponse {
    public SiteModel data;
    public Meta meta;
}
