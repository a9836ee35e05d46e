/*
 * Version-check reply: data holds the current and minimum version codes, the platform, a change
 * description and titled download links. The getters reach into data and meta without null checks,
 * so a reply missing either one throws NullPointerException.
 */
package com.elvavex.app.logic.model;

import java.util.List;

public class UpdateResponse {
    public Data data;
    public Meta meta;

    public Data getData() {
        return data;
    }

    public String getDataChangeDescription() {
        return data.changeDescription;
    }

    /**
     * position must lie between 0 and getDataDownloadLinkListSize() minus 1, or List.get throws
     * IndexOutOfBoundsException; with two links, position 1 returns the second URL.
     */
    public String getDataDownloadLink(int position) {
        return data.downloadLinks.get(position).url;
    }

    public int getDataDownloadLinkListSize() {
        return data.downloadLinks.size();
    }

    public String getDataDownloadLinkTitle(int position) {
        return data.downloadLinks.get(position).title;
    }

    public String getDataMinimumVersionCode() {
        return data.minimumVersionCode;
    }

    public String getDataPlatform() {
        return data.platform;
    }

    public String getDataVersionCode() {
        return data.versionCode;
    }

    public int getMetaCode() {
        return meta.statusCode;
    }

    public String getMetaMessage() {
        return meta.getMessage();
    }

    public class Data {
        public List<DownloadLink> downloadLinks;
        public String changeDescription;
        public String minimumVersionCode;
        public String versionCode;
        public String platform;

        public List<DownloadLink> getDownloadLinks() {
            return downloadLinks;
        }
    }

    public class DownloadLink {
        public String url;
        public String title;
    }
}
