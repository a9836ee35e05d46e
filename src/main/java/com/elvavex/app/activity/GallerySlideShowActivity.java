/*
 * Shows a swipeable full-screen slideshow of the pictures passed in the launching Intent, with the
 * author, date, like count and toolbar actions for the picture on screen. onCreate reads the
 * extras into fields, and initViews builds the pager and wires the buttons from those fields.
 * updateValues refreshes the toolbars whenever a page is selected and stores the shown model in
 * currentItem, which the click handlers read. Likes change the shared pictureComments list before
 * the server call, and rollbackLike undoes that on failure. Uploads go from AddPictureDialog
 * through onActivityResult to uploadPicture and submitPicture, while setting or deleting a profile
 * picture reports back to the caller through setResult and finish.
 */
package com.elvavex.app.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;
import com.elvavex.app.R;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.model.LikeDislikeModel;
import com.elvavex.app.logic.model.PictureModel;
import com.elvavex.app.logic.model.ReportRequest;
import com.elvavex.app.logic.model.SimpleResponse;
import com.elvavex.app.logic.model.UploadResponse;
import com.elvavex.app.logic.model.UserModel;
import com.elvavex.app.util.AnimationHelper;
import com.elvavex.app.util.CalendarTool;
import com.elvavex.app.util.GeneralHelper;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.IntentHelper;
import com.elvavex.app.util.PermissionHandler;
import com.elvavex.app.util.StringUtils;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.util.ViewUtils;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.view.dialog.AddPictureDialog;
import com.elvavex.app.view.dialog.ReportDialog;
import com.elvavex.app.webservice.ServiceHelper;
import com.elvavex.app.widget.PhotoView;
import com.elvavex.app.widget.PhotoViewAttacher;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lib.elvavexAssets.customui.dialog.PopupDialog;
import lib.elvavexAssets.customui.dialog.PopupListener;
import lib.elvavexAssets.customui.widget.PhotoViewPager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Extras are written by the two createIntent factories, which set different subsets of keys;
 * onCreate supplies defaults for any key a factory leaves out.
 */
public class GallerySlideShowActivity extends BaseActivity {
    public static final String EXTRA_PICTURES_OBJECT = "picturesObject";
    public static final String EXTRA_CAN_UPLOAD = "can_upload";
    public static final String EXTRA_HAS_EXTRA_IMAGES = "has_extra_images";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_PICTURE_TITLE = "pictureTitle";
    public static final String EXTRA_PICTURE_ID = "pictureId";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_HAS_AVATAR = "hasAvatar";
    public static final String EXTRA_CAN_LIKE = "canLike";
    public static final String EXTRA_CAN_REPORT = "canReport";
    /**
     * Returned to the caller after the current picture is set as the profile picture;
     * RESULT_IMAGE_DELETE is returned after a profile picture is deleted.
     */
    public static final int RESULT_CODE = 105;
    public static final int RESULT_IMAGE_DELETE = 666;
    public static final int STATE_COMMENT_MINEZ = 2;
    /**
     * Lower bound for page scale in the page transformer, so a page mid-swipe never shrinks below
     * 92% of its size.
     */
    public static final float MIN_SCALE = 0.92f;
    /**
     * Milliseconds, used by both hideToolbars and showToolbars so the two slides mirror each
     * other.
     */
    private static final long HIDE_ANIM_DURATION = 600;
    /**
     * Tapping the avatar opens a profile only when the picture's user ID is not this value.
     */
    private final String GUEST_USER_ID = "cf15ca3d-4125-46a4-b210-9efd7f8c88f7";
    /**
     * Lower bound for page alpha in the page transformer.
     */
    private static final float MIN_ALPHA = 0.7f;
    public String url;
    /**
     * Only cleared here, when the right button of the set-picture popup is pressed.
     */
    public boolean isSetPic;
    private PhotoViewPager pager;
    private TextView counter;
    /**
     * Model last shown by updateValues; null until the first update, and read by the share,
     * report, like, delete and avatar handlers.
     */
    private PictureModel currentItem;
    /**
     * Replaced in onCreate by the list from the Intent, which is null if the extra is absent;
     * getCount guards against that.
     */
    private List<PictureModel> pictureComments = new ArrayList<>();
    private View topToolbar;
    private FrameLayout parentProfilePicSet;
    private View profilePicLayout;
    private ImageView profilePic;
    private ProgressView profileProgress;
    private View defaultAvatar;
    private TextView profileName;
    private View bottomToolbar;
    private TextView commentDate;
    private MaterialMenuView materialMenuView;
    private TextView likeBtn;
    private TextView likeCount;
    private TextView setPictureBtn;
    private TextView checkIcon;
    private boolean canUploadImage;
    private boolean hasExtraImages;
    private boolean canLike;
    private boolean canReport;
    private boolean hasAvatar;
    private File imageFile;
    private Uri imageUri;
    private AddPictureDialog addPictureDialog;
    private Dialog uploadingDialog;
    private PermissionHandler permissionHandler;
    private int position;
    private String type;
    private String detailTitle;
    private String detailId;
    private String bundleUserId;
    /**
     * Flipped by onPhotoClick after each hide or show animation is started.
     */
    private boolean toolbarsAreVisible = true;
    /**
     * False while the shown picture is already the stored profile picture, which stops the
     * set-picture popup from opening.
     */
    private boolean FlagClick = true;

    private ViewPager.OnPageChangeListener mChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // If updateValues throws part-way, currentItem is still moved to the selected model so
            // the button handlers act on the picture actually on screen.
            try {
                updateValues(position);
            } catch (Exception e) {
                e.printStackTrace();
                currentItem = pictureComments.get(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // With hasExtraImages the last list slot is drawn as a placeholder page, so dragging
            // past the second-to-last real slot opens the grid. Example: 6 entries, position 4,
            // offset 0.2 passes the check and launches GalleryGridActivity.
            if (hasExtraImages && position == pictureComments.size() - 2
                    && positionOffset > 0.1f) {
                // onPageScrolled keeps firing during the same drag; detaching the listener stops
                // it from starting the grid activity again. onResume reattaches it.
                pager.setOnPageChangeListener(null);
                // show gallery activity
                startActivity(GalleryGridActivity.createIntent(GallerySlideShowActivity.this,
                        detailTitle, detailId, type, true));
                finish();
            }
        }

    };

    /**
     * Factory for detail galleries; canLike, canReport and hasAvatar are not set, so onCreate
     * defaults them to true. The list cast throws ClassCastException if the List implementation is
     * not Serializable.
     */
    public static Intent createIntent(Context context, int position,
                                      boolean canUploadImage,
                                      boolean hasExtraImages, String pictureTitle,
                                      String pictureId, String type, String userId,
                                      List<PictureModel> picturesObject) {
        Intent intent = new Intent(context, GallerySlideShowActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_CAN_UPLOAD, canUploadImage);
        intent.putExtra(EXTRA_HAS_EXTRA_IMAGES, hasExtraImages);
        intent.putExtra(EXTRA_PICTURE_TITLE, pictureTitle);
        intent.putExtra(EXTRA_PICTURE_ID, pictureId);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_PICTURES_OBJECT, (Serializable) picturesObject);
        intent.putExtra(EXTRA_USER_ID, userId);
        return intent;
    }

    /**
     * Factory without type, title, ID or user ID, so type stays null and hasExtraImages defaults
     * to false in onCreate.
     */
    public static Intent createIntent(Context context, int position,
                                      boolean canUploadImage, boolean canReport,
                                      boolean canLike, boolean hasAvatar,
                                      List<PictureModel> picturesObject) {
        Intent intent = new Intent(context, GallerySlideShowActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_CAN_UPLOAD, canUploadImage);
        intent.putExtra(EXTRA_CAN_LIKE, canLike);
        intent.putExtra(EXTRA_CAN_REPORT, canReport);
        intent.putExtra(EXTRA_HAS_AVATAR, hasAvatar);
        intent.putExtra(EXTRA_PICTURES_OBJECT, (Serializable) picturesObject);
        return intent;
    }

    /**
     * The top bar moves up by its height plus the status bar height so it fully leaves the screen;
     * the bottom bar moves down by its own height. Example: a 56px bar under a 24px status bar
     * gets translationY -80.
     */
    private void hideToolbars() {
        int statusbarHeight = getResources().getDimensionPixelSize(R.dimen.statusbar_height);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(HIDE_ANIM_DURATION);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(
                ObjectAnimator.ofFloat(topToolbar, "translationY", -(statusbarHeight + topToolbar.getHeight())),
                ObjectAnimator.ofFloat(bottomToolbar, "translationY", bottomToolbar.getHeight())
        );
        set.start();
    }

    /**
     * Reads the flags and type that onCreate sets, so it must run after those fields are filled.
     */
    private void initViews() {
        pager = (PhotoViewPager) findViewById(R.id.slideShowPager);
        counter = (TextView) findViewById(R.id.counter);

        SlideShowAdapter adapter = new SlideShowAdapter(this);
        pager.setAdapter(adapter);
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void transformPage(View page, float position) {
                float alpha, scale;

                // position runs from -1 to 1 relative to the centred page. At 0.5, scale is 0.5,
                // so alpha clamps to 0.7 and scale to 0.92; at 0.05 both stay 0.95.
                scale = 1 - Math.abs(position);
                alpha = scale > MIN_ALPHA ? scale : MIN_ALPHA;
                scale = scale > MIN_SCALE ? scale : MIN_SCALE;

                page.setAlpha(alpha);
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });

        pager.setOnPageChangeListener(mChangeListener);
        materialMenuView = (MaterialMenuView) findViewById(R.id.closeBtn);
        // Multiplies the existing scale, enlarging the close icon by half whatever the layout set.
        materialMenuView.setScaleX(materialMenuView.getScaleX() * 1.5f);
        materialMenuView.setScaleY(materialMenuView.getScaleY() * 1.5f);
        materialMenuView.setState(MaterialMenuDrawable.IconState.X);
        materialMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        defaultAvatar = findViewById(R.id.defaultAvatar);
        topToolbar = findViewById(R.id.topBar);
        bottomToolbar = findViewById(R.id.bottomBar);
        profilePicLayout = findViewById(R.id.profilePicLayout);
        profilePic = (ImageView) findViewById(R.id.profilePic);
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each link is checked because the avatar can be tapped before any picture has a
                // user attached.
                if (currentItem != null && currentItem.User != null && currentItem.User.getUserId()!= null
                        && !currentItem.User.getUserId().equals(GUEST_USER_ID))
                    startActivity(ProfileUserDetailActivity.createIntent(GallerySlideShowActivity.this, currentItem.User.getUserId(), true));
            }
        });

        profileProgress = (ProgressView) findViewById(R.id.profileProgress);
        profileProgress.start();
        profileName = (TextView) findViewById(R.id.profileName);
        commentDate = (TextView) findViewById(R.id.commentDate);
        View cameraBtn = findViewById(R.id.cameraBtn);
        View firstIconsDivider = findViewById(R.id.first_icons_divider);
        View secondIconsDivider = findViewById(R.id.second_icons_divider);

        View shareBtn = findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentItem is set by updateValues, so sharing uses the URL of the picture on
                // screen.
                IntentHelper.shareOnSocials(GallerySlideShowActivity.this, detailTitle, currentItem.shareUrl);
            }
        });


        if (canUploadImage) {
            cameraBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the permission is already granted the dialog opens at once; otherwise
                    // onRequestPermissionsResult opens it after the user answers.
                    permissionHandler.requestForPermission(GallerySlideShowActivity.this,
                            GallerySlideShowActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    if (permissionHandler.hasPermission())
                        openPictureDialog();
                }
            });
        } else {
            cameraBtn.setVisibility(View.GONE);
        }

        View reportBtn = findViewById(R.id.reportBtn);
        if (!canReport) {
            firstIconsDivider.setVisibility(View.GONE);
            reportBtn.setVisibility(View.GONE);
        } else {
            reportBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportDialog reportDialog = new ReportDialog();
                    // Only "Site", "Event" and "Deal" pick an element type; any other type leaves
                    // the dialog's own default.
                    if ("Site".equals(type)) {
                        reportDialog.setElementType(ReportRequest.ElementType.SitePHOTO);
                    }
                    if ("Event".equals(type) || "Deal".equals(type)) {
                        reportDialog.setElementType(ReportRequest.ElementType.EventPHOTO);
                    }
                    // A picture ID of 0 falls back to the model's own ID.
                    reportDialog.setId(currentItem.Picture.getID() == 0 ? currentItem.ID : currentItem.Picture.getID());
                    reportDialog.show(getSupportFragmentManager(), ReportDialog.class.getSimpleName());
                }            });
        }

        likeBtn = (TextView) findViewById(R.id.favoriteBtn);
        likeCount = (TextView) findViewById(R.id.likeCount);

        if (!canLike) {
            likeBtn.setVisibility(View.GONE);
            likeCount.setVisibility(View.GONE);
        } else {
            likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isUserLogin()) {
                        // The count and liked flag are changed locally before the request is sent.
                        // A failed request rolls the local change back.
                        if (!currentItem.UserLikesThis) {
                            AnimationHelper.changeIconAnim(likeBtn, getString(R.string.icon_heart_filled));
                            likeBtn.setTextColor(getResources().getColor(R.color.red_roban));
                            // The text is built from the count before the list entry is bumped.
                            // Example: 4 likes shows 5, then the entry becomes 5; currentItem is
                            // the same model taken from this list, so it reads 5 too.
                            likeCount.setText("" + (currentItem.LikeCount + 1));
                            pictureComments.get(pager.getCurrentItem()).UserLikesThis = true;
                            pictureComments.get(pager.getCurrentItem()).LikeCount += 1;
                            // Sent after the local change so rollbackLike(ID, true) can find
                            // entries still marked liked.
                            photoLikeService(currentItem.Picture.getID());

                        } else {
                            // Unlike branch: mirrors the like branch, restoring white text and
                            // lowering the count by one before the request.
                            AnimationHelper.changeIconAnim(likeBtn, getString(R.string.icon_heart_filled));
                            likeBtn.setTextColor(getResources().getColor(R.color.white));
                            likeCount.setText("" + (currentItem.LikeCount - 1));
                            pictureComments.get(pager.getCurrentItem()).UserLikesThis = false;
                            pictureComments.get(pager.getCurrentItem()).LikeCount -= 1;
                            removePhotoLikeService(currentItem.Picture.getID());
                        }
                    } else {
                        Toaster.toast(GallerySlideShowActivity.this, R.string.you_should_be_login_to_like_this);
                        GeneralHelper.showLogin(GallerySlideShowActivity.this);
                    }
                }
            });
        }
        parentProfilePicSet = (FrameLayout) findViewById(R.id.parentSetPicture);
        setPictureBtn = (TextView) findViewById(R.id.setPicture);
        checkIcon = (TextView) findViewById(R.id.checkPickPicture);
        setPictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the popup when the shown picture already matches the stored profile
                // picture.
                if (FlagClick) {
                    popUpSetPicture();
                }
            }
        });
        // Profile galleries, or callers that pass hasAvatar false, hide the author and like
        // controls whatever canLike says. The owner additionally gets the delete button and the
        // set-picture control in place of report.
        if ((type != null && type.equals("profile")) || !hasAvatar) {
            likeBtn.setVisibility(View.GONE);
            likeCount.setVisibility(View.GONE);
            profileProgress.setVisibility(View.GONE);
            profilePicLayout.setVisibility(View.GONE);
            profileName.setVisibility(View.GONE);
            firstIconsDivider.setVisibility(View.GONE);
            commentDate.setVisibility(View.GONE);
            if (isLocalUser()) {
                visibleTrashIcon();
                parentProfilePicSet.setVisibility(View.VISIBLE);
                reportBtn.setVisibility(View.GONE);
                secondIconsDivider.setVisibility(View.GONE);
            }
        } else if (type != null && type.equals("User")) {
            profilePicLayout.setVisibility(View.GONE);
            profileProgress.setVisibility(View.GONE);
            if (isLocalUser()) {
                firstIconsDivider.setVisibility(View.GONE);
                likeBtn.setVisibility(View.GONE);
                likeCount.setVisibility(View.GONE);
                reportBtn.setVisibility(View.GONE);
                secondIconsDivider.setVisibility(View.GONE);
            }
        }
        // Selecting page 0 when the pager is already on 0 does not fire onPageSelected, so the
        // first update is called directly; any other start page gets its update through the
        // listener.
        if (position > 0)
            pager.setCurrentItem(position);
        else
            updateValues(position);
    }

    /**
     * True when the stored profile's user ID matches the user ID extra or the picture ID extra, so
     * either launch path can mark the viewer as owner.
     */
    private boolean isLocalUser() {
        String localUserId = new DatabaseHelper(GallerySlideShowActivity.this).getProfile().getUserId();

        if ((localUserId != null && localUserId.equals(bundleUserId)) || detailId != null && detailId.equals(localUserId))
            return true;
        else
            return false;
    }

    /**
     * Guests count as logged out; the like handler sends them to login instead.
     */
    private boolean isUserLogin() {
        return !SettingProvider.getInstance(GallerySlideShowActivity.this).isItGuest();
    }

    /**
     * Toggled by single taps on a photo, set in the adapter.
     */
    private void onPhotoClick() {
        if (toolbarsAreVisible) {
            hideToolbars();
        } else {
            showToolbars();
        }
        toolbarsAreVisible = !toolbarsAreVisible;
    }

    private void openPictureDialog() {
        addPictureDialog = new AddPictureDialog();
        addPictureDialog.show(getSupportFragmentManager(), AddPictureDialog.class.getSimpleName());
    }

    /**
     * The action name is built from the gallery type, e.g. type "Site" gives "likeSitePhoto".
     */
    private void photoLikeService(final int ID) {
        String action = "like" + type + "Photo";
        ServiceHelper.getInstance().likeDislike(new LikeDislikeModel(ID, action), new Callback<SimpleResponse>() {
            @Override
            public void failure(RetrofitError error) {
                // true means the local change made the picture liked, so rollback unlikes it.
                rollbackLike(ID, true);
            }

            @Override
            public void success(SimpleResponse simpleResponse, Response response) {
                if (simpleResponse != null && simpleResponse.meta != null) {
                    // Only a 200 status confirms the like. Any other status shows the server's
                    // message, and network failures show an error and roll the like back.
                    if (simpleResponse.meta.statusCode == 200) {
                        Toaster.toast(GallerySlideShowActivity.this, R.string.you_like_this);
                    } else {
                        Toaster.toast(GallerySlideShowActivity.this, simpleResponse.meta.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Left button sets the current picture as profile picture on the server; right button only
     * resets the check icon and isSetPic.
     */
    private void popUpSetPicture() {
        PopupListener popupListener = new PopupListener() {
            @Override
            public void onRightButtonClick() {
                AnimationHelper.changeIconAnim(checkIcon, getString(R.string.unCheck));
                isSetPic = false;
            }

            @Override
            public void onLeftButtonClick() {
                AnimationHelper.changeIconAnim(checkIcon, getString(R.string.checkIcon));
                AnimationHelper.changeIconAnim(setPictureBtn, getString(R.string.setProfilePic));
                // Sends the list entry's own ID for the current pager page, not the nested Picture
                // ID.
                ServiceHelper.getInstance().setProfilePicture(pictureComments.get(pager.getCurrentItem()).ID, new Callback<SimpleResponse>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        AnimationHelper.changeIconAnim(checkIcon, getString(R.string.unCheck));
                        Toaster.toast(GallerySlideShowActivity.this, R.string.error_happend);
                    }

                    @Override
                    public void success(SimpleResponse simpleResponse, Response response) {
                        Toaster.toast(GallerySlideShowActivity.this, R.string.set_profile_picture, 3);
                        DatabaseHelper itemHelper = new DatabaseHelper(GallerySlideShowActivity.this);
                        // Storing the large URL locally lets updateValues mark this picture as
                        // checked next time.
                        itemHelper.updateProfilePicture(currentItem.Picture.getLargeImageUrl());
                        Intent intent = new Intent(GallerySlideShowActivity.this, GalleryGridActivity.class);
                        // The caller gets RESULT_CODE and this screen closes.
                        setResult(RESULT_CODE, intent);
                        finish();

                    }
                });
            }

            public void onCloseButtonClick() {

            }
        };

        PopupDialog.showPopupWithoutIcon(GallerySlideShowActivity.this, R.string.change_dialog_title, R.string.set_profilePicture_dialog, R.string.yes, R.string.no, false, popupListener);
    }

    /**
     * Reverses every entry with this Picture ID that is still in the changed state, so entries
     * already reverted are left alone. Example: liked=true with count 5 becomes unliked with 4.
     * Views are refreshed only when the shown picture is the one rolled back.
     */
    private void rollbackLike(int ID, boolean liked) {
        for (PictureModel model : pictureComments) {
            if (model.Picture != null && model.Picture.getID() == ID && model.UserLikesThis == liked) {
                model.UserLikesThis = !liked;
                model.LikeCount += liked ? -1 : 1;
            }
        }
        if (currentItem != null && currentItem.Picture != null && currentItem.Picture.getID() == ID) {
            likeCount.setText("" + currentItem.LikeCount);
            likeBtn.setTextColor(getResources().getColor(currentItem.UserLikesThis ? R.color.red_roban : R.color.white));
        }
        Toaster.toast(GallerySlideShowActivity.this, R.string.error_happend);
    }

    private void removePhotoLikeService(final int ID) {
        // Same action naming as photoLikeService with the "dislike" prefix.
        String action = "dislike" + type + "Photo";
        ServiceHelper.getInstance().removeLikeDislike(ID, action, new Callback<SimpleResponse>() {
            @Override
            public void failure(RetrofitError error) {
                // false means the local change removed the like, so rollback restores it and adds
                // one back.
                rollbackLike(ID, false);
            }

            @Override
            public void success(SimpleResponse simpleResponse, Response response) {
                // A non-200 status only shows the server message; the local unlike stays as it is.
                if (simpleResponse != null && simpleResponse.meta != null && simpleResponse.meta.statusCode != 200) {
                    Toaster.toast(GallerySlideShowActivity.this, simpleResponse.meta.getMessage());
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_slide_show);
        permissionHandler = PermissionHandler.getInstance();
        position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        canUploadImage = getIntent().getBooleanExtra(EXTRA_CAN_UPLOAD, true);
        hasExtraImages = getIntent().getBooleanExtra(EXTRA_HAS_EXTRA_IMAGES,
                false);
        canLike = getIntent().getBooleanExtra(EXTRA_CAN_LIKE, true);
        canReport = getIntent().getBooleanExtra(EXTRA_CAN_REPORT, true);
        hasAvatar = getIntent().getBooleanExtra(EXTRA_HAS_AVATAR, true);
        type = getIntent().getStringExtra(EXTRA_TYPE);
        detailTitle = getIntent().getStringExtra(EXTRA_PICTURE_TITLE);
        detailId = getIntent().getStringExtra(EXTRA_PICTURE_ID);
        bundleUserId = getIntent().getStringExtra(EXTRA_USER_ID);
        // Unchecked cast of the list built by createIntent; null if the extra is missing.
        pictureComments = (List<PictureModel>) getIntent().getSerializableExtra(EXTRA_PICTURES_OBJECT);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pictureComments = new ArrayList<>();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Called after the system permission dialog; opens the picture dialog only if access was
        // granted.
        permissionHandler.handlePermission(
                requestCode, permissions, grantResults, null);
        if (permissionHandler.hasPermission())
            openPictureDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // as we set the null pointer to this onPage change listener, we
        // should check if it got null add it again here.
        if (pager != null && mChangeListener != null)
            pager.setOnPageChangeListener(mChangeListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In profile galleries both picker results are sent to CropActivity with request code 1005
        // rather than uploaded directly. Request 7 reads the file held by addPictureDialog, and
        // request 8 reads the content Uri from the returned data.
        if ("profile".equals(type)) {
            switch (requestCode) {
                case 7:
                    // addPictureDialog is created in openPictureDialog, so this path assumes that
                    // dialog was opened first.
                    imageFile = addPictureDialog.getImageFile();
                    if (imageFile != null && resultCode == RESULT_OK)
                        startActivityForResult(CropActivity.createIntent(this, Uri.fromFile(imageFile)), 1005);
                    break;
                case 8:
                    imageUri = data == null ? null : data.getData();
                    if (imageUri != null)
                        startActivityForResult(CropActivity.createIntent(this, imageUri), 1005);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            switch (requestCode) {
                case 7:
                    imageFile = addPictureDialog.getImageFile();
                    // Clearing the Uri makes uploadPicture take the file branch.
                    imageUri = null;
                    uploadPicture();
                    break;

                case 8:

                    if (data != null) {
                        imageUri = data.getData();
                        uploadPicture();
                    }

                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }

        // Checked on resultCode alone, after the request-code switch: a result with code 85
        // carrying an "imageUri" string extra is uploaded from that Uri.
        switch (resultCode) {
            case 85: {
                if (data != null && data.getStringExtra("imageUri") != null) {
                    imageUri = Uri.parse(data.getStringExtra("imageUri"));
                    uploadPicture();
                }
            }
            break;
        }
    }

    /**
     * A Uri source is compressed to a file first; a file source is sent as it is. Nothing is sent
     * unless the resulting file exists. On success the server's temp path goes to submitPicture,
     * which dismisses the progress dialog.
     */
    private void uploadPicture() {
        File picture;
        if (imageUri != null) {
            String realPath = StringUtils.getPath(this, imageUri);
            File tempImageFile = new File(realPath);
            picture = ViewUtils.compressImage(this, imageUri);
        } else {
            picture = imageFile;
        }
        if (picture.exists()) {
            uploadingDialog = PopupDialog.showMessage(this, R.string.uploading_image);
            uploadingDialog.show();
            ServiceHelper.getInstance().upload(picture,
                    new Callback<UploadResponse>() {
                        @Override
                        public void failure(RetrofitError error) {
                            uploadingDialog.dismiss();
                            Toaster.toast(GallerySlideShowActivity.this, R.string.error_happend);
                        }

                        @Override
                        public void success(UploadResponse response, Response rawResponse) {
                            // Two steps: upload returns a temporary server path, and submitPicture
                            // attaches it to the profile.
                            submitPicture(response.data.tempUploadPath);
                        }
                    });
        }
    }

    /**
     * Copies the stored profile fields into a new model so the request carries the current values
     * together with the uploaded path.
     */
    private void submitPicture(String tempUploadPath) {
        DatabaseHelper itemHelper = new DatabaseHelper(this);
        UserModel profile = itemHelper.getProfile();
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
        userModel.setUploadedPicturePath(tempUploadPath);
        ServiceHelper.getInstance().setProfileInfo(userModel,
                new Callback<SimpleResponse>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // uploadingDialog is only created in uploadPicture, hence the null check.
                        if (uploadingDialog != null)
                            uploadingDialog.dismiss();
                        Toaster.toast(GallerySlideShowActivity.this, R.string.add_picture_unsuccessfully);
                    }

                    @Override
                    public void success(SimpleResponse simpleResponse, Response response) {
                        if (uploadingDialog != null)
                            uploadingDialog.dismiss();
                        if (simpleResponse.meta.statusCode == 200)
                            Toaster.toast(GallerySlideShowActivity.this, R.string.add_picture_successfully);
                        else
                            Toaster.toast(GallerySlideShowActivity.this, R.string.add_picture_unsuccessfully);
                    }
        });
    }

    /**
     * Returns both bars to translation 0, undoing hideToolbars.
     */
    private void showToolbars() {
        AnimatorSet set = new AnimatorSet();
        set.setDuration(HIDE_ANIM_DURATION);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(
                ObjectAnimator.ofFloat(topToolbar, "translationY", 0),
                ObjectAnimator.ofFloat(bottomToolbar, "translationY", 0)
        );
        set.start();
    }

    /**
     * Retrying calls uploadPicture again with whatever imageUri or imageFile is still held.
     */
    private void showTryAgain() {
        if (uploadingDialog != null && uploadingDialog.isShowing()) {
            uploadingDialog.dismiss();
        }
        PopupListener popupListener = new PopupListener() {
            @Override
            public void onRightButtonClick() {

            }

            @Override
            public void onLeftButtonClick() {
                uploadPicture();
            }

            public void onCloseButtonClick() {

            }
        };
        Dialog dialog = PopupDialog.showPopupWithoutIcon(GallerySlideShowActivity.this, R.string.error, R.string.error_upload_desc, R.string.try_again, R.string.cancel, false, popupListener);
        dialog.show();
    }

    /**
     * Shown only for the owner in profile or avatarless galleries; deletes the picture on screen.
     */
    private void visibleTrashIcon() {
        View secondIconsDivider = findViewById(R.id.second_icons_divider);
        secondIconsDivider.setVisibility(View.VISIBLE);
        final TextView deleteBtn = (TextView) findViewById(R.id.deleteBtn);
        deleteBtn.setVisibility(View.VISIBLE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by the list entry's ID of currentItem.
                ServiceHelper.getInstance().deleteProfilePhoto(currentItem.ID, new Callback<SimpleResponse>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Toaster.toast(GallerySlideShowActivity.this, R.string.remove_picture_unsuccessfully);
                    }

                    @Override
                    public void success(SimpleResponse simpleResponse, Response response) {
                        if (simpleResponse.meta.statusCode == 200) {
                            Toaster.toast(GallerySlideShowActivity.this, R.string.remove_picture_successfully);
                            DatabaseHelper itemHelper = new DatabaseHelper(GallerySlideShowActivity.this);
                            itemHelper.deleteProfilePicture(currentItem.Picture.getLargeImageUrl());
                            Intent intent = new Intent(GallerySlideShowActivity.this, GalleryGridActivity.class);
                            // The value under "pictureId" is the pager index of the deleted page,
                            // not a picture ID.
                            intent.putExtra("pictureId", pager.getCurrentItem());
                            setResult(RESULT_IMAGE_DELETE, intent);
                            finish();
                        } else {
                            Toaster.toast(GallerySlideShowActivity.this, R.string.remove_picture_unsuccessfully);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the activity's pictureComments directly, so the page count follows that field.
     */
    private class SlideShowAdapter extends PagerAdapter {
        private Context mContext;
        private int screenWidth;

        private SlideShowAdapter(Context context) {
            mContext = context;
            // Screen width is the target size when each large image is scaled for display.
            screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View rowView;
            // With hasExtraImages the last index gets the placeholder layout, so the model stored
            // there is never drawn.
            if (hasExtraImages && position == getCount() - 1) {
                rowView = LayoutInflater.from(mContext).inflate(
                        R.layout.empty_image, container, false);
            } else {
                rowView = LayoutInflater.from(mContext).inflate(
                        R.layout.row_slide_show_gallery, container, false);
                PhotoView photoView = (PhotoView) rowView.findViewById(R.id.image);
                ImageLoaderHelper.displayImageScaleTo(mContext, photoView, getItem(position).Picture.getLargeImageUrl(), screenWidth);
                photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        onPhotoClick();
                    }
                });
            }
            container.addView(rowView);
            return rowView;
        }

        @Override
        public int getCount() {
            return pictureComments != null ? pictureComments.size() : 0;
        }

        public PictureModel getItem(int index) {
            return pictureComments.get(index);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the inflated views themselves, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Fills the counter, author, date, like count, like colour and profile-picture check for one
     * page, then makes it currentItem.
     */
    private void updateValues(int position) {
        PictureModel currentModel = pictureComments.get(position);
        UserModel user = currentModel.User;
        // Example: position 2 of 5 shows "3/5"; a single picture hides the counter.
        if (pictureComments.size() > 1) {
            String counterText = (position + 1) + "/"
                    + pictureComments.size();
            counter.setText(counterText);
        } else
            counter.setVisibility(View.GONE);
        // For "User" galleries the title is shown first and is replaced by the user's full name
        // when both names are present.
        if (type != null && type.equals("User") && !TextUtils.isEmpty(currentModel.Title))
            profileName.setText(currentModel.Title);
        if (user != null) {
            if (user.getFirstName() != null && user.getLastName() != null)
                profileName.setText(user.getFirstName() + " " + user.getLastName());
            // The avatar is reloaded only when the small image URL differs from the previous
            // item's, so swiping between pictures of the same user keeps the loaded image. This
            // assumes the previous item's profile picture is non-null when it has a User.
            if (currentItem == null || currentItem.User == null || !user.getMainProfilePicture().getSmallImageUrl().equals(
                    currentItem.User.getMainProfilePicture().getSmallImageUrl())) {
                profilePic.setImageBitmap(null);
                ImageLoaderHelper.displayCircleImage(GallerySlideShowActivity.this, profilePic, user.getMainProfilePicture().getLargeImageUrl(), profileProgress, defaultAvatar);
            }
            // CreatedDate is read by fixed offsets: a four-digit year at 0-3, month at 5-6, day at
            // 8-9. Shorter or non-numeric text throws, which onPageSelected catches.
            int year = Integer.valueOf(currentModel.CreatedDate.substring(0, 4));
            int month = Integer.valueOf(currentModel.CreatedDate.substring(5, 7));
            int day = Integer.valueOf(currentModel.CreatedDate.substring(8, 10));
            CalendarTool calendarTool = new CalendarTool(year, month, day);
            commentDate.setText(calendarTool.getIranianDate());
        }
        if (canLike) {
            likeCount.setText("" + currentModel.LikeCount);
        }
        // When the stored profile picture URL equals the current page's large URL, the check mark
        // is shown and FlagClick blocks the set-picture popup.
        if ((new DatabaseHelper(GallerySlideShowActivity.this).getProfile().getPictureProfile()).equals(pictureComments.get(pager.getCurrentItem()).Picture.getLargeImageUrl())) {
            checkIcon.setText(R.string.checkIcon);
            FlagClick = false;
        } else {
            checkIcon.setText(R.string.unCheck);
            FlagClick = true;
        }
        if (currentModel.UserLikesThis) {
            likeBtn.setTextColor(getResources().getColor(R.color.red_roban));
        } else {
            likeBtn.setTextColor(getResources().getColor(R.color.white));
        }
        // Assigned last so the avatar comparison above still sees the previous page's user.
        currentItem = currentModel;
    }

}
