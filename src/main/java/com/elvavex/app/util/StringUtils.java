/*
 * getPath tries the cases in order: a plain file Uri, then a document Uri sorted by provider
 * authority, then any other content Uri. Every branch that reads a provider goes through
 * getDataColumn, which queries one column and closes its cursor. Any case it cannot resolve
 * returns null.
 */
package com.elvavex.app.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class StringUtils {

    /**
     * Returns the file path behind a gallery or file Uri, or null when none can be found. File
     * Uris give their path; media documents, external-storage documents and downloads are
     * resolved, and other content Uris are asked for their "_data" column.
     */
    public static String getPath(Context context, Uri uri) {
        // The path is returned without checking that the file exists.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document Uris use the content scheme as well, so they must be checked here before the
        // plain content branch below.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // An id of the form "type:rest" splits into its type and the rest; an id with no colon
            // gives one element.
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // "primary:DCIM/a.jpg" is DCIM/a.jpg on the primary external storage.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    // Only the primary volume maps to a path; other volume ids return null.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A "raw:" id carries the path itself, e.g. "raw:/storage/x.pdf" gives
                // "/storage/x.pdf".
                if (docId.startsWith("raw:")) return docId.substring(4);
                Uri contentUri;
                try {
                    // A numeric id becomes a row of the public downloads table; a non-numeric id
                    // ends in null.
                    contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                } catch (NumberFormatException e) {
                    return null;
                }
                return getDataColumn(context, contentUri, null, null);
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // "image:42" is row 42 of the images table.
                Uri contentUri;
                // Any type other than video or audio, unknown ones included, is looked up in the
                // images table.
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            // Document Uris from any other provider are not resolved.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A content Uri that is not a document, such as one from a gallery app, is queried
            // directly.
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // An empty result makes moveToFirst false, so null is returned; only the first row is
            // read.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            // A failed query or a missing column is logged and ends in null rather than throwing.
            e.printStackTrace();
        } finally {
            // Runs on every path, the early return included, so the cursor is always closed.
            if (cursor != null) cursor.close();
        }
        return null;
    }
}
