/*
 * Upload reply whose data carries tempUploadPath, next to meta.
 */
package com.elvavex.app.logic.model;

import java.io.Serializable;

public class UploadResponse implements Serializable {

    public class Data
    {
        public String tempUploadPath;
    }
    public Data data;
    public Meta meta;

}
