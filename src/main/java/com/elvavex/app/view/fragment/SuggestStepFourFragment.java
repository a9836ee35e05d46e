/*
 * Lets the user collect images for a site and uploads them one after another. AddPictureDialog
 * returns images through onActivityResult (request codes 5 and 6), and each is stored as a URI
 * string in imageList, which ImageAdapter lists with a delete icon per row. Send starts a chain:
 * uploadPicture sends the file for imageUri, and its success calls submitPicture with the returned
 * temporary path and SiteID. Each accepted submit advances count and uploads the next image. After
 * the last image, or on a non-200 status, the activity finishes. One uploading dialog covers the
 * whole chain, and setSiteID must be called before sending.
 */
package com.elvavex.app.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavex.app.R;
import com.elvavex.app.logic.model.SimpleResponse;
import com.elvavex.app.logic.model.SubmitPhotoRequest;
import com.elvavex.app.logic.model.UploadResponse;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.PermissionHandler;
import com.elvavex.app.util.StringUtils;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.util.ViewUtils;
import com.elvavex.app.view.dialog.AddPictureDialog;
import com.elvavex.app.webservice.ServiceHelper;
import com.rey.material.widget.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.elvavexAssets.customui.dialog.PopupDialog;
import lib.elvavexAssets.customui.dialog.PopupListener;
import lib.elvavexAssets.customui.widget.Fonts;
import lib.elvavexAssets.customui.widget.IconTextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SuggestStepFourFragment extends Fragment {
    private ImageAdapter imageadapter;
    /**
     * Sent as a string in each SubmitPhotoRequest.
     */
    private int SiteID;
    private Button addButton;
    private Button sendButton;
    /**
     * Used by uploadPicture only when imageUri is null.
     */
    private File imageFile;
    /**
     * URI strings in the order shown and uploaded; count indexes into it during a send.
     */
    private List<String> imageList = new ArrayList<>();
    private AddPictureDialog addPictureDialog;
    /**
     * The image uploadPicture sends; set by send, by each step of the chain and by a code 6
     * result.
     */
    private Uri imageUri;
    private Dialog uploadingDialog;
    private PermissionHandler permissionHandler;
    /**
     * Index in imageList of the image being uploaded; reset to 0 on each send.
     */
    private int count = 0;

    /**
     * The dialog is kept in a field because onActivityResult reads its image file and URI for code
     * 5.
     */
    private void openPictureDialog() {
        addPictureDialog = new AddPictureDialog();
        addPictureDialog.setParentFragment(this);
        addPictureDialog.show(getFragmentManager(), AddPictureDialog.class.getSimpleName());
    }

    public int getSiteID() {
        return SiteID;
    }

    public void initFonts() {
        Fonts.setup(getActivity());
        addButton.setTypeface(Fonts.typeface);
        Fonts.setup(getActivity());
        sendButton.setTypeface(Fonts.typeface);
    }

    /**
     * onLeftButtonClick removes the entry at the position captured when the row was bound, then
     * refreshes the list. The other buttons do nothing.
     */
    private void showExitDialog(final int position) {
        PopupListener popupListener = new PopupListener() {
            public void onCloseButtonClick() {

            }

            @Override
            public void onLeftButtonClick() {
                imageList.remove(position);

                imageadapter.notifyDataSetChanged();
            }

            @Override
            public void onRightButtonClick() {

            }
        };

        PopupDialog.showPopupWithoutIcon(getActivity(),
                R.string.delete_dialog_title, R.string.delete_dialog_des, R.string.yes, R.string.no, false, popupListener);
    }

    /**
     * Retrying calls uploadPicture with the unchanged imageUri and count, so the same image is
     * uploaded again from the file stage.
     */
    private void showTryAgain() {

        if (uploadingDialog != null && uploadingDialog.isShowing()) {
            uploadingDialog.dismiss();
        }

        PopupListener popupListener = new PopupListener() {

            public void onCloseButtonClick() {

            }

            @Override
            public void onLeftButtonClick() {
                uploadPicture();

            }

            @Override
            public void onRightButtonClick() {

            }
        };

        PopupDialog.showPopupWithoutIcon(getActivity(),
                R.string.error,
                R.string.error_upload_desc,
                R.string.try_again,
                R.string.cancel,
                false,
                popupListener).show();

    }

    /**
     * Only the break paths reach super. A cancelled shot or a missing file for code 5, or a null
     * intent for code 6, returns early.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {

            // image stored in a file by the picture dialog
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    imageFile = addPictureDialog.getImageFile();
                    if (imageFile.exists()) {
                        // The dialog's image URI, not the file path, is what gets listed and later
                        // uploaded.
                        imageList.add(addPictureDialog.getImageUri() + "");
                        imageadapter.notifyDataSetChanged();
                        break;
                    }
                }
                return;
            // image chosen by content uri
            case 6:
                if (intent != null) {
                    imageUri = intent.getData();
                    imageList.add(imageUri + "");
                    imageadapter.notifyDataSetChanged();
                    break;
                }
                return;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.step_four, container, false);

        addButton = (Button) rootView.findViewById(R.id.add_picture_button);
        sendButton = (Button) rootView.findViewById(R.id.send_image);
        ListView listView = (ListView) rootView.findViewById(R.id.image_list);
        imageadapter = new ImageAdapter();
        listView.setAdapter(imageadapter);
        permissionHandler = PermissionHandler.getInstance();
        initFonts();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission is not yet granted, the dialog opens later from
                // onRequestPermissionsResult.
                permissionHandler.requestForPermission(getContext(), getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                if (permissionHandler.hasPermission()) {
                    openPictureDialog();
                }

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageList.size() > 0) {
                    uploadingDialog = PopupDialog.showMessage(getActivity(), R.string.uploading_image);
                    uploadingDialog.show();
                    // Each send restarts from the first image, even if an earlier chain stopped
                    // midway.
                    count = 0;

                    imageUri = Uri.parse(imageList.get(count));
                    uploadPicture();

                } else {
                    Toaster.toast(getActivity(), R.string.add_please_select_image, 1);
                }


            }
        });
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Opens the picture dialog as soon as the handler reports the permission granted.
        permissionHandler.handlePermission(requestCode, permissions, grantResults, null);
        if (permissionHandler.hasPermission()) {
            openPictureDialog();
        }
    }

    public void setSiteID(int siteID) {
        SiteID = siteID;
    }

    /**
     * With a URI set, the image is compressed through ViewUtils.compressImage and that file is
     * uploaded; otherwise imageFile is sent. An upload failure ends the chain with a toast, while
     * only a submit failure offers a retry.
     */
    public void uploadPicture() {

        File file = null;
        if (imageUri != null) {
            String path = StringUtils.getPath(getContext(), imageUri);
            file = new File(path);
            file = ViewUtils.compressImage(getContext(), imageUri);

        } else {
            file = imageFile;
        }

        if (file.exists()) {
            ServiceHelper.getInstance().upload(file, new Callback<UploadResponse>() {
                @Override
                public void failure(RetrofitError error) {
                    uploadingDialog.dismiss();
                    Toaster.toast(getActivity(), R.string.error_happend);
                }

                @Override
                public void success(UploadResponse resp, Response res) {
                    // The returned temporary path is what submitPicture attaches to the site.
                    submitPicture(resp.data.tempUploadPath);

                }
            });
        } else {
            if (uploadingDialog != null) {
                uploadingDialog.dismiss();
            }
            Toaster.toast(getActivity(), R.string.error_happend);
        }

    }

    private void submitPicture(String uploadPhotoPath) {

        // The photo is tied to entity type "Site" and the current SiteID.
        SubmitPhotoRequest submitPhotoRequest = new SubmitPhotoRequest("Site", String.valueOf(SiteID), uploadPhotoPath);
        ServiceHelper.getInstance().submitPhoto(submitPhotoRequest, new Callback<SimpleResponse>() {
            @Override
            public void failure(RetrofitError error) {
                showTryAgain();
            }

            @Override
            public void success(SimpleResponse resp, Response res) {
                // A response without meta, or one arriving after the screen was left, ends the
                // chain: no next upload, no dismissal and no finish.
                if (resp == null || resp.meta == null || getActivity() == null) {
                    return;
                }

                // Example with three images: after submits at count 0 and 1 the chain uploads
                // images 2 and 3; after the third, count becomes 3, which equals the size, so the
                // final branch runs.
                if (resp.meta.statusCode == 200) {

                    count++;
                    if (count < imageList.size()) {
                        imageUri = Uri.parse(imageList.get(count));
                        uploadPicture();
                        return;
                    } else {
                        Toaster.toast(getActivity(), R.string.image_uploaded);
                        if (uploadingDialog != null) {
                            uploadingDialog.dismiss();
                        }
                        // A second toast with a fixed message follows the success toast.
                        Toaster.toast(getActivity(), "تصاویر بعد از تایید توسط مدیر، در سیستم قابل نمایش میباشند.");
                    }
                } else {
                    // A non-200 status shows the server's message and ends the chain; later images
                    // are not uploaded.
                    Toaster.toast(getActivity(), resp.meta.getMessage());
                    if (uploadingDialog != null) {
                        uploadingDialog.dismiss();
                    }
                }
                // Reached after the last image or after a non-200 status; both close the activity.
                getActivity().finish();
            }
        });
    }

    /**
     * Reads imageList directly, so notifyDataSetChanged must follow every change to that list.
     */
    public class ImageAdapter extends BaseAdapter {
        /**
         * Taken from the activity when the adapter is built in onCreateView, so the fragment must
         * be attached by then.
         */
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public String getItem(int position) {
            return imageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates a row only when no recycled view is given; otherwise it reuses the holder
            // stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.add_image_adapter_row, parent, false);
                holder.imageName = (TextView) convertView.findViewById(R.id.image_name);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.trashIcon = (IconTextView) convertView.findViewById(R.id.trash);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Uri imageUri = Uri.parse(imageList.get(position));
            String imageName = "";

            int pos = imageList.get(position).lastIndexOf("/");
            if (pos >= 0) {
                imageName = imageList.get(position).substring(pos + 1);
            } else {
                imageName = imageList.get(position);
            }

            holder.imageName.setText(imageName);
            ImageLoaderHelper.displayImage(getActivity(), holder.image, imageList.get(position));
            // The listener is set again on every bind, so a recycled row deletes its current
            // position rather than an old one.
            holder.trashIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExitDialog(position);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private ImageView image;
            private TextView imageName;
            private IconTextView trashIcon;
        }


    }

}
