/*
 * Holds the fields of a push notification payload as public members and derives lists and flags
 * from its raw string fields. Comma-separated package names and a JSON array of key/value intent
 * extras are parsed afresh on each call. The image path checks treat blank values as absent.
 */
package com.elvavex.app.Notification;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavex.app.Global;

import java.util.ArrayList;
import java.util.List;

public class GcmMessageModel {

    public Integer notificationId;
    public String text;
    public String title;
    public boolean sound;
    public boolean led;
    public boolean vibrate;
    public String imagePath;
    public boolean selfIcon;
    public String intent_Action;
    public String intent_Type;
    public String intent_Data;
    public boolean intent_StandardLaunchPackage;
    public String intent_PackageData;
    public String intent_Package;
    public String intent_ExtrasJson;
    public boolean autoCancel;
    public boolean saveToLocal;
    public String backgroundImagePath;
    public Integer minVersion;
    public Integer maxVersion;
    public String allowPackages;


    public class KeyValueModel
    {
        public String key;
        public String value;

        public KeyValueModel(String key,String value){
            this.key = key;
            this.value=value;
        }
    }

    /**
     * Returns lowercased, trimmed package names. Null, empty and "*" all give an empty list, and
     * "A.b, c" gives ["a.b", "c"]. Blank entries such as the one in "a,,b" stay in the list as
     * empty strings.
     */
    public List<String> getAllowPackages() {
        if(allowPackages==null || allowPackages.equals("*") || allowPackages.equals(""))
        {
            return new ArrayList<>();
        }
        List<String> res = new ArrayList<>();
        for (String s: allowPackages.split(","))
            res.add(s.toLowerCase().trim());
        return res;
    }

    public List<KeyValueModel> getIntentExtras() {
        if(Global.isNullOrWhiteSpace(this.intent_ExtrasJson))
            return new ArrayList<>();
        Gson gson = new Gson();
        // Gson reads a JSON array of objects with key and value fields, and a new list is built on
        // every call.
        return gson.fromJson(this.intent_ExtrasJson, new TypeToken<List<KeyValueModel>>(){}.getType());
    }

    public boolean hasImagePath() {
        // The words "me" and "self", in any letter case, count as no image path, just like null or
        // blank.
        return !Global.isNullOrWhiteSpace(this.imagePath) && !imagePath.toLowerCase().equals("me") && !imagePath.toLowerCase().equals("self");
    }

    public boolean hasBackgroundImagePath() {
        return !Global.isNullOrWhiteSpace(this.backgroundImagePath);
    }

}
