/*
 * Lets the user crop an image passed in as a Uri extra and hands the result back. onCreate reads
 * the Uri. loadBitmap decodes it, scaled down to a pixel budget chosen by screen size, and the
 * bitmap is shown in a fixed-aspect CropImageView. Pressing the next button runs crop, which saves
 * the cropped bitmap to the MediaStore. It then returns the saved image's URL string under
 * IMAGE_URI with result code CROP_SUCCESS and finishes.
 */
package com.elvavex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.elvavex.app.R;
import com.elvavex.app.util.TypefaceProvider;
import com.rey.material.widget.Button;

import java.io.IOException;
import java.io.InputStream;

public class CropActivity extends BaseActivity {

    private Bitmap croppedImage;
    private Uri uri;
    /**
     * Key used both for the incoming extra (a Parcelable Uri) and for the result extra (a String
     * URL), so readers of the result must use getStringExtra.
     */
    public static final String IMAGE_URI = "imageUri";
    /**
     * Custom result code that callers match in onActivityResult instead of RESULT_OK.
     */
    public static final int CROP_SUCCESS = 85;
    private Bitmap bitmap;
    private CropImageView cropImageView;
    /**
     * Value passed to CropImageView.setGuidelines as the guideline mode.
     */
    private static final int ON_TOUCH = 1;


    public static Intent createIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra(IMAGE_URI, uri);
        return intent;
    }

    /**
     * Only the extras of this result Intent reach the caller. The URL string may be null if the
     * MediaStore insert fails.
     */
    private void crop() {
        croppedImage = cropImageView.getCroppedImage();
        String croppedImageUrl = saveImageInDir(croppedImage);
        Intent intent = new Intent(this, GalleryGridActivity.class);
        intent.putExtra(IMAGE_URI, croppedImageUrl);
        setResult(CROP_SUCCESS, intent);
        finish();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(R.string.crop_image);
        toolbar.findViewById(R.id.addPictureBtn).setVisibility(View.GONE);
        toolbar.findViewById(R.id.backBtn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
        setSupportActionBar(toolbar);
        setTitle("");
    }

    /**
     * Decodes in two passes, bounds first and then pixels, and compares the resource budget
     * against raw width times height. Any IOException yields null.
     */
    private Bitmap loadBitmap(Uri uri) {
        Bitmap bm = null;
        try {
            Configuration config = getResources().getConfiguration();
            int deviceScreenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            int maxMegaPixel = 0;
            if (deviceScreenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                maxMegaPixel = getResources().getInteger(R.integer.max_mega_pixel_small);
            } else {
                maxMegaPixel = getResources().getInteger(R.integer.max_mega_pixel_large);

            }
            InputStream in = getContentResolver().openInputStream(uri);
            Options options = new Options();
            options.inScaled = false;
            options.inDither = false;
            options.inPreferredConfig = Config.ARGB_8888;

            // The bounds-only pass fills outWidth and outHeight without allocating pixels. It
            // consumes the stream, so the stream is closed and reopened below.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            int scale = 1;

            double image_mega_pixel = (options.outWidth * options.outHeight * (1.0 / Math.pow(scale, 2)));
            // Finds the smallest integer scale whose squared reduction fits the budget. With a
            // budget of 4,000,000, a 4000x3000 image (12,000,000) fails at scale 1 and fits at
            // scale 2 (3,000,000).
            while (image_mega_pixel > maxMegaPixel) {
                scale++;
                image_mega_pixel = (options.outWidth * options.outHeight * (1.0 / Math.pow(scale, 2)));
            }
            Log.d("Merge Activity", "scale = " + scale + ", orig-width: "
                    + options.outWidth + ", orig-height: " + options.outHeight);

            in = getContentResolver().openInputStream(uri);
            if (scale > 1) {
                // Steps back one so the sampled decode stays at or above the budget, and the exact
                // resize below then brings it down. In the example scale becomes 1, so the full
                // 4000x3000 image is decoded. The fresh Options drops the earlier decode settings.
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                options = new Options();
                options.inSampleSize = scale;
                Bitmap scaledBitmap = BitmapFactory.decodeStream(in, null, options);
                int heightFirstSample = scaledBitmap.getHeight();
                int widthFirstSample = scaledBitmap.getWidth();
                // resize to desired dimensions
                Log.d("Merge Activity " , "1th scale operation dimenions - width: " + widthFirstSample + ",height: " +
                        heightFirstSample);
                // Solves width times height equal to the budget at the sampled aspect ratio. For
                // the example, ratio 1.333 gives height x = 1732, factor y = 0.577 and width 2309,
                // about 3,999,000 pixels.
                double ratio = (double) widthFirstSample / (double) heightFirstSample;
                double x = Math.sqrt((double) maxMegaPixel / ratio);
                double y = x / heightFirstSample;
                int finalWidth = (int) (y * widthFirstSample);
                int finalHeight = (int) x;
                bm = Bitmap.createScaledBitmap(scaledBitmap, finalWidth, finalHeight, true);
                // The intermediate bitmap is freed at once because only the resized copy is kept.
                scaledBitmap.recycle();
                System.gc();
            } else {
                // Images already within the budget are decoded at native size with default
                // options.
                bm = BitmapFactory.decodeStream(in);
            }

            in.close();
            if (bm != null) {
                Log.d("Merge Activity ", "bitmap size - width: " + bm.getWidth() + ", height: " + bm.getHeight());
            }
        } catch (IOException e) {
            bm = null;
        }
        return bm;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays a slide-back animation as the screen exits.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        initToolbar();
        // The Uri comes from createIntent, and the crop frame is locked to a fixed aspect ratio.
        uri = getIntent().getParcelableExtra(IMAGE_URI);
        cropImageView = (CropImageView) findViewById(R.id.crop_image);
        cropImageView.setFixedAspectRatio(true);
        bitmap = loadBitmap(uri);
        cropImageView.setImageBitmap(bitmap);
        cropImageView.setGuidelines(ON_TOUCH);
        Button next = (Button) findViewById(R.id.nextbutton);
        next.setTypeface(TypefaceProvider.getDefaultTypeFace(this));
        next.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                crop();
            }
        });
    }

    /**
     * Inserts the bitmap into the device MediaStore with title "elvavex.jpg" and returns the
     * content URL string.
     */
    public String saveImageInDir(Bitmap croppedImage) {
        return (MediaStore.Images.Media.insertImage(getContentResolver(), croppedImage, "elvavex.jpg", "image"));
    }


}
