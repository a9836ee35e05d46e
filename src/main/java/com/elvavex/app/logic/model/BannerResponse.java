/*
 * Response shape pairing a Meta block with a list of banners.
 */
package com.elvavex.app.logic.model;

import java.util.List;

public class BannerResponse {
    public Meta meta;
    public List<BannerItem> data;

}
