package com.elvavex.app.util;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the folder and everything in it. Returns the number of entries deleted, the folder
     * itself included, so a folder holding 4 files gives 5.
     */
    public static int deleteFolder(File folder) {
        int count = 0;
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                count += deleteFolder(child);
            }
        }
        if (folder.delete()) count++;
        return count;
    }
}
