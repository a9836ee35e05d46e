/*
 * Category that Gson reads from JSON through its SerializedName keys, holding an id, a title and a
 * list of sub-categories. The two getUnicodeIcon methods map numeric ids to icon strings taken
 * from resources. One uses the category's own id and the other a sub-category id passed in; both
 * fall back to a fixed character for any id they do not list.
 */
package com.elvavex.app.logic.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.elvavex.app.R;

import java.io.Serializable;
import java.util.List;

public class CategoryEntity implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("subCategories")
    private List<SubCategoryEntity> subCategories;

    public CategoryEntity(int id, String title, List<SubCategoryEntity> subCategories) {
        this.id = id;
        this.title = title;
        this.subCategories = subCategories;
    }

    public int getId() {
        return id;
    }

    public List<SubCategoryEntity> getSubCategories() {
        return subCategories;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Maps the category id: for example, 8 gives icon_camera and 1 gives icon_ball. Ids 3 to 7, 11
     * and any other unlisted value get the default.
     */
    public String getUnicodeIcon(Context context) {
        String icon;
        switch (id) {
            case 8:
                icon = context.getString(R.string.icon_camera);
                break;
            case 1:
                icon = context.getString(R.string.icon_ball);
                break;
            case 9:
                icon = context.getString(R.string.icon_shopping);
                break;
            case 10:
                icon = context.getString(R.string.icon_cultury);
                break;
            case 13:
                icon = context.getString(R.string.icon_medical);
                break;
            case 2:
                icon = context.getString(R.string.icon_brush);
                break;
            case 12:
                icon = context.getString(R.string.icon_refresh);
                break;
            case 14:
                icon = context.getString(R.string.icon_bell);
                break;
            case 15:
                icon = context.getString(R.string.icon_deal);
                break
                        ;
            default:
                // The fallback is a literal character rather than a resource, so it does not
                // change with the context.
                icon = "\uF0A3";

        }
        return icon;
    }
    /**
     * Ignores this entity's id and uses its own numbering: here 1 gives icon_camera and 6 gives
     * icon_ball, while the category method maps 1 to icon_ball. The two tables cannot be swapped.
     */
    public String getUnicodeIcon(Context context, int subCategoryId) {
        String icon ;
        switch (subCategoryId) {
            case 1:
                icon = context.getString(R.string.icon_camera);
                break;
            case 2:
                icon = context.getString(R.string.icon_brush);
                break;
            case 3:
                icon = context.getString(R.string.icon_shopping);
                break;
            case 4:
                icon = context.getString(R.string.icon_cultury);
                break;
            case 5:
                icon = context.getString(R.string.icon_medical);
                break;
            case 6:
                icon = context.getString(R.string.icon_ball);
                break;

            default: icon ="\uF0A3";

        }
        return icon;
    }
}
