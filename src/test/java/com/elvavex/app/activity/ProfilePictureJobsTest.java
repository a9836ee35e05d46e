/*
 * Tests uploading, choosing and deleting profile pictures through the gallery grid and the
 * slideshow. Two providers registered under MediaStore.AUTHORITY act as the system media store:
 * MediaStoreHost hands out numbered item Uris backed by cache files, and FullMediaStore refuses
 * every insert. crop drives the add-picture dialog, returns a generated image as the gallery's
 * pick, runs CropActivity and passes its result back to the screen; pickAndCrop also waits for the
 * success toast. The test registers the full store first, so the first crop uploads nothing, then
 * the working store; it reuses the grid intent to reopen the gallery between steps.
 */
package com.elvavex.app.activity;

import static com.elvavex.app.activity.AccountJobsTest.follow;
import static com.elvavex.app.activity.AccountJobsTest.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.elvavex.app.AppTest;
import com.elvavex.app.R;
import com.elvavex.app.logic.model.PictureModel;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.view.dialog.AddPictureDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ProfilePictureJobsTest extends AppTest {

    /** The system's media store (host part): CropActivity saves its result there, the upload asks it for the file. */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * Numbers the inserted items, one instance per registration; the first insert gets id 1.
         */
        int count;

        /**
         * insert and query use the same id-to-file mapping, so a query returns the path of the
         * file the insert's stream wrote.
         */
        File file(String id) {
            return new File(getContext().getCacheDir(), "media" + id);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // For example, the first insert gets an item Uri ending in /1, backed by the cache
            // file media1.
            Uri item = ContentUris.withAppendedId(uri, ++count);
            File file = file(item.getLastPathSegment());
            // ShadowContentResolver then answers openOutputStream on this Uri with a stream to the
            // cache file.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    // The supplier cannot throw a checked exception, so a missing directory
                    // surfaces as a RuntimeException.
                    throw new RuntimeException(e);
                }
            });
            return item;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One DATA column with one row holding the file path, whatever projection, selection
            // or order is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{file(uri.getLastPathSegment()).getPath()});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
    }

    /** A media store that takes nothing (a full storage): the crop can't be saved. */
    public static class FullMediaStore extends MediaStoreHost {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // With no Uri to write to, the crop cannot be saved, and the test then expects zero
            // upload calls.
            return null;
        }
    }

    /** The gallery app's part: an image it made, handed back as the picked Uri. */
    static Uri pickedImage(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The color is part of the file name, so the red and blue picks go to separate files.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "picked" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Picks an image in the gallery (host part) through the screen's add-picture dialog, crops it and hands the crop back. */
    static void pickAndCrop(FragmentActivity screen, int buttonId, int color) throws Exception {
        crop(screen, buttonId, color);
        waitFor(() -> string(R.string.add_picture_successfully).equals(lastToast()));
        // Clearing the toasts keeps the next call's wait from matching this success toast.
        ShadowToast.reset();
    }

    static void crop(FragmentActivity screen, int buttonId, int color) throws Exception {
        click(screen, buttonId);
        // Gives the dialog fragment time to be added before it is looked up by its class-name tag.
        settle(100);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(AddPictureDialog.class.getSimpleName());
        dialog.getDialog().findViewById(R.id.btnGallery).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The gallery's pick comes back as RESULT_OK with the picked image's file Uri as data.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(pickedImage(color)));
        // On the picked result, the screen starts the crop for result.
        Intent cropIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        CropActivity crop = start(CropActivity.class, cropIntent);
        click(crop, R.id.nextbutton);
        // The crop's result code and intent are passed back to the screen by hand, which then
        // uploads the saved crop.
        shadowOf(screen).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Opens the picture at a position of the profile gallery in the slideshow. */
    static GallerySlideShowActivity slideshow(GalleryGridActivity grid, int position) {
        GridView view = grid.findViewById(R.id.galleryGrid);
        view.performItemClick(null, position, position);
        // The slideshow intent is kept in showIntent so its result can later be delivered back to
        // the grid.
        return start(GallerySlideShowActivity.class, showIntent = shadowOf(grid).getNextStartedActivityForResult().intent);
    }

    static Intent showIntent;

    static int count(GalleryGridActivity grid) {
        return ((GridView) grid.findViewById(R.id.galleryGrid)).getAdapter().getCount();
    }

    /** Opens the profile gallery again (the user goes back and taps the avatar) and waits for its pictures. */
    static GalleryGridActivity grid(Intent gridIntent, int expected) {
        GalleryGridActivity grid = start(GalleryGridActivity.class, gridIntent);
        // Waits for the grid's load, settles, then asserts again so a wrong count fails with both
        // numbers.
        waitFor(() -> count(grid) == expected);
        settle(200);
        assertEquals(expected, count(grid));
        return grid;
    }

    /** Upload pictures (gallery grid and slideshow camera button, each through the crop; a crop that can't be saved sends nothing),
     *  choose an earlier one, delete one. */
    @Test
    public void uploadChooseAndDeleteProfilePictures() throws Exception {
        // The full store goes first, so the first crop cannot be saved.
        Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
        // With the write permission granted in advance, no permission request comes between the
        // steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = main("ali", "secret1");
        click(main, R.id.ParentHeader);
        ProfileUserDetailActivity profile = follow(ProfileUserDetailActivity.class);
        settle(300);
        click(profile, R.id.profilePic);
        Intent gridIntent = AccountJobsTest.nextOwn();
        GalleryGridActivity grid = start(GalleryGridActivity.class, gridIntent);
        settle(500);
        crop(grid, R.id.addPictureBtn, Color.RED);
        settle(300);
        // The unsaved crop sent nothing to the upload endpoint.
        assertEquals(0, SERVER.calls("POST /api/v2/uploadtemppicture"));
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        pickAndCrop(grid, R.id.addPictureBtn, Color.RED);

        GallerySlideShowActivity show = slideshow(grid(gridIntent, 1), 0);
        // The slideshow's camera button opens the same add-picture dialog; the gallery path is
        // taken here.
        pickAndCrop(show, R.id.cameraBtn, Color.BLUE);

        // the earlier picture (second in the newest-first grid) becomes the profile picture
        grid = grid(gridIntent, 2);
        // Kept so that its URL and id can be compared after it is chosen.
        PictureModel earlier = (PictureModel) ((GridView) grid.findViewById(R.id.galleryGrid)).getAdapter().getItem(1);
        show = slideshow(grid, 1);
        click(show, R.id.setPicture);
        // The choice asks for confirmation before the server is called.
        AccountJobsTest.confirmPopup();
        GallerySlideShowActivity chosen = show;
        waitFor(chosen::isFinishing);
        assertEquals(string(R.string.set_profile_picture), lastToast());
        assertEquals(GallerySlideShowActivity.RESULT_CODE, shadowOf(show).getResultCode());
        assertEquals(earlier.Picture.getLargeImageUrl(), new DatabaseHelper(show).getProfile().getPictureProfile());
        // The server's own profile now names the chosen picture's id as the main profile picture.
        assertTrue(AccountJobsTest.serverGet("/api/v2/Profile").contains("\"mainProfilePicture\":{\"id\":" + earlier.ID));

        show = slideshow(grid, 0);
        click(show, R.id.deleteBtn);
        GallerySlideShowActivity deleted = show;
        waitFor(deleted::isFinishing);
        assertEquals(string(R.string.remove_picture_successfully), lastToast());
        // The deleted slideshow's result goes back to the grid, which drops the picture: 2 becomes
        // 1.
        shadowOf(grid).receiveResult(showIntent, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        assertEquals(1, count(grid));
        show = slideshow(grid(gridIntent, 1), 0);

        // the camera writes into the dialog's file and hands back no data; the shot goes to the crop
        File dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        // External storage is pointed at the DCIM directory's parent and a Camera folder is
        // created, so the dialog's camera file has a directory to go in.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        new File(dcim, "Camera").mkdirs();
        click(show, R.id.cameraBtn);
        settle(100);
        ((DialogFragment) show.getSupportFragmentManager().findFragmentByTag(AddPictureDialog.class.getSimpleName())).getDialog().findViewById(R.id.btnCamera).performClick();
        // The camera answers RESULT_OK with no data intent, and the screen must still send the
        // shot to the crop.
        shadowOf(show).receiveResult(shadowOf(show).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(CropActivity.class.getName(), shadowOf(show).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
