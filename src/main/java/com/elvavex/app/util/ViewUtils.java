/*
 * Static helpers for images and views. They re-encode pictures as JPEG files, build filled circle
 * drawables from color strings, pick a grid column count from the screen size, and show or hide
 * the soft keyboard. The methods hold no shared state. getGridViewNumColumns gets its size value
 * from getDeviceSize. Both compressImage variants return null when writing fails with an
 * IOException.
 */
package com.elvavex.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <h1>useful view functions</h1>
 * <br>
 * <b>Package</b> : com.elvavex.app.util<br>
 */
public class ViewUtils
{
    private static final int MAX_PIXELS = 5000000;
    /**
     * Decodes the image at temp's path and writes it back to that same path as JPEG, so the
     * original file contents are replaced.
     */
    public static File compressImage(Context context, File temp)
    {
        File file = null;
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // Options are left at their defaults, so the full bitmap is decoded with no
            // downsampling.
            Bitmap bitmap = BitmapFactory.decodeFile(temp.getAbsolutePath(), options);

            file = new File(temp.getAbsolutePath());
            FileOutputStream fos = new FileOutputStream(file);
            try
            {
                // Quality 65 on the 0 to 100 JPEG scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 65, fos);
                fos.flush();
            }
            finally
            {
                fos.close();
            }
            // Frees the bitmap's pixel memory once it has been written out.
            bitmap.recycle();

        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Callers see null instead of a file when an IOException is caught.
            file = null;
        }
        return file;
    }

    public static File compressImage(Context context, Uri uri)
    {
        File file = null;
        try
        {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            // Always writes to the same cache file named "temp", so each call overwrites the
            // previous result.
            file = new File(context.getCacheDir() + "/temp");
            FileOutputStream fos = new FileOutputStream(file);
            try
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 65, fos);
                fos.flush();
            }
            finally
            {
                fos.close();
            }
            bitmap.recycle();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * get circle id drawable for path drawable
     *
     * @param color color string
     * @return drawable
     */
    public static Drawable getCircleDrawable(String color)
    {
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setStyle(Paint.Style.FILL);
        try
        {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". An unparseable
            // string is caught below, and the oval keeps its default paint color.
            oval.getPaint().setColor(Color.parseColor(color));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return oval;
    }

    /**
     * get device size
     *
     * @param context context
     * @return device size
     */
    public static int getDeviceSize(Context context)
    {
        // Keeps only the size bits of screenLayout, for comparison with the SCREENLAYOUT_SIZE_*
        // constants.
        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize;
    }

    /**
     * get size for grid view (do not change attributes)
     *
     * @param context context
     * @return size for grid view
     */
    public static int getGridViewNumColumns(Context context)
    {
        // 4 is kept only for LARGE screens. SMALL, NORMAL and any unrecognized value give 3, and
        // XLARGE gives 5.
        int size = 4;
        switch (getDeviceSize(context))
        {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                size = 3;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                size = 3;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                size = 5;
                break;
            default:
                size = 3;
                break;
        }
        return size;
    }

    /**
     * set keyboard state
     * @param show show keyboard or not
     */
    public static void setKeyboardVisibility(Activity context, boolean show) {
        // Showing forces the keyboard open with toggleSoftInput. Hiding needs a currently focused
        // view, because its window token is passed to the input method manager.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        if (show)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        else
            imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
    }
}
