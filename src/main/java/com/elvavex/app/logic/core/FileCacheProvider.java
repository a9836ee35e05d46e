/*
 * Writes bitmaps to PNG files in one cache folder and reads them back, naming each file by the
 * decimal text of an int. getInstance builds the single instance from the first context it
 * receives, and that fixes the folder for the process. saveBitmap and loadBitmap build the same
 * path, so a bitmap saved under 42 is read back from "<cacheDir>/42".
 */
package com.elvavex.app.logic.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Process-wide store of bitmaps as files in the app's external cache directory (or the internal
 * cache directory when external storage is unavailable), named by an int.
 */
public class FileCacheProvider {
    private final String cacheDir;
    private Context context;

    private FileCacheProvider(Context context) {
        this.context = context;
        if (this.context == null)
            throw new RuntimeException("context must be valid!");
        File externalCacheDir = this.context.getExternalCacheDir();
        cacheDir = (externalCacheDir != null ? externalCacheDir : this.context.getCacheDir()).toString();

    }

    /**
     * Later calls ignore their context argument and return the instance created by the first call.
     */
    public static FileCacheProvider getInstance(Context context) {
        if (ourInstance == null)
            ourInstance = new FileCacheProvider(context);
        return ourInstance;
    }

    private static FileCacheProvider ourInstance = null;

    /**
     * Both methods are synchronized on the instance, so a read and a write in this process never
     * interleave. decodeFile returns null when the file is missing or cannot be decoded.
     */
    public synchronized Bitmap loadBitmap(int name) {
        String imagePath = cacheDir + File.separator + name;
        BitmapFactory.Options myBitmapOption = new BitmapFactory.Options();
        myBitmapOption.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap myBitmap = BitmapFactory.decodeFile(imagePath, myBitmapOption);
        return myBitmap;

    }

    public synchronized void saveBitmap(int name, Bitmap bitmap) {
        FileOutputStream stream = null;
        String imagePath = cacheDir + File.separator + name;
        File dir = new File(cacheDir);
        // FileOutputStream does not create parent folders, so the folder is made first if it is
        // absent.
        if (!dir.exists())
            dir.mkdirs();
        try {
            stream = new FileOutputStream(imagePath);
            // PNG is lossless, so the quality value 100 has no effect. Any failure is printed and
            // swallowed, and the caller gets no signal.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null)
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
}
