/*
 * Shows a two-button dialog that hands image capture or picking to other apps and then dismisses
 * itself. The camera path first creates an empty JPEG in the public DCIM/Camera folder and passes
 * its URI as the capture output. It keeps the file and URI so the caller can read them back
 * through the getters when the result arrives. Results go to the parent fragment when one was set
 * with setParentFragment, otherwise to the hosting activity, and each target has its own request
 * codes so onActivityResult can tell them apart.
 */
package com.elvavex.app.view.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavex.app.R;
import com.elvavex.app.util.Toaster;

import java.io.File;
import java.io.IOException;

public class AddPictureDialog extends DialogFragment {

    /**
     * Codes 5 and 6 go with a parent fragment, 7 and 8 with the activity.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 5;
    public static final int REQUEST_CODE_PICK_PICTURE = 6;
    public static final int REQUEST_CODE_TAKE_PICTURE_ACTIVITY = 7;
    public static final int REQUEST_CODE_PICK_PICTURE_ACTIVITY = 8;
    public static final int REQUEST_CODE_CROP_PHOTO = 9;
    private Fragment parentFragment;
    /**
     * Set only by the camera paths and left unchanged when file creation fails; the caller reads
     * it after the camera returns, so this dialog instance has to be kept until then.
     */
    private Uri imageUri;
    private File imageFile;

    private void sendCameraIntent() {
        try {
            File photoFile;
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            // The millisecond timestamp prefix keeps names apart between shots, and createTempFile
            // adds its own random part too. An IOException here, such as when the folder cannot be
            // written, ends in a failure toast and the camera is not launched.
            photoFile = File.createTempFile("img_" + System.currentTimeMillis(), ".jpg", storageDir);
            imageFile = photoFile;

            imageUri = Uri.fromFile(photoFile);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            if (parentFragment != null) {
                parentFragment.startActivityForResult(cameraIntent, REQUEST_CODE_TAKE_PICTURE);
            } else {
                getActivity().startActivityForResult(cameraIntent, REQUEST_CODE_TAKE_PICTURE_ACTIVITY);
            }
        } catch (IOException ex) {
            Toaster.toast(getActivity(), R.string.add_picture_unsuccessfully);
        }
    }

    private void sendCameraIntentFileProvider() {
        try {
            File photoFile;
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            photoFile = File.createTempFile("img_" + System.currentTimeMillis(), ".jpg", storageDir);
            imageFile = photoFile;

            // The authority string has to match a FileProvider declared for the app; the resulting
            // content URI replaces the file path handed to the camera app.
            imageUri = FileProvider.getUriForFile(getActivity(), "com.elvavex.app.provider", photoFile);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            if (parentFragment != null) {
                parentFragment.startActivityForResult(cameraIntent, REQUEST_CODE_TAKE_PICTURE);
            } else {
                getActivity().startActivityForResult(cameraIntent, REQUEST_CODE_TAKE_PICTURE_ACTIVITY);
            }
        } catch (IOException ex) {
            Toaster.toast(getActivity(), R.string.add_picture_unsuccessfully);
        }
    }

    private void sendGalleryIntent() {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        Intent chooser = Intent.createChooser(photoPickerIntent, "Select Source");
        if (parentFragment != null) {
            parentFragment.startActivityForResult(chooser, REQUEST_CODE_PICK_PICTURE);
        } else {
            getActivity().startActivityForResult(chooser, REQUEST_CODE_PICK_PICTURE_ACTIVITY);
        }
    }

    public File getImageFile() {
        return imageFile;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.dialog_add_picture, container, false);
        View cameraButton = view.findViewById(R.id.btnCamera);
        View galleryButton = view.findViewById(R.id.btnGallery);


        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // file:// URIs are only handed to the camera up to KitKat; newer versions go through the FileProvider
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                    sendCameraIntent();
                else
                    sendCameraIntentFileProvider();
                // dismiss() runs right after launching, so the dialog is gone while the camera is
                // open, but the fields above stay readable on this instance.
                dismiss();
            }

        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGalleryIntent();
                dismiss();
            }
        });

        return view;
    }

    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }
}
