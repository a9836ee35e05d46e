/*
 * Icon address built by joining the stored URL parts.
 */
package com.elvavex.app.logic.model;

import java.io.Serializable;

public class CategoryIcon implements Serializable {
    public String extension;
    public String postfixUrl;
    public String prefixUrl;

    public String getURL() {
        return prefixUrl + postfixUrl + extension;
    }
    /**
     * Puts size after the prefix and state before the extension: "p/", "32", "/a", "_on" and
     * ".png" give "p/32/a_on.png".
     */
    public String getURL(final String size,final String state) {
        return prefixUrl + size + postfixUrl + state + extension;
    }
}
