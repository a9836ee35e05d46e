/*
 * Envelope holding a list of FollowModel entries and the response meta.
 */
package com.elvavex.app.logic.model;

import java.util.List;

public class FollowResponse {
    public List<FollowModel> data;
    public Meta meta;
}
