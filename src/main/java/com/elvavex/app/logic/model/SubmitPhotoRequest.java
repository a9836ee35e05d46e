/*
 * Names an object by type and ID along with an uploaded picture path; the constructor takes the id
 * second and the path third.
 */
package com.elvavex.app.logic.model;

import java.io.Serializable;

public class SubmitPhotoRequest implements Serializable {

    public String ObjectType;

    public String UploadedPicturePath;

    public String ID;

    public SubmitPhotoRequest(String objectType, String id, String uploadedPicturePath) {
        this.ObjectType = objectType;
        this.UploadedPicturePath = uploadedPicturePath;
        this.ID = id;
    }
}
