/*
 * Shows a paged grid of pictures for the item given by the detail id and type extras, and lets the
 * user add a new picture to it. onCreate reads the extras, builds the toolbar and views, then asks
 * ServiceHelper for page 1; later pages are requested from the grid's load-more callback while no
 * request is in flight. Adding a picture runs permission check, AddPictureDialog, onActivityResult
 * (with a crop step for profile pictures), uploadPicture and then submitPicture. The fields page,
 * callingRequest, imageUri, imageFile and uploadingDialog carry state between these asynchronous
 * callbacks.
 */
package com.elvavex.app.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.R;
import com.elvavex.app.logic.model.PictureComment;
import com.elvavex.app.logic.model.PictureModel;
import com.elvavex.app.logic.model.SimpleResponse;
import com.elvavex.app.logic.model.SubmitPhotoRequest;
import com.elvavex.app.logic.model.UploadResponse;
import com.elvavex.app.logic.model.UserModel;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.PermissionHandler;
import com.elvavex.app.util.StringUtils;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.util.ViewUtils;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.view.NoDataPage;
import com.elvavex.app.view.dialog.AddPictureDialog;
import com.elvavex.app.webservice.ServiceHelper;
import com.paging.listview.PagingGridView;
import com.rey.material.widget.ProgressView;

import lib.elvavexAssets.customui.dialog.PopupDialog;
import lib.elvavexAssets.customui.dialog.PopupListener;

import java.io.File;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GalleryGridActivity extends BaseActivity {

    public static final String EXTRA_DETAIL_TITLE = "detailTitle";
    public static final String EXTRA_DETAIL_ID = "detaiId";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_CAN_UPLOAD_IMAGE = "uploadImage";
    /**
     * Used both as the request size and as the skip step, so page 3 skips (3 - 1) * 15 = 30
     * pictures.
     */
    public static final int PAGE_SIZE = 15;
    /**
     * True while a photo request is running, so the grid's load-more callback cannot start a
     * second, overlapping fetch; both callbacks clear it.
     */
    private boolean callingRequest;
    private PagingGridView galleryGrid;
    private GalleryGridAdapter adapter;
    private String detailTitle;
    private String detailId;
    private String type;
    /**
     * Overwritten in onCreate from the intent extra, which also defaults to true.
     */
    private boolean canUploadImage = true;
    private ProgressView loadingScreen;
    private ProgressView horizontalProgressbar;
    private AddPictureDialog addPictureDialog;
    /**
     * Camera output used by uploadPicture only when imageUri is null; both fields stay set so a
     * retry from showTryAgain uploads the same image again.
     */
    private File imageFile;
    private Uri imageUri;
    private NoDataPage noDataPage;
    /**
     * One-based number of the next page to fetch; it advances only after a non-empty page arrives,
     * so a failed fetch is retried with the same page.
     */
    private int page = 1;
    private PermissionHandler permissionHandler;

    private Dialog uploadingDialog;

    /**
     * Packs the four values under the EXTRA_ keys that onCreate reads back.
     */
    public static Intent createIntent(Context context, String detailTitle, String detailId, String type, boolean canUploadImage) {
        Intent intent = new Intent(context, GalleryGridActivity.class);
        intent.putExtra(EXTRA_DETAIL_TITLE, detailTitle);
        intent.putExtra(EXTRA_DETAIL_ID, detailId);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_CAN_UPLOAD_IMAGE, canUploadImage);
        return intent;
    }

    /**
     * Fetches one page of pictures for type and detailId, showing a progress view while the
     * request runs, and on success either passes the pictures to the grid or stops paging.
     */
    private void getPhotos() {

        // The full-screen loader covers the empty grid on the first page; later pages use the slim
        // bar so the loaded pictures stay visible.
        if (page == 1) {
            loadingScreen.start();
        } else {
            horizontalProgressbar.start();
        }

        callingRequest = true;
        int skip = (page - 1) * PAGE_SIZE;

        ServiceHelper.getInstance().getPhotos(type, detailId + "", PAGE_SIZE, skip, new Callback<PictureComment>() {
            @Override
            public void failure(RetrofitError error) {
                // Both progress views are stopped because either one may have been started,
                // depending on the page.
                loadingScreen.stop();
                horizontalProgressbar.stop();
                callingRequest = false;
                // The no-data page's button is wired in initViews to call getPhotos again,
                // retrying the same page.
                noDataPage.setVisibility(View.VISIBLE);
                noDataPage.setText(R.string.error_in_get_data);
                noDataPage.setButtonText(getString(R.string.try_again));
                noDataPage.showButton();
            }

            @Override
            public void success(PictureComment comments, Response response) {
                loadingScreen.stop();
                horizontalProgressbar.stop();
                callingRequest = false;

                // A null body is handled as a failure; failure never reads its error argument, so
                // passing null is harmless there.
                if (comments == null) {
                    failure(null);
                    return;
                }

                // An empty page ends paging; the "no data" message appears only when the very
                // first page is empty, while an empty later page just stops loading more.
                if (comments.getPictures().size() == 0) {
                    galleryGrid.setHasMoreItems(false);
                    if (page == 1) {
                        noDataPage.setVisibility(View.VISIBLE);
                        noDataPage.setText(R.string.no_data_available);
                        noDataPage.hideButton();
                    }
                } else {
                    adapter.notifyDataSetChanged();
                    galleryGrid.onFinishLoading(true, comments.getPictures());
                    page++;
                }
            }
        });

    }

    @Override
    public void finish() {
        super.finish();
        // Slide-out animation matching the slide-in set in onCreate.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        TextView titleHeader = (TextView) toolbar.findViewById(R.id.title);
        // The title joins the pictures label and detailTitle with a space.
        titleHeader.setText(getString(R.string.profile_tab_pictures) + " " + detailTitle);

        if (!canUploadImage) {
            toolbar.findViewById(R.id.addPictureBtn).setVisibility(View.GONE);
        } else {
            toolbar.findViewById(R.id.addPictureBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picture dialog opens here only if permission is already reported as
                    // granted right after the request; otherwise onRequestPermissionsResult checks
                    // again once the user answers.
                    permissionHandler.requestForPermission(GalleryGridActivity.this, GalleryGridActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    if (permissionHandler.hasPermission())
                        openPictureDialog();
                }
            });
        }

        toolbar.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initViews() {
        loadingScreen = (ProgressView) findViewById(R.id.loading_screen);
        horizontalProgressbar = (ProgressView) findViewById(R.id.horizontalProgressBar);
        noDataPage = (NoDataPage) findViewById(R.id.noDataPage);
        noDataPage.setBackgroundColor(getResources().getColor(R.color.black));
        // Used as the retry action for a failed fetch.
        noDataPage.setOnBackClickListener(new NoDataPage.OnBackClickListener() {
            @Override
            public void onBackClick() {
                getPhotos();
            }
        });
        galleryGrid = (PagingGridView) findViewById(R.id.galleryGrid);
        setGridNumColumns();
        galleryGrid.setPagingableListener(new PagingGridView.Pagingable() {
            @Override
            public void onLoadMoreItems() {

                // Skips the load-more trigger while a fetch is already running.
                if (!callingRequest) {
                    getPhotos();
                }
            }
        });
        adapter = new GalleryGridAdapter(this);
        galleryGrid.setAdapter(adapter);
        // Paging starts enabled and is switched off in getPhotos when an empty page comes back.
        galleryGrid.setHasMoreItems(true);

        galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the slideshow at the tapped position with every loaded picture; its result
                // codes are handled by the resultCode switch in onActivityResult.
                startActivityForResult(GallerySlideShowActivity.createIntent(GalleryGridActivity.this, position, canUploadImage, false, detailTitle, detailId, type, "", adapter.getItems()), 106);
            }
        });

    }

    /**
     * Works in two stages: the requestCode switch handles images returned by the camera or the
     * gallery, then the resultCode switch handles results from the crop and slideshow screens; an
     * early return skips the second stage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // request 7: photo taken with the camera, 8: image picked from the gallery
        if (type.equals("profile")) {
            // Profile pictures are first sent to CropActivity (request 1005), and the cropped
            // image comes back later under result code 85.
            switch (requestCode) {
                case 8:
                    imageUri = data == null ? null : data.getData();
                    if (imageUri != null) {
                        startActivityForResult(CropActivity.createIntent(GalleryGridActivity.this, imageUri), 1005);
                    }
                    break;
                case 7:
                    imageFile = addPictureDialog.getImageFile();
                    // A missing camera file means no photo was taken, so the method returns
                    // without touching the result codes.
                    if (imageFile.exists()) {
                        Uri uri = Uri.fromFile(imageFile);
                        startActivityForResult(CropActivity.createIntent(GalleryGridActivity.this, uri), 1005);
                    } else {
                        return;
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            // Other types upload the picked or taken image directly without cropping.
            switch (requestCode) {
                case 8:
                    if (data != null) {
                        imageUri = data.getData();
                        uploadPicture();
                    } else {
                        return;
                    }
                    break;
                case 7:
                    imageFile = addPictureDialog.getImageFile();
                    // Cleared so uploadPicture uses the camera file rather than an earlier gallery
                    // Uri, since imageUri takes priority there.
                    imageUri = null;
                    uploadPicture();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }

        // These codes are checked for every request that got this far, independent of the
        // requestCode handling above.
        switch (resultCode) {
            case 105:
                // Redraws the grid after the slideshow reports a change.
                adapter.notifyDataSetChanged();
                break;
            case 85:
                // Upload of the cropped image, whose Uri arrives as a string extra.
                if (data != null && data.getStringExtra("imageUri") != null) {
                    imageUri = Uri.parse(data.getStringExtra("imageUri"));
                    uploadPicture();
                }
                break;
            case 666:
                if (data != null) {
                    // -1 is the default when no pictureId extra was sent, and it is treated as
                    // nothing to remove.
                    int deletedPictureId = data.getIntExtra("pictureId", -1);
                    if (deletedPictureId != -1) {
                        adapter.getItems().remove(deletedPictureId);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * A new dialog is created each time and kept in the field so onActivityResult can read its
     * camera file.
     */
    private void openPictureDialog() {
        addPictureDialog = new AddPictureDialog();
        addPictureDialog.show(getSupportFragmentManager(), AddPictureDialog.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHandler = PermissionHandler.getInstance();
        overridePendingTransition(R.anim.slide_out_back_to_left, R.anim.slide_in_back_from_right);
        detailTitle = getIntent().getStringExtra(EXTRA_DETAIL_TITLE);
        detailId = getIntent().getStringExtra(EXTRA_DETAIL_ID);
        type = getIntent().getStringExtra(EXTRA_TYPE);
        canUploadImage = getIntent().getBooleanExtra(EXTRA_CAN_UPLOAD_IMAGE, true);

        setContentView(R.layout.activity_gallery_grid);
        // Analytics label built from the extras, for example "ID:42|Type:profile".
        ElvavexApplication.sendGalleryViewEvent("ID:" + detailId + "|Type:" + type);

        // Order matters: the toolbar needs detailTitle and canUploadImage read above, and
        // initViews must create the progress views, grid and adapter before getPhotos uses them.
        initToolbar();
        initViews();
        getPhotos();

    }

    private void setGridNumColumns() {
        // The column count comes from ViewUtils for this context.
        int num = ViewUtils.getGridViewNumColumns(this);
        galleryGrid.setNumColumns(num);
    }

    /**
     * Replaces the uploading dialog with an error popup whose try-again button reruns the whole
     * upload from the stored imageUri or imageFile; cancel and close do nothing.
     */
    private void showTryAgain() {
        if (uploadingDialog != null && uploadingDialog.isShowing())
            uploadingDialog.dismiss();

        PopupListener listener = new PopupListener() {
            @Override
            public void onLeftButtonClick() {
                uploadPicture();
            }

            @Override
            public void onRightButtonClick() {

            }

            public void onCloseButtonClick() {

            }
        };

        Dialog dialog = PopupDialog.showPopupWithoutIcon(this, R.string.error, R.string.error_upload_desc, R.string.try_again, R.string.cancel, false, listener);
        dialog.show();
    }

    /**
     * A null type goes to the place path, so only the exact type "profile" updates the profile.
     */
    private void submitPicture(String path) {

        if (type != null && type.equals("profile")) {
            submitProfilePic(path);
        } else {
            submitPlacePic(path);
        }
    }

    private void submitPlacePic(String path) {

        // The path is the temporary server path returned by the upload step.
        SubmitPhotoRequest request = new SubmitPhotoRequest(type, detailId, path);
        ServiceHelper.getInstance().submitPhoto(request, new Callback<SimpleResponse>() {
            @Override
            public void failure(RetrofitError error) {
                showTryAgain();
            }

            @Override
            public void success(SimpleResponse simpleResponse, Response response) {

                // Status 200 shows the success text; any other status shows the server's message,
                // and a body without meta shows nothing.
                if (simpleResponse != null && simpleResponse.meta != null) {
                    if (simpleResponse.meta.statusCode == 200) {
                        Toaster.toast(GalleryGridActivity.this, R.string.image_uploaded);
                    } else {
                        Toaster.toast(GalleryGridActivity.this, simpleResponse.meta.getMessage());
                    }
                }

                // The uploading dialog is closed whether or not a message was shown.
                if (uploadingDialog != null) {
                    uploadingDialog.dismiss();
                }

            }
        });

    }


    /**
     * Sends a fresh UserModel that copies the stored profile's name, address, phone numbers, city,
     * province, gender and user id, with the uploaded path added; only the fields set here are
     * filled in.
     */
    private void submitProfilePic(String path) {

        DatabaseHelper dbHelper = new DatabaseHelper(GalleryGridActivity.this);
        UserModel profile = dbHelper.getProfile();

        UserModel userModel = new UserModel();
        userModel.setFirstName(profile.getFirstName());
        userModel.setLastName(profile.getLastName());
        userModel.setAddress(profile.getAddress());
        userModel.setPhoneNumber(profile.getPhoneNumber());
        userModel.setCellphoneNumber(profile.getCellphoneNumber());
        userModel.setCityRef(profile.getCityRef());
        userModel.setGender(profile.getGender());
        userModel.setUserId(profile.getUserId());
        userModel.setProvinceRef(profile.getProvinceRef());
        userModel.setUploadedPicturePath(path);

        ServiceHelper.getInstance().setProfileInfo(userModel, new Callback<SimpleResponse>() {
            @Override
            public void failure(RetrofitError error) {
                showTryAgain();
            }

            @Override
            public void success(SimpleResponse simpleResponse, Response response) {
                // Any exception while reading the response or showing a toast falls back to the
                // failure toast, so the dialog below is still dismissed.
                try {
                    if (simpleResponse != null && simpleResponse.meta != null && simpleResponse.meta.statusCode == 200) {
                        Toaster.toast(GalleryGridActivity.this, R.string.add_picture_successfully);
                    } else {
                        Toaster.toast(GalleryGridActivity.this, R.string.add_picture_unsuccessfully);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toaster.toast(GalleryGridActivity.this, R.string.add_picture_unsuccessfully);
                }
                uploadingDialog.dismiss();
            }
        });

    }

    /**
     * Turns the chosen image into a file, uploads it, and passes the returned temporary path to
     * submitPicture; if the file does not exist, nothing is shown and no request is made.
     */
    private void uploadPicture() {

        File file;

        if (imageUri != null) {
            new File(StringUtils.getPath(GalleryGridActivity.this, imageUri));
            // Gallery and cropped images are compressed into a file by ViewUtils, while a camera
            // photo is uploaded as it is.
            file = ViewUtils.compressImage(GalleryGridActivity.this, imageUri);
        } else {
            file = imageFile;
        }

        if (file.exists()) {

            // Kept in the field so the submit callbacks and showTryAgain can dismiss it.
            uploadingDialog = PopupDialog.showMessage(GalleryGridActivity.this, R.string.uploading_image);
            uploadingDialog.show();

            ServiceHelper.getInstance().upload(file, new Callback<UploadResponse>() {
                @Override
                public void failure(RetrofitError error) {
                    showTryAgain();
                }

                @Override
                public void success(UploadResponse uploadResponse, Response response) {
                    // Second step: the upload only stores the file, and submitPicture attaches its
                    // temporary path to the profile or to the item.
                    submitPicture(uploadResponse.data.tempUploadPath);
                }
            });

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the user's answer to PermissionHandler, then opens the picture dialog if
        // permission is now granted.
        permissionHandler.handlePermission(requestCode, permissions, grantResults, null);
        if (permissionHandler.hasPermission())
            openPictureDialog();

    }

    /**
     * Grid adapter over the inherited items list of PictureModel; rows mark the user's current
     * profile picture.
     */
    public class GalleryGridAdapter extends com.paging.listview.PagingBaseAdapter<PictureModel> {
        private Context context;

        public GalleryGridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PictureModel getItem(int position) {
            return (PictureModel) items.get(position);
        }

        @Override
        public long getItemId(int position) {
            PictureModel pictureModel = getItem(position);
            // Uses the picture's own ID as the row id.
            return pictureModel.Picture.getID();
        }

        /**
         * Returns the backing list itself, which the slideshow intent and the deletion result
         * read.
         */
        public List<PictureModel> getItems() {
            return items;
        }

        /**
         * Reuses the row's ViewHolder when a recycled view is passed in and inflates the row
         * layout only for new rows.
         */
        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            ViewHolder holder;

            if (rowView == null) {

                LayoutInflater inflater = LayoutInflater.from(context);
                rowView = inflater.inflate(R.layout.row_gallery_grid_item, parent, false);

                ImageView image = (ImageView) rowView.findViewById(R.id.image);
                TextView checkPicture = (TextView) rowView.findViewById(R.id.checkPicture);
                RelativeLayout parentCheckPic = (RelativeLayout) rowView.findViewById(R.id.parentCheckPic);

                holder = new ViewHolder();
                holder.image = image;
                holder.checkIconPicture = checkPicture;
                holder.parent = parentCheckPic;

                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            // Every visual property is set in both branches below because a recycled row still
            // carries the state of the picture it showed before.
            holder.checkIconPicture.setText(R.string.checkIcon);
            // The stored profile is read again for each row drawn.
            DatabaseHelper dbHelper = new DatabaseHelper(GalleryGridActivity.this);
            UserModel user = dbHelper.getProfile();
            // The picture whose large URL equals the user's current profile picture gets a blue
            // 4-pixel border and the check icon; all others get a gray background and no padding.
            if (user.getPictureProfile().equals(getItem(position).Picture.getLargeImageUrl())) {
                holder.checkIconPicture.setVisibility(View.VISIBLE);
                holder.parent.setVisibility(View.VISIBLE);
                holder.image.setBackgroundColor(GalleryGridActivity.this.getResources().getColor(R.color.base_blue));
                holder.image.setPadding(4, 4, 4, 4);
            } else {
                holder.checkIconPicture.setVisibility(View.GONE);
                holder.parent.setVisibility(View.GONE);
                holder.image.setPadding(0, 0, 0, 0);
                holder.image.setBackgroundColor(GalleryGridActivity.this.getResources().getColor(R.color.gray_medium));
            }
            // The grid loads the medium-size image, although the match above compares against the
            // large URL.
            ImageLoaderHelper.displayImage(context, holder.image, getItem(position).Picture.getMediumImageUrl(), null, null);

            return rowView;

        }

        /**
         * Caches the row's views so they are looked up once per inflated row.
         */
        public class ViewHolder {
            public ImageView image;
            public TextView checkIconPicture;
            public RelativeLayout parent;
        }

    }
}
