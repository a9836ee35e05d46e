/*
 * Shows the detail screen for a site, event or deal: the subclass names the kind through getType
 * and loads the record through getDetail, and serviceSuccess then fills the header, image
 * slideshow, contact rows, map thumbnail and action buttons from the resulting DetailEntity.
 * onCreate reads the id, action type and optional entity from the saved state or the intent (an
 * http app link can override the id), builds the views, tabs and sliding panel, and then either
 * asks the subclass to fetch or renders the locally cached copy. Like, dislike, hangout, save and
 * join taps change the screen and detailEntity at once and send the request afterwards, and
 * several failure callbacks put the previous state back. A sliding-up panel holds a two-page pager
 * of information and comments whose tab markers follow the panel and the pager. Picture uploads
 * run from a permission check through a picker dialog, onActivityResult, compression, upload and a
 * submit call that offers a retry popup.
 */
package com.elvavex.app.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavex.app.R;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.model.DetailEntity;
import com.elvavex.app.logic.model.EventModel;
import com.elvavex.app.logic.model.LikeDislikeModel;
import com.elvavex.app.logic.model.PictureModel;
import com.elvavex.app.logic.model.RateModel;
import com.elvavex.app.logic.model.ReportRequest;
import com.elvavex.app.logic.model.SavedSiteModel;
import com.elvavex.app.logic.model.SimpleResponse;
import com.elvavex.app.logic.model.SiteModel;
import com.elvavex.app.logic.model.SubmitPhotoRequest;
import com.elvavex.app.logic.model.UploadResponse;
import com.elvavex.app.util.AnimationHelper;
import com.elvavex.app.util.CacheHelper;
import com.elvavex.app.util.GeneralHelper;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.IntentHelper;
import com.elvavex.app.util.PermissionHandler;
import com.elvavex.app.util.StringUtils;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.util.TypefaceProvider;
import com.elvavex.app.util.ViewUtils;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.view.AdvertismentView;
import com.elvavex.app.view.DigitalTimer;
import com.elvavex.app.view.adapter.MiniSlideShowAdapter;
import com.elvavex.app.view.dialog.AddPictureDialog;
import com.elvavex.app.view.dialog.MapDialogFragment;
import com.elvavex.app.view.dialog.RateDialog;
import com.elvavex.app.view.dialog.ReportDialog;
import com.elvavex.app.view.fragment.CommentsFragment;
import com.elvavex.app.view.fragment.FinalInformationsFragment;
import com.elvavex.app.webservice.ServiceHelper;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.elvavexAssets.customui.widget.PersianTextView;
import lib.elvavexAssets.customui.dialog.PopupDialog;
import lib.elvavexAssets.customui.dialog.PopupListener;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Keys under which the record id, the serialized DetailEntity and the action type travel in
     * the launching intent and in the saved-state bundle; onCreate reads all three, and
     * onSaveInstanceState writes back only the id and the action type.
     */
    public static final String EXTRA_ID = "EVENT_ID";
    public static final String EXTRA_DETAIL_OBJECT = "DETAIL_ENTITY_OBJECT";
    public static final String EXTRA_ACTION_TYPE = "ACTION_TYPE";
    /**
     * Values getType may return. Each switch on the type in this class treats TYPE_ANCESTOR and
     * unknown values in its own way: likes and reports fall back to the site variant, rating
     * leaves the object type unset, and sharing appends no path.
     */
    public static final String TYPE_EVENT = "Event";
    public static final String TYPE_SITE = "Site";
    public static final String TYPE_ANCESTOR = "user";
    public static final String TYPE_DEAL = "Deal";
    /**
     * Caps the slideshow at four pictures before the trailing placeholder page; initViews also
     * uses it as the slideshow pager's offscreen page limit.
     */
    public static final int MAX_IMAGE_COUNT = 4;
    /**
     * Page indexes of the two fragments in fragmentsPager; selectTab and
     * CustomPagerAdapter.getItem use the same numbers, so the tab markers line up with the pager
     * pages.
     */
    public static final int TAB_FINAL_INFORMATIONS = 0;
    public static final int TAB_COMMENTS = 1;
    private ImageView logo;
    private TextView title, category, point, address, joinButtonIcon, likeButton, dislikeButton, joinButtonTxt, shareButton, saveButton, addressIcon, mobileIcon,
            mobileTV, likeTV, dislikeTV, summaryReview;
    private View backButton, joinButtonLayout, shareButtonLayout, saveButtonLayout, likeButtonLayout, dislikeButtonLayout, addNewImageButton;
    private LinearLayout phones_layout, layoutParent, failedScreen;
    private View tabSelectorLeft, tabSelectorRight;
    private TextView phoneIcon;
    private TextView commentsCount;
    private View commentsTab;
    private View finalInformationsTab;
    /**
     * tabSelected records whether a tab marker is showing; lastSelectedTab starts at the comments
     * page, so the first panel expansion made without a tab tap opens comments.
     */
    private boolean tabSelected = false;
    private int lastSelectedTab = 1;
    private View loadingScreen;
    private ProgressView loadingScreenProgress;
    /**
     * id stays 0 when neither the saved state, the intent nor an app link supplies one;
     * mActionType picks the follow-up that showActionType runs after each load attempt.
     */
    private int id = 0, mActionType;
    /**
     * The record being shown; serviceSuccess replaces it, and the click handlers read and change
     * its flags and counts before the matching server call answers.
     */
    private DetailEntity detailEntity;
    private PageIndicator indicator;
    private ViewPager pager;
    private ImageView mapAddressImageView, coloredRoban;
    private MiniSlideShowAdapter adapter;
    private CommentsFragment commentsFragment;
    private FinalInformationsFragment finalInformationsFragment;
    private boolean hasUploadImagePermission = false;
    private View reportBtn;

    /**
     * Runs when the user answers the storage permission prompt started by the add-image button;
     * the handler records the answer first, so hasPermission reflects it before the picture dialog
     * is opened.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.permissionHandler.handlePermission(requestCode, permissions, grantResults, null);
        if (permissionHandler.hasPermission()) {
            openPictureDialog();
        }
    }

    /**
     * Created with the activity, so its posts run on the main thread; it carries the delayed panel
     * collapse and the slideshow step-back.
     */
    private Handler handler = new Handler();

    /**
     * Any non-guest session counts as logged in; check-in, hangout, save, like and dislike use
     * this check, while the rate and edit-suggestion taps ask SettingProvider for the guest flag
     * directly.
     */
    private boolean isUserLogin() {
        SettingProvider sp = SettingProvider.getInstance(this);
        return !sp.isItGuest();
    }

    /**
     * Local database holding the favorites list and the user's hangout counter; the handlers
     * change it together with detailEntity at tap time, and some failure callbacks undo those
     * changes.
     */
    private DatabaseHelper mDatabaseManager = new DatabaseHelper(this);

    /**
     * Stores detail entities under their id as a string; entries are written when a saved record
     * loads or is saved and removed when it is unsaved, and getDetailFromCache reads them back
     * when no fetch is made.
     */
    private CacheHelper cacheHelper = new CacheHelper();

    /**
     * Builds an ad view, attaches it to detailAdsHolder and then loads its script into that
     * holder; detailAdsHolder must already be looked up, as onCreate does right before calling
     * this.
     */
    void LoadAd() {
        AdvertismentView adView = new AdvertismentView(this);
        detailAdsHolder.addView(adView);
        adView.LoadScript(detailAdsHolder);
    }

    /**
     * Looks up the header, slideshow, contact and action views, hides the edit-suggestion controls
     * for anything but sites, and wires the add-image, report, edit-suggestion and rating clicks.
     * It leaves the loading screen showing and the failure screen hidden, which serviceSuccess
     * later reverses. getType is called here, so subclasses must answer it during onCreate.
     */
    private void initViews() {
        loadingScreen = findViewById(R.id.loading_screen);
        loadingScreenProgress = (ProgressView) findViewById(R.id.loading_screen_progress);
        failedScreen = (LinearLayout) findViewById(R.id.failed_screen);
        ((TextView) findViewById(R.id.txt_error)).setTypeface(TypefaceProvider.getDefaultTypeFace(this));
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mobileIcon = (TextView) findViewById(R.id.mobileIcon);
        mobileTV = (TextView) findViewById(R.id.mobileNumber);
        pager = (ViewPager) findViewById(R.id.pager);
        // With a limit of four and at most five slideshow pages, every page of the slideshow stays
        // built while the user swipes.
        pager.setOffscreenPageLimit(MAX_IMAGE_COUNT);
        summaryReview = (TextView) findViewById(R.id.summaryReview);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        logo = (ImageView) findViewById(R.id.img_logo);
        coloredRoban = (ImageView) findViewById(R.id.coloredRoban);
        title = (TextView) findViewById(R.id.txt_title);
        title.setTypeface(TypefaceProvider.getDefaultTypeFace(this));
        category = (TextView) findViewById(R.id.txt_category);
        category.setTypeface(TypefaceProvider.getDefaultTypeFace(this));
        point = (TextView) findViewById(R.id.txt_point);
        likeButton = (TextView) findViewById(R.id.likeButton);
        likeButtonLayout = findViewById(R.id.likeButtonLayout);
        likeTV = (TextView) findViewById(R.id.likeTV);
        dislikeTV = (TextView) findViewById(R.id.dislikeTV);
        dislikeButton = (TextView) findViewById(R.id.dislikeButton);
        dislikeButtonLayout = findViewById(R.id.dislikeButtonLayout);
        joinButtonLayout = findViewById(R.id.btn_join_layout);
        joinButtonIcon = (TextView) findViewById(R.id.btn_join_icon);
        joinButtonTxt = (TextView) findViewById(R.id.btn_join_txt);
        shareButton = (TextView) findViewById(R.id.btn_share);
        shareButtonLayout = findViewById(R.id.btn_share_layout);
        saveButton = (TextView) findViewById(R.id.btn_save);
        saveButtonLayout = findViewById(R.id.btn_save_layout);
        goButton = findViewById(R.id.btn_go);
        mapAddressImageView = (ImageView) findViewById(R.id.img_static_map);
        address = (TextView) findViewById(R.id.txt_address);
        addressIcon = (TextView) findViewById(R.id.pinIcon);
        phones_layout = (LinearLayout) findViewById(R.id.phones_layout);
        phoneIcon = (TextView) findViewById(R.id.phoneIcon);
        addNewImageButton = findViewById(R.id.btn_add_new_image);
        mEditSugesttaion = (Button) findViewById(R.id.btn_edit_suggestion);
        mEditSugesttaion.setTypeface(TypefaceProvider.getDefaultTypeFace(this));

        // Edit suggestions exist only for sites; for events, deals and the other types both the
        // button and its holder are removed from the layout.
        if (!getType().equals(TYPE_SITE)) {
            mEditSugesttaion.setVisibility(View.GONE);
            findViewById(R.id.detailEditButtonHolder).setVisibility(View.GONE);
        }

        addNewImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When storage permission is already granted the dialog opens right away;
                // otherwise the request prompts the user and onRequestPermissionsResult opens the
                // dialog once the answer arrives.
                permissionHandler.requestForPermission(BaseDetailActivity.this, BaseDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                if (permissionHandler.hasPermission()) {
                    openPictureDialog();
                }
            }
        });

        reportBtn = findViewById(R.id.btn_report);
        reportBtn.setOnClickListener(this);

        // Starting state before any data: spinner running, failure screen hidden; serviceSuccess
        // stops the spinner and shows the failure screen only when it receives no entity.
        failedScreen.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
        loadingScreenProgress.start();
        mEditSugesttaion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps only toast; guests get a toast and the login screen; logged-in
                // users get the edit-site form for the current detailEntity after a 250 ms delay.
                if (com.elvavex.app.util.GeneralHelper.isOnline(BaseDetailActivity.this)) {
                    if (!SettingProvider.getInstance(BaseDetailActivity.this).isItGuest()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(SuggestPlaceActivity.createEditSiteIntent(BaseDetailActivity.this, detailEntity, true));
                            }
                        }, 250);
                    } else {
                        Toaster.toast(BaseDetailActivity.this, R.string.you_should_be_login_to_add_edit_place);
                        GeneralHelper.showLogin(BaseDetailActivity.this);
                    }

                } else {
                    Toaster.toast(BaseDetailActivity.this, R.string.you_should_online_for_see_suggest_place);
                }

            }
        });
        point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rating needs a logged-in user; guests get a toast and the login screen and
                // nothing else happens.
                if (SettingProvider.getInstance(BaseDetailActivity.this).isItGuest()){
                    Toaster.toast(BaseDetailActivity.this, "برای ثبت امتیاز باید به حساب کاربری خود وارد شده باشید");
                    GeneralHelper.showLogin(BaseDetailActivity.this);
                    return;
                }
                final RateModel rateModel = new RateModel();
                // The request carries this page's id and an object type chosen from getType; for
                // the ancestor type or an unknown type objectType is left unset.
                rateModel.objectId = id;
                switch (getType()) {
                    case TYPE_SITE:
                        rateModel.objectType = RateModel.RateObjectType.Site;
                        break;
                    case TYPE_DEAL:
                        rateModel.objectType = RateModel.RateObjectType.Deal;
                        break;
                    case TYPE_EVENT:
                        rateModel.objectType = RateModel.RateObjectType.Event;
                        break;
                }
                // The dialog starts at 0, and a send with 0 is refused with a toast, so only a
                // chosen rating reaches the server.
                new RateDialog(BaseDetailActivity.this, 0, new RateDialog.RatingDialogListener() {
                    @Override
                    public void onCancellClick() {

                    }

                    @Override
                    public void onSendClick(int rateNumber) {
                        if (rateNumber == 0) {
                            Toaster.toast(BaseDetailActivity.this, "امتیاز انتخاب شده باید حتما بین ۱ تا ۱۰ باشد");
                        } else {
                            rateModel.rateNumber = rateNumber;
                            // A non-cancelable progress popup covers the request and is dismissed
                            // in both callbacks; a 200 status toasts success, any other status
                            // shows the server's message, and a transport failure shows a retry
                            // hint.
                            final Dialog sendingRateLoading = PopupDialog.showMessage(BaseDetailActivity.this, R.string.sending);
                            sendingRateLoading.setCancelable(false);
                            sendingRateLoading.show();
                            ServiceHelper.getInstance().rateSite(rateModel, new Callback<SimpleResponse>() {
                                @Override
                                public void success(SimpleResponse simpleResponse, Response response) {
                                    if (simpleResponse.meta.statusCode == 200) {
                                        Toaster.toast(BaseDetailActivity.this, "امتیاز شما با موفقیت ثبت شد");
                                    } else {
                                        Toaster.toast(BaseDetailActivity.this, simpleResponse.meta.getMessage());
                                    }
                                    sendingRateLoading.dismiss();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Toaster.toast(BaseDetailActivity.this, "خطا در ثبت امتیاز، دوباره تلاش کنید");
                                    sendingRateLoading.dismiss();
                                }
                            });

                        }
                    }
                }).show();
            }
        });

    }


    private Button mEditSugesttaion;
    private FrameLayout detailAdsHolder;

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel; only when the panel is not expanded does it
        // leave the activity.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Wires the second back button inside the panel and the two tab headers. Each tab tap moves
     * fragmentsPager to its page and forces selectTab, which also expands the panel when it is not
     * already expanded.
     */
    private void initTabs() {
        fragmentsPager = (ViewPager) findViewById(R.id.fragmentsPager);
        backButton2 = findViewById(R.id.btn_back2);
        // Starts fully transparent; panelSlideListener fades it in as the panel rises.
        backButton2.setAlpha(0.0f);
        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ViewUtils.setKeyboardVisibility(BaseDetailActivity.this, false);
                } catch (Exception err) {
                    err.printStackTrace();
                }
                // The collapse and the marker reset run 330 ms after the keyboard is hidden;
                // selectNoTab then lets the next expansion choose the page again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        selectNoTab();
                    }
                }, 330);
            }
        });
        tabSelectorLeft = findViewById(R.id.tabSelectorLeft);
        tabSelectorRight = findViewById(R.id.tabSelectorRight);
        commentsCount = (TextView) findViewById(R.id.commentsCount);
        commentsTab = findViewById(R.id.tab_comments);
        commentsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentsPager.setCurrentItem(TAB_COMMENTS);
                selectTab(TAB_COMMENTS, true);
                // Opening comments through its tab hides any open reply field; the null check
                // covers taps before the first successful load has created the fragment.
                if (commentsFragment != null) {
                    commentsFragment.setReplyInvisible();
                }
            }
        });
        finalInformationsTab = findViewById(R.id.tab_finalInformations);
        finalInformationsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentsPager.setCurrentItem(TAB_FINAL_INFORMATIONS);
                selectTab(TAB_FINAL_INFORMATIONS, true);
            }
        });

    }

    /**
     * Clears both markers without moving the pager; the next panel expansion sees tabSelected
     * false and reselects lastSelectedTab.
     */
    private void selectNoTab() {
        tabSelectorLeft.setVisibility(View.INVISIBLE);
        tabSelectorRight.setVisibility(View.INVISIBLE);
        tabSelected = false;
    }

    private void selectTab(int tabIndex) {
        selectTab(tabIndex, false);
    }

    /**
     * Shows the marker for tabIndex, remembers it in lastSelectedTab and expands the panel.
     * Without forceMode, a repeat of the current tab while the panel is already expanded does
     * nothing; pager swipes take this path. Indexes other than the two tabs return before touching
     * the panel or tabSelected. Example: swiping to page 0 while expanded on page 1 shows the left
     * marker, hides the keyboard and keeps the panel expanded.
     */
    private void selectTab(int tabIndex, boolean forceMode) {
        if (!forceMode && lastSelectedTab == tabIndex && slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            return;
        }
        lastSelectedTab = tabIndex;
        switch (tabIndex) {
            case TAB_FINAL_INFORMATIONS:
                tabSelectorLeft.setVisibility(View.VISIBLE);
                tabSelectorRight.setVisibility(View.INVISIBLE);
                try {
                    // Only the information tab hides the keyboard; the comments tab leaves it as
                    // it is.
                    com.elvavex.app.util.ViewUtils.setKeyboardVisibility(this, false);
                } catch (Exception err) {
                    err.printStackTrace();
                }
                break;
            case TAB_COMMENTS:
                tabSelectorLeft.setVisibility(View.INVISIBLE);
                tabSelectorRight.setVisibility(View.VISIBLE);
                break;
            default:
                return;
        }
        // Expand the panel
        if (slidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
        tabSelected = true;
    }

    /**
     * Check-in needs a logged-in user, a SiteModel entity and its canCheckThisSite flag, and each
     * failed condition ends with its own toast. The go button's icon animates before the server
     * answers, and the response only drives a toast. The go button view must be a TextView for the
     * cast below.
     */
    private void checkInService() {
        if (!isUserLogin()) {
            Toaster.toast(this, R.string.you_should_be_login_to_check_this);
            GeneralHelper.showLogin(this);
            return;
        }
        if (!(detailEntity instanceof SiteModel)) {
            Toaster.toast(this, R.string.this_service_not_available);
            return;
        }
        SiteModel siteModel = (SiteModel) detailEntity;
        if (siteModel.canCheckThisSite) {
            AnimationHelper.changeIconAnim(((TextView) findViewById(R.id.btn_go)), getString(R.string.icon_check_circle));
            ServiceHelper.getInstance().checkIn(id, new Callback<SimpleResponse>() {
                @Override
                public void success(SimpleResponse simpleResponse, Response response) {
                    if (simpleResponse != null) {
                        if (simpleResponse.meta != null) {
                            if (simpleResponse.meta.statusCode == 200) {
                                Toaster.toast(BaseDetailActivity.this, R.string.place_checked_in);
                            } else {
                                Toaster.toast(BaseDetailActivity.this, simpleResponse.meta.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Toaster.toast(BaseDetailActivity.this, R.string.error_happend);
                }
            });
        } else {
            Toaster.toast(this, R.string.you_have_not_check_in_permission);
        }
    }

    /**
     * Maps getType to the action name sent to the like endpoint; the ancestor type and unknown
     * types fall back to the site name. getDislikeType below mirrors it for dislikes.
     */
    private String getLikeType() {
        String returnValue;
        switch (getType()) {
            case TYPE_SITE:
                returnValue = "likeSite";
                break;
            case TYPE_DEAL:
                returnValue = "likeDeal";
                break;
            case TYPE_EVENT:
                returnValue = "likeEvent";
                break;
            default:
                returnValue = "likeSite";
        }
        return returnValue;
    }

    private String getDislikeType() {
        String returnValue;
        switch (getType()) {
            case TYPE_SITE:
                returnValue = "dislikeSite";
                break;
            case TYPE_DEAL:
                returnValue = "dislikeDeal";
                break;
            case TYPE_EVENT:
                returnValue = "dislikeEvent";
                break;
            default:
                returnValue = "dislikeSite";
        }
        return returnValue;
    }

    /**
     * Records a like for this id. Success only surfaces a non-200 message; a transport failure
     * calls restoreVote(true, false), taking back the like the tap already added.
     */
    private void likeService() {
        ServiceHelper.getInstance().likeDislike(new LikeDislikeModel(getId(), getLikeType()), new Callback<SimpleResponse>() {
            @Override
            public void success(SimpleResponse simpleResponse, Response response) {
                if (simpleResponse != null) {
                    if (simpleResponse.meta != null) {
                        if (simpleResponse.meta.statusCode != 200) {
                            Toaster.toast(BaseDetailActivity.this, simpleResponse.meta.getMessage());
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                restoreVote(true, false);
            }
        });
    }

    /**
     * Removes the user's like. On failure restoreVote(true, true) puts back the flag, the count
     * and the filled background that the tap had cleared.
     */
    private void deleteLikeService() {
        ServiceHelper.getInstance().removeLikeDislike(getId(), getLikeType(), new Callback<SimpleResponse>() {
            @Override
            public void success(SimpleResponse simpleResponse, Response response) {
                Log.d("likeDislike", "Service is Success");
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("likeDislike", "Service failed");
                restoreVote(true, true);
            }
        });
    }

    /**
     * Records a dislike; a transport failure calls restoreVote(false, false) to take back the
     * dislike the tap already added.
     */
    private void dislikeService() {
        ServiceHelper.getInstance().likeDislike(new LikeDislikeModel(getId(), getDislikeType()), new Callback<SimpleResponse>() {
            @Override
            public void success(SimpleResponse simpleResponse, Response response) {
                if (simpleResponse != null) {
                    if (simpleResponse.meta != null) {
                        if (simpleResponse.meta.statusCode != 200) {
                            Toaster.toast(BaseDetailActivity.this, simpleResponse.meta.getMessage());
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                restoreVote(false, false);
            }
        });
    }

    /**
     * Removes the user's dislike; on failure restoreVote(false, true) puts back the flag, the
     * count and the filled background.
     */
    private void deleteDislikeService() {
        ServiceHelper.getInstance().removeLikeDislike(getId(), getDislikeType(), new Callback<SimpleResponse>() {
            @Override
            public void success(SimpleResponse simpleResponse, Response response) {
                Log.d("likeDislike", "Service is Success");
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("likeDislike", "Service failed");
                restoreVote(false, true);
            }
        });
    }

    /**
     * A failed vote request puts the like (or the dislike) flag, count and background back as
     * they were before the tap.
     */
    private void restoreVote(boolean like, boolean voted) {
        // voted is the state to return to: true adds one and uses the filled background, false
        // subtracts one and uses the outline. Example: 7 likes, a tap shows 8, likeService fails,
        // and restoreVote(true, false) sets 7 and the outline again.
        int delta = voted ? 1 : -1;
        int background = voted ? R.drawable.rect_round_gray_tined : R.drawable.rectangle_stroke_gray;
        if (like) {
            detailEntity.setUserLikeThis(voted);
            detailEntity.setLikeCount(detailEntity.getLikeCount() + delta);
            likeTV.setText(String.valueOf(detailEntity.getLikeCount()));
            likeButtonLayout.setBackgroundDrawable(getResources().getDrawable(background));
        } else {
            detailEntity.setUserDislikeThis(voted);
            detailEntity.setDisLikeCount(detailEntity.getDisLikeCount() + delta);
            dislikeTV.setText(String.valueOf(detailEntity.getDisLikeCount()));
            dislikeButtonLayout.setBackgroundDrawable(getResources().getDrawable(background));
        }
        Toaster.toast(this, R.string.error_happend);
    }

    /**
     * Marks attendance at the event; only a 200 response produces a toast, and a failure leaves
     * the state set by the tap in place.
     */
    private void goingToEventService() {
        ServiceHelper.getInstance().goingToEvent(getId(), new Callback<SimpleResponse>() {
            @Override
            public void success(SimpleResponse simpleResponse, Response response) {
                if (simpleResponse != null && simpleResponse.meta.statusCode == 200) {
                    Toaster.toast(BaseDetailActivity.this, R.string.you_going_to_this_event);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Cancels attendance; any response carrying meta shows the server's message, whatever its
     * status.
     */
    private void cancelGoingToEventService() {
        ServiceHelper.getInstance().cancelGoingToEvent(getId(), new Callback<SimpleResponse>() {
            @Override
            public void success(SimpleResponse simpleResponse, Response response) {
                if (simpleResponse != null) {
                    if (simpleResponse.meta != null) {
                        Toaster.toast(BaseDetailActivity.this, simpleResponse.meta.getMessage());
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Removes the saved entry on the server; the tap has already cleared the database row, the
     * cache and the flag. A non-200 reply shows the server message, and any other reply, including
     * a null body, shows the deleted toast.
     */
    private void removeFromFavoriteService() {
        ServiceHelper.getInstance().deleteSavedSite("" + getId(), new Callback<SimpleResponse>() {
            @Override
            public void success(SimpleResponse simpleResponse, Response response) {
                if (simpleResponse != null && simpleResponse.meta != null && simpleResponse.meta.statusCode != 200) {
                    Toaster.toast(BaseDetailActivity.this, simpleResponse.meta.getMessage());
                } else {
                    Toaster.toast(BaseDetailActivity.this, R.string.deleted_from_favorite);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Saves the record on the server. A transport failure undoes the tap: the favorite row and the
     * cached entity are deleted, the flag is cleared and the bookmark returns to the empty gray
     * icon.
     */
    private void addToFavoriteService() {
        ServiceHelper.getInstance().saveSite("" + getId(), new Callback<SimpleResponse>() {
            @Override
            public void success(SimpleResponse simpleResponse, Response response) {
                if (simpleResponse != null && simpleResponse.meta != null && simpleResponse.meta.statusCode != 200) {
                    Toaster.toast(BaseDetailActivity.this, simpleResponse.meta.getMessage());
                } else {
                    Toaster.toast(BaseDetailActivity.this, R.string.added_to_favorite);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mDatabaseManager.deleteFromFavorite(getId());
                cacheHelper.deleteDetailEntity("" + id);
                if (detailEntity != null) {
                    detailEntity.setUserSaveThis(false);
                }
                saveButton.setTextColor(getResources().getColor(R.color.gray_dark));
                saveButton.setText(R.string.icon_bookmark_empty);
                Toaster.toast(BaseDetailActivity.this, R.string.error_happend);
            }
        });
    }

    /**
     * Adds the site to the user's hangouts. A transport failure reverses the tap's changes: the
     * stored hangout count goes down by one, the flag is cleared and the icon turns gray.
     */
    private void setHangoutService() {
        ServiceHelper.getInstance().setHangout("" + getId(), new Callback<SimpleResponse>() {
            @Override
            public void success(SimpleResponse simpleResponse, Response response) {
                if (simpleResponse != null) {
                    if (simpleResponse.meta != null) {
                        if (simpleResponse.meta.statusCode == 200) {
                            Toaster.toast(BaseDetailActivity.this, R.string.added_to_hangouts);
                        } else {
                            Toaster.toast(BaseDetailActivity.this, simpleResponse.meta.getMessage());
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mDatabaseManager.decreaseUserHangoutCount();
                if (detailEntity != null) {
                    detailEntity.setUserHangoutThis(false);
                }
                joinButtonIcon.setTextColor(getResources().getColor(R.color.gray_dark));
                Toaster.toast(BaseDetailActivity.this, R.string.error_happend);
            }
        });
    }

    /**
     * Removes the hangout. A transport failure restores the tap's earlier state: the stored count
     * goes up by one, the flag is set again and the icon turns blue.
     */
    private void deleteHangoutService() {
        ServiceHelper.getInstance().deleteHangout("" + getId(), new Callback<SimpleResponse>() {
            @Override
            public void success(SimpleResponse simpleResponse, Response response) {
                if (simpleResponse != null) {
                    if (simpleResponse.meta != null) {
                        if (simpleResponse.meta.statusCode == 200) {
                            Toaster.toast(BaseDetailActivity.this, R.string.deleted_from_hangout);
                        } else {
                            Toaster.toast(BaseDetailActivity.this, simpleResponse.meta.getMessage());
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("error in un hangout...", "" + error.getMessage());
                mDatabaseManager.increaseUserHangoutCount();
                if (detailEntity != null) {
                    detailEntity.setUserHangoutThis(true);
                }
                joinButtonIcon.setTextColor(getResources().getColor(R.color.base_blue));
                Toaster.toast(BaseDetailActivity.this, R.string.error_happend);
            }
        });
    }

    /**
     * Id of the record shown, as settled in onCreate; every service call in this class uses it,
     * while sharing and the gallery launch read detailEntity's own id.
     */
    public int getId() {
        return id;
    }

    /**
     * Subclasses load the record for the given id; serviceSuccess and serviceFailed are the
     * protected hooks for reporting the outcome.
     */
    protected abstract void getDetail(int id);

    private ViewPager fragmentsPager;
    private RelativeLayout rootLAyout;
    private View goButton;
    private WebView webViewAdStage;
    private Dialog uploadingDialog;
    private AddPictureDialog addPictureDialog;
    private File imageFile;
    private boolean isKitKat;
    private ImageView statusbarBackground;
    private ImageView panelLeftFiller;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private View backButton2;
    /**
     * Shared permission helper obtained in onCreate; the add-image click and
     * onRequestPermissionsResult read its outcome through hasPermission after each request or
     * answer.
     */
    private PermissionHandler permissionHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation for this screen; finish applies the matching exit pair.
        overridePendingTransition(R.anim.slide_out_back_to_left, R.anim.slide_in_back_from_right);
        permissionHandler = PermissionHandler.getInstance();
        setContentView(R.layout.activity_detail);
        detailAdsHolder = (FrameLayout) findViewById(R.id.DetailAdsHolder);
        // The ad holder has to be found before LoadAd attaches the ad view to it.
        LoadAd();
        // Restored state takes precedence over the intent. The bundle holds only id and action
        // type, so after recreation detailEntity is null here and the record is fetched or read
        // from the cache below.
        if (savedInstanceState != null) {
            id = savedInstanceState.getInt(EXTRA_ID, 0);
            mActionType = savedInstanceState.getInt(EXTRA_ACTION_TYPE, 0);
            detailEntity = (DetailEntity) savedInstanceState.getSerializable(EXTRA_DETAIL_OBJECT);
        } else {
            id = getIntent().getIntExtra(EXTRA_ID, 0);
            mActionType = getIntent().getIntExtra(EXTRA_ACTION_TYPE, 0);
            detailEntity = (DetailEntity) getIntent().getSerializableExtra(EXTRA_DETAIL_OBJECT);
        }
        Intent appLinkIntent = getIntent();
        // An http app link overrides the id with its last path segment parsed as an integer: a
        // last segment of 123 gives id 123, while a non-numeric segment leaves the earlier id and
        // is only logged.
        if (appLinkIntent.getScheme() != null) {
            if (appLinkIntent.getScheme().equals("http") && appLinkIntent.getDataString() != null) {
                String appLinkData = appLinkIntent.getDataString();
                if (!appLinkData.equals("")) {
                    try {
                        id = Integer.parseInt(appLinkIntent.getData().getLastPathSegment());
                    } catch (NumberFormatException e) {
                        Log.e("appLink", "" + e.getMessage());
                    }
                }
            }
        }
        // setupSlidingUpPanel must run before any back press, tab tap or panel event reads
        // slidingUpPanelLayout, and loading starts only after all three setup steps.
        initViews();
        initTabs();
        setupSlidingUpPanel();
        // A fetch happens only when no entity came in and the device is online; in every other
        // case the cached copy for this id is rendered, so an entity passed in the intent gives
        // way to whatever the cache holds.
        if (detailEntity == null && com.elvavex.app.util.GeneralHelper.isOnline(this)) {
            getDetail(id);
        } else {
            getDetailFromCache();
        }
    }

    private void setupSlidingUpPanel() {
        // The status-bar backdrop is looked up only on API 19 and later, and isKitKat guards every
        // use of it in the slide listener.
        isKitKat = Build.VERSION.SDK_INT >= 19;
        if (isKitKat) {
            statusbarBackground = (ImageView) findViewById(R.id.statusbarBackground);
        }
        panelLeftFiller = (ImageView) findViewById(R.id.leftFiller);
        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.slidingUpPanel);
        slidingUpPanelLayout.setPanelSlideListener(panelSlideListener);
    }

    /**
     * Drives the panel's decorations from its slide offset and keeps the tabs in step with
     * expanding and collapsing.
     */
    SlidingUpPanelLayout.PanelSlideListener panelSlideListener
            = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            // Cubing the offset keeps the effects small until the panel is nearly open: at
            // slideOffset 0.5 finalOffset is 0.125, giving the left filler weight 0.1 and the
            // second back button alpha 0.125; at 1.0 the weight is 0.8 and the alpha 1.
            float finalOffset = slideOffset * slideOffset * slideOffset;
            if (isKitKat) {
                // The backdrop follows the raw offset, appearing once it passes 0.1.
                if (slideOffset > 0.1f) {
                    statusbarBackground.setVisibility(View.VISIBLE);
                } else {
                    statusbarBackground.setVisibility(View.GONE);
                }
            }
            // Width 0 with height MATCH_PARENT (-1), so the filler's width comes only from its
            // weight.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1);
            layoutParams.weight = 0.8f * finalOffset;
            panelLeftFiller.setLayoutParams(layoutParams);
            backButton2.setAlpha(finalOffset);
        }

        @Override
        public void onPanelCollapsed(View panel) {
            // Collapsing clears the tab markers and re-enables dragging, which onPanelExpanded
            // turned off.
            selectNoTab();
            slidingUpPanelLayout.setEnabled(true);
        }

        @Override
        public void onPanelExpanded(View panel) {
            // An expansion by dragging, with no tab tapped, opens the last selected page; a tab
            // tap has already set tabSelected, so this is skipped then.
            if (!tabSelected) {
                fragmentsPager.setCurrentItem(lastSelectedTab);
                selectTab(lastSelectedTab, true);
                if (commentsFragment != null) {
                    commentsFragment.setReplyInvisible();
                }
            }
            // Dragging is turned off while expanded; collapsing goes through setPanelState calls,
            // as onBackPressed and the second back button make.
            slidingUpPanelLayout.setEnabled(false);
        }

        @Override
        public void onPanelAnchored(View panel) {

        }

        @Override
        public void onPanelHidden(View panel) {

        }
    };

    /**
     * Renders the cached entity for id after 250 ms; a cache miss reaches serviceSuccess as null
     * and shows the failure screen, whose text is switched here to the
     * you_should_go_to_details_once string.
     */
    private void getDetailFromCache() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                serviceSuccess(cacheHelper.loadDetailEntity("" + id));
            }
        }, 250);
        TextView errorTV = (TextView) findViewById(R.id.txt_error);
        errorTV.setText(R.string.you_should_go_to_details_once);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_ID, id);
        outState.putInt(EXTRA_ACTION_TYPE, mActionType);
        super.onSaveInstanceState(outState);
    }


    /**
     * Re-enables the comments fragment when one exists and logs; the loading and failure screens
     * stay as they are.
     */
    protected void serviceFailed() {
        if (commentsFragment != null) {
            commentsFragment.enable();
        }
        Log.d(EventDetailActivity.class.getSimpleName(), "service failed");
    }

    /**
     * Renders a loaded entity, or shows the failure screen when given null; on both paths the
     * spinner stops and showActionType runs the requested follow-up afterwards.
     */
    protected void serviceSuccess(DetailEntity detailEntity) {
        if (commentsFragment != null) {
            commentsFragment.enable();
        }
        if (detailEntity != null) {
            this.detailEntity = detailEntity;
            // A null review hides both the review title and its text.
            if (detailEntity.getReview() != null) {
                String summaryReviewText = detailEntity.getReview();
                int summaryReviewTextLength = summaryReviewText.length();
                summaryReview.setText(summaryReviewText);
            } else {
                View titleSummaryReview = findViewById(R.id.summaryReviewTitle);
                titleSummaryReview.setVisibility(View.GONE);
                summaryReview.setVisibility(View.GONE);
            }
            // Deals drop the join button and its divider, set the button row's weight sum to 4,
            // and show a countdown started from the entity's remainingTimeSecond; this cast
            // requires deal entities to be EventModel instances.
            if (getType().equals(TYPE_DEAL)) {
                joinButtonLayout.setVisibility(View.GONE);
                View dividerJoin = findViewById(R.id.image_divider_join);
                dividerJoin.setVisibility(View.GONE);
                layoutParent = (LinearLayout) findViewById(R.id.button_container);
                layoutParent.setWeightSum(4f);
                long remainingTime = ((EventModel) detailEntity).remainingTimeSecond;
                View digitalTimerDivider = findViewById(R.id.digital_timer_divider);
                digitalTimerDivider.setVisibility(View.VISIBLE);
                View remainingTimeTextView = findViewById(R.id.remaining_time);
                remainingTimeTextView.setVisibility(View.VISIBLE);
                DigitalTimer digitalTimer = (DigitalTimer) findViewById(R.id.digital_timer);
                digitalTimer.setVisibility(View.VISIBLE);
                digitalTimer.setBaseTime(remainingTime);
                digitalTimer.start();
            }
            // A new adapter per load also creates new comment and information fragments through
            // CustomPagerAdapter's constructor; the pager opens on comments, and later swipes call
            // selectTab without force.
            fragmentsPager.setAdapter(new CustomPagerAdapter(getSupportFragmentManager()));
            fragmentsPager.setCurrentItem(TAB_COMMENTS);
            fragmentsPager.setOnPageChangeListener(onPageChangeListener);
            title.setText(detailEntity.getTitle());
            if (!TextUtils.isEmpty(detailEntity.getCategoryTitle())) {
                this.category.setText(detailEntity.getCategoryTitle());
            } else {
                this.category.setText(R.string.no_category);
            }
            // The color code feeds both the logo circle and the coloredRoban view;
            // Color.parseColor throws on a value it cannot parse.
            logo.setBackgroundDrawable(ViewUtils.getCircleDrawable(detailEntity.getColorCode()));

            coloredRoban.setBackgroundColor(Color.parseColor(detailEntity.getColorCode()));

            // An empty or missing rate hides the rating label, which also removes the way into the
            // rate dialog.
            if (!TextUtils.isEmpty(detailEntity.getRate()))
                point.setText(GeneralHelper.ConvertToNormalRate(detailEntity.getRate()));
            else {
                point.setVisibility(View.GONE);
            }
            likeTV.setText("" + detailEntity.getLikeCount());
            dislikeTV.setText("" + detailEntity.getDisLikeCount());
            // A missing or empty address hides only the pin icon, which keeps its space in the
            // layout.
            if (detailEntity.getAddress() != null && !detailEntity.getAddress().isEmpty()) {
                address.setText(detailEntity.getAddress().trim());

            } else {
                addressIcon.setVisibility(View.INVISIBLE);
            }
            // A cell number becomes tappable and dials whatever text the view shows; without one,
            // both the number and its icon leave the layout.
            if (detailEntity.getCellPhoneNumber() != null && !detailEntity.getCellPhoneNumber().equals("")) {
                mobileTV.setText(detailEntity.getCellPhoneNumber());
                mobileTV.setBackgroundResource(R.drawable.simple_selector);
                mobileTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentHelper.dialNumber(BaseDetailActivity.this, BaseDetailActivity.this.mobileTV.getText().toString());
                    }
                });
            } else {
                mobileTV.setVisibility(View.GONE);
                mobileIcon.setVisibility(View.GONE);
            }
            // Each landline gets its own tappable row that dials its own text; the padding goes on
            // the left side only.
            if (detailEntity.getPhoneNumbers() != null && detailEntity.getPhoneNumbers().size() > 0) {
                for (int i = 0; i < detailEntity.getPhoneNumbers().size(); i++) {
                    String phone = detailEntity.getPhoneNumbers().get(i);
                    PersianTextView txt = new PersianTextView(this);
                    txt.setBackgroundResource(R.drawable.simple_selector);
                    txt.setPadding(getResources().getDimensionPixelSize(R.dimen.global_padding), 0, 0, 0);
                    txt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentHelper.dialNumber(BaseDetailActivity.this, ((TextView) v).getText().toString());
                        }
                    });
                    txt.setText(phone);
                    phones_layout.addView(txt);
                }
            } else {
                phoneIcon.setVisibility(View.INVISIBLE);
            }
            final HorizontalScrollView phonesScrollView = (HorizontalScrollView) findViewById(R.id.phonesScrollView);
            // Posted so the scroll runs after layout, when the row's width is known; scrolling
            // fully right shows the right-hand end of the row first.
            phonesScrollView.post(new Runnable(){
                        @Override
                        public void run() {
                            phonesScrollView.fullScroll(View.FOCUS_RIGHT);
                        }
                    });
            if (detailEntity.getCategoryIcon() != null) {
                ImageLoaderHelper.displayImage(getApplicationContext(), logo, detailEntity.getCategoryIcon().getURL("white", "64"));
            }

            // With at least MAX_IMAGE_COUNT pictures only the first four are shown, and an empty
            // PictureModel is appended as a last page. Example: six pictures give pages 0 to 3 for
            // pictures and page 4 for the placeholder; two pictures give three pages.
            if (detailEntity.getMainPictures() != null && detailEntity.getMainPictures().size() != 0) {
                boolean isShowAddNewButton = MAX_IMAGE_COUNT <= detailEntity.getMainPictures().size() ? true : false;
                final List<PictureModel> models = new ArrayList<>();
                if (isShowAddNewButton) {
                    models.addAll(detailEntity.getMainPictures().subList(0, MAX_IMAGE_COUNT));
                } else {
                    models.addAll(detailEntity.getMainPictures());
                }
                models.add(new PictureModel());
                adapter = new MiniSlideShowAdapter(this, models);
                adapter.setDetailEntity(detailEntity);
                adapter.setType(getType());
                pager.setAdapter(adapter);
                indicator.setViewPager(pager);
                // Dragging more than a tenth of a page past the last real picture (position size
                // minus 2) toward the placeholder opens the full gallery, detaches this listener
                // from the indicator so the launch fires once, and after 100 ms moves the pager
                // one page back. onResume reattaches it.
                imageSlideListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        if (position == models.size() - 2 && positionOffset > 0.1f) {
                            indicator.setOnPageChangeListener(null);

                            startActivity(GalleryGridActivity.createIntent(BaseDetailActivity.this, detailEntity.getTitle(), detailEntity.getID() + "", getType(), true));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                                }
                            }, 100);
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                };
                // The listener goes on the indicator, which relays page events from the pager it
                // is bound to.
                indicator.setOnPageChangeListener(imageSlideListener);
            } else {
                // Without pictures the pager only shows the empty-image background and no slide
                // listener is installed.
                pager.setBackgroundResource(R.drawable.empty_image);
            }
            // Sites get hangout, save and check-in actions; events get join, while their save and
            // go buttons only toast; deals and other types get toasts from join and go.
            if (getType() != null && getType().equals(TYPE_SITE)) {
                joinButtonTxt.setText(R.string.hangout);
                joinButtonIcon.setText(R.string.icon_umbrella);
                if (detailEntity.isUserHangoutThis()) {
                    joinButtonIcon.setTextColor(getResources().getColor(R.color.base_blue));
                } else {
                    joinButtonIcon.setTextColor(getResources().getColor(R.color.gray_dark));
                }

                joinButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Logged-in users toggle the hangout at once: icon color, the stored
                        // hangout count and detailEntity change before the request, and the
                        // request's failure callback reverses them.
                        if (!isUserLogin()) {
                            Toaster.toast(BaseDetailActivity.this, R.string.you_should_be_login_to_hangout_this);
                            GeneralHelper.showLogin(BaseDetailActivity.this);
                            return;
                        }
                        AnimationHelper.changeIconAnim(joinButtonIcon, getString(R.string.icon_umbrella));
                        if (detailEntity.isUserHangoutThis()) {
                            joinButtonIcon.setTextColor(getResources().getColor(R.color.gray_dark));
                            mDatabaseManager.decreaseUserHangoutCount();
                            detailEntity.setUserHangoutThis(false);
                            deleteHangoutService();
                        } else {
                            joinButtonIcon.setTextColor(getResources().getColor(R.color.base_blue));
                            mDatabaseManager.increaseUserHangoutCount();
                            detailEntity.setUserHangoutThis(true);
                            setHangoutService();
                        }

                    }
                });

                // A record already saved is written to the cache on every load, keeping the
                // offline copy current.
                if (detailEntity.isUserSavedThis()) {
                    saveButton.setTextColor(getResources().getColor(R.color.red_roban));
                    saveButton.setText(R.string.icon_bookmark_filled);
                    cacheHelper.cacheDetailEntity("" + id, detailEntity);
                } else {
                    saveButton.setTextColor(getResources().getColor(R.color.gray_dark));
                    saveButton.setText(R.string.icon_bookmark_empty);
                }


                saveButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saving needs both login and a connection; a tap that fails either check
                        // changes nothing.
                        if (!isUserLogin()) {
                            Toaster.toast(BaseDetailActivity.this, R.string.you_should_be_login_to_add_this_to_favorite);
                            GeneralHelper.showLogin(BaseDetailActivity.this);
                            return;
                        }
                        if (!com.elvavex.app.util.GeneralHelper.isOnline(BaseDetailActivity.this)) {
                            Toaster.toast(BaseDetailActivity.this, getResources().getString(R.string.notOnlineDescription));
                            return;
                        }
                        // Unsaving clears the database row, the cached copy and the flag before
                        // removeFromFavoriteService runs.
                        if (detailEntity.isUserSavedThis()) {
                            AnimationHelper.changeIconAnim(saveButton, getString(R.string.icon_bookmark_empty));
                            saveButton.setTextColor(getResources().getColor(R.color.black_light));
                            mDatabaseManager.deleteFromFavorite(getId());
                            cacheHelper.deleteDetailEntity("" + id);
                            detailEntity.setUserSaveThis(false);
                            removeFromFavoriteService();
                        } else {
                            AnimationHelper.changeIconAnim(saveButton, getString(R.string.icon_bookmark_filled));
                            saveButton.setTextColor(getResources().getColor(R.color.red_roban));
                            // The saved row's thumbnail is the first main picture's medium URL,
                            // else the single main picture's, else an empty string.
                            String picUrl = "";
                            if (detailEntity.getMainPictures() != null && detailEntity.getMainPictures().size() != 0 && detailEntity.getMainPictures().get(0) != null) {
                                picUrl = detailEntity.getMainPictures().get(0).Picture.getMediumImageUrl();
                            } else if (detailEntity.getMainPicture() != null && detailEntity.getMainPicture().Picture != null && detailEntity.getMainPicture().Picture.getMediumImageUrl() != null) {
                                picUrl = detailEntity.getMainPicture().Picture.getMediumImageUrl();
                            }
                            // The row stores id, title, like count and comment count as they are
                            // at this tap.
                            mDatabaseManager.addToFavorite(new SavedSiteModel(id, detailEntity.getTitle(), detailEntity.getLikeCount(), detailEntity.getCommentCount(), picUrl));
                            cacheHelper.cacheDetailEntity("" + id, detailEntity);
                            detailEntity.setUserSaveThis(true);
                            addToFavoriteService();
                        }
                    }
                });

                goButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkInService();
                    }
                });
            } else if (getType() != null && getType().equals(TYPE_EVENT)) {
                // Event joins have no login check; a tap flips isUserGoingToThis and the icon
                // color and calls the service matching the new state.
                joinButtonTxt.setText(R.string.join);
                if (detailEntity.isUserGoingToThis()) {
                    joinButtonIcon.setTextColor(getResources().getColor(R.color.category_orange_dark));
                } else {
                    joinButtonIcon.setTextColor(getResources().getColor(R.color.gray_dark));
                }
                joinButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnimationHelper.changeIconAnim(joinButtonIcon, getString(R.string.icon_user));
                        if (detailEntity.isUserGoingToThis()) {
                            detailEntity.setUserGoingToThis(false);
                            joinButtonIcon.setTextColor(getResources().getColor(R.color.gray_dark));
                            cancelGoingToEventService();
                        } else {
                            goingToEventService();
                            detailEntity.setUserGoingToThis(true);
                            joinButtonIcon.setTextColor(getResources().getColor(R.color.category_orange_dark));
                        }
                    }
                });

                saveButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toaster.toast(BaseDetailActivity.this, R.string.this_service_not_available);
                    }
                });

                goButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toaster.toast(BaseDetailActivity.this, R.string.this_service_not_available);
                    }
                });
            } else {
                joinButtonIcon.setText(R.string.icon_user);
                joinButtonTxt.setText(R.string.join);
                joinButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toaster.toast(BaseDetailActivity.this, R.string.this_service_not_available);
                    }
                });
                goButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toaster.toast(BaseDetailActivity.this, R.string.this_service_not_available);
                    }
                });
            }
            shareButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimationHelper.changeIconAnim(shareButton, getString(R.string.icon_share));
                    // The shared link is a fixed base plus event/ and the id for deals and events,
                    // or place/ and the id for sites; the ancestor type and unknown types share
                    // the bare base. Title and review go along as the text.
                    String type = "http://www.detail-share.example/fa/";
                    switch (getType()) {
                        case BaseDetailActivity.TYPE_DEAL:
                        case BaseDetailActivity.TYPE_EVENT:
                            type += "event/" + detailEntity.getID();
                            break;
                        case BaseDetailActivity.TYPE_SITE:
                            type += "place/" + detailEntity.getID();
                            break;
                        case BaseDetailActivity.TYPE_ANCESTOR:
                            break;
                    }
                    IntentHelper.shareOnSocials(BaseDetailActivity.this, detailEntity.getTitle(), detailEntity.getReview(), type);
                }
            });
            // The background reflects the user's stored like on load: tinted when liked, outlined
            // otherwise.
            if (detailEntity.isUserLikesThis()) {
                likeButtonLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.rect_round_gray_tined));
            } else {
                likeButtonLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.rectangle_stroke_gray));
            }
            likeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isUserLogin()) {
                        Toaster.toast(BaseDetailActivity.this, R.string.you_should_be_login_to_like_this);
                        GeneralHelper.showLogin(BaseDetailActivity.this);
                        return;
                    }
                    // Three cases by the current flags: liked only removes the like (count minus
                    // one); neither adds a like (count plus one); disliked only removes the
                    // dislike and adds a like. Example: 10 likes and 3 dislikes while disliked
                    // become 11 and 2. When both flags are true no branch matches and only the
                    // icon animates.
                    if (detailEntity.isUserLikesThis() && !detailEntity.isUserDisLikesThis()) {
                        likeButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_stroke_gray));
                        deleteLikeService();
                        detailEntity.setUserLikeThis(false);
                        int likeCount = detailEntity.getLikeCount() - 1;
                        detailEntity.setLikeCount(likeCount);
                        likeTV.setText(String.valueOf(likeCount));
                    } else if (!detailEntity.isUserLikesThis() && !detailEntity.isUserDisLikesThis()) {
                        likeService();
                        likeButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_round_gray_tined));
                        dislikeButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_stroke_gray));
                        detailEntity.setUserLikeThis(true);
                        int likeCount = detailEntity.getLikeCount() + 1;
                        detailEntity.setLikeCount(likeCount);
                        likeTV.setText(String.valueOf(likeCount));
                    } else if (detailEntity.isUserDisLikesThis() && !detailEntity.isUserLikesThis()) {
                        // Switching from dislike to like sends two requests; each failure callback
                        // restores only its own vote.
                        dislikeButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_stroke_gray));
                        deleteDislikeService();
                        detailEntity.setUserDislikeThis(false);
                        likeService();
                        likeButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_round_gray_tined));
                        detailEntity.setUserLikeThis(true);
                        int likeCount = detailEntity.getLikeCount() + 1;
                        detailEntity.setLikeCount(likeCount);
                        likeTV.setText(String.valueOf(likeCount));
                        int dislikeCount = detailEntity.getDisLikeCount() - 1;
                        detailEntity.setDisLikeCount(dislikeCount);
                        dislikeTV.setText(String.valueOf(dislikeCount));
                    }
                    AnimationHelper.changeIconAnim(likeButton, getString(R.string.icon_heart_filled));
                }
            });
            if (detailEntity.isUserDisLikesThis()) {
                dislikeButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_round_gray_tined));
            } else {
                dislikeButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_stroke_gray));
            }
            dislikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isUserLogin()) {
                        Toaster.toast(BaseDetailActivity.this, R.string.you_should_be_login_to_dislike_this);
                        GeneralHelper.showLogin(BaseDetailActivity.this);
                        return;
                    }
                    // Mirror of the like handler with the roles swapped. Example: 4 likes and 2
                    // dislikes while liked become 3 likes and 3 dislikes, sending a like removal
                    // and a dislike.
                    if (detailEntity.isUserDisLikesThis() && !detailEntity.isUserLikesThis()) {
                        dislikeButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_stroke_gray));
                        deleteDislikeService();
                        detailEntity.setUserDislikeThis(false);
                        int dislikeCount = detailEntity.getDisLikeCount() - 1;
                        detailEntity.setDisLikeCount(dislikeCount);
                        dislikeTV.setText(String.valueOf(dislikeCount));
                    } else if (!detailEntity.isUserDisLikesThis() && !detailEntity.isUserLikesThis()) {
                        dislikeService();
                        dislikeButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_round_gray_tined));
                        likeButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_stroke_gray));
                        detailEntity.setUserDislikeThis(true);
                        int dislikeCount = detailEntity.getDisLikeCount() + 1;
                        detailEntity.setDisLikeCount(dislikeCount);
                        dislikeTV.setText(String.valueOf(dislikeCount));
                    } else if (detailEntity.isUserLikesThis() && !detailEntity.isUserDisLikesThis()) {
                        likeButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_stroke_gray));
                        deleteLikeService();
                        detailEntity.setUserLikeThis(false);
                        dislikeService();
                        dislikeButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_round_gray_tined));
                        detailEntity.setUserDislikeThis(true);
                        int dislikeCount = detailEntity.getDisLikeCount() + 1;
                        detailEntity.setDisLikeCount(dislikeCount);
                        dislikeTV.setText(String.valueOf(dislikeCount));
                        int likeCount = detailEntity.getLikeCount() - 1;
                        detailEntity.setLikeCount(likeCount);
                        likeTV.setText(String.valueOf(likeCount));
                    }
                    AnimationHelper.changeIconAnim(dislikeButton, getString(R.string.icon_heart_empty));
                }
            });
            if (detailEntity.getGeoLocation() != null) {
                // With a location, a Google static map image centered on it (zoom 15, 240 by 200)
                // fills the thumbnail, and a tap opens the map dialog for this entity; without one
                // the thumbnail gets no image and no click.
                final String mapUrl = "http://maps.google.com/maps/api/staticmap?center=" + detailEntity.getGeoLocation().getLatitude() + "," + detailEntity.getGeoLocation().getLongitude() + "&zoom=15&size=240x200&sensor=false";
                ImageLoaderHelper.displayImage(getApplicationContext(), mapAddressImageView, mapUrl);
                mapAddressImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MapDialogFragment().setDetailEntity(detailEntity).show(getSupportFragmentManager(), MapDialogFragment.class.getSimpleName());
                    }
                });
            }

            // The tab badge shows the comment count from the loaded entity.
            commentsCount.setVisibility(View.VISIBLE);
            commentsCount.setText(String.valueOf(detailEntity.getCommentCount()));

        } else {
            // Only the failure screen is shown here; the header and buttons keep their unfilled
            // state.
            failedScreen.setVisibility(View.VISIBLE);
        }
        // Reached on both paths, so every call of this method removes the loading screen.
        loadingScreenProgress.stop();
        loadingScreen.setVisibility(View.GONE);
        showActionType();
    }

    private void showActionType() {
        // Runs the follow-up requested by the launcher: 3 opens the comments tab, shows the
        // keyboard and focuses the comment field; 2 starts a check-in; 1 taps the add-image
        // button, which asks for storage permission. Any other value, including the default 0,
        // does nothing. It runs even when the load produced no entity.
        switch (mActionType) {
            case 3:
                commentsTab.performClick();
                ViewUtils.setKeyboardVisibility(BaseDetailActivity.this, true);
                if (commentsFragment != null) {
                    commentsFragment.requestFocusOnEditText();
                }
                break;
            case 2:
                checkInService();
                break;
            case 1:
                addNewImageButton.performClick();
                break;
        }

    }

    /**
     * Keeps the tab markers in step with swipes; selectTab without force skips a repeat of the
     * current tab while expanded and otherwise expands the panel.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    private ViewPager.OnPageChangeListener imageSlideListener;


    public abstract String getType();

    @Override
    public void finish() {
        super.finish();
        // The exit animation pair is set right after super.finish so it applies to this close.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Supplies the two panel pages. Its constructor builds new fragments and stores them in the
     * activity's fields, so commentsFragment and finalInformationsFragment refer to the pages this
     * adapter creates; any position other than TAB_FINAL_INFORMATIONS yields the comments
     * fragment.
     */
    public class CustomPagerAdapter extends FragmentPagerAdapter {
        public CustomPagerAdapter(FragmentManager fm) {
            super(fm);
            commentsFragment = new CommentsFragment();
            commentsFragment.setCommentType(getType());
            // The comments page receives only the type and id, while the information page receives
            // the whole entity.
            commentsFragment.setId(id);

            finalInformationsFragment = new FinalInformationsFragment();
            finalInformationsFragment.setDetailEntity(detailEntity);
            finalInformationsFragment.setType(getType());
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case TAB_COMMENTS:
                    return commentsFragment;
                case TAB_FINAL_INFORMATIONS:
                    return finalInformationsFragment;
                default:
                    return commentsFragment;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattaches the slideshow listener that the gallery launch detached, so returning from
        // the gallery re-arms it.
        if (imageSlideListener != null) {
            indicator.setOnPageChangeListener(imageSlideListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 7 takes the file that the latest picture dialog prepared and uploads it
        // only when it is non-empty; 8 takes the Uri returned in data. Other codes go to the
        // superclass.
        switch (requestCode) {
            case 7:
                imageFile = addPictureDialog.getImageFile();
                long lengthUri = imageFile.length();
                if (lengthUri > 0) {
                    uploadPicture();
                }
                break;
            case 8:
                if (data != null) {
                    imageUri = data.getData();
                    uploadPicture();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void openPictureDialog() {
        // A new dialog each time; onActivityResult later reads the file from this latest instance.
        addPictureDialog = new AddPictureDialog();
        addPictureDialog.show(getSupportFragmentManager(), AddPictureDialog.class.getSimpleName());
    }

    private Uri imageUri;
    private String submitPath;

    private void uploadPicture() {
        File imageFile;
        // A Uri from the result wins over the file from the dialog, and either is compressed
        // first.
        if (imageUri != null) {
            File originalPhoto = new File(StringUtils.getPath(this, imageUri));
            imageFile = ViewUtils.compressImage(this, imageUri);
        } else {
            imageFile = ViewUtils.compressImage(this, this.imageFile);
        }
        // When the compressed file exists a progress popup opens and the upload starts. Both
        // callbacks clear imageUri and the imageFile field so the next result starts fresh; on
        // success the popup stays up until submitPicture's response dismisses it.
        if (imageFile.exists()) {
            uploadingDialog = PopupDialog.showMessage(this, R.string.uploading_image);
            uploadingDialog.show();
            Callback<UploadResponse> uploadCallback = new Callback<UploadResponse>() {
                @Override
                public void success(UploadResponse uploadResponse, Response response) {
                    submitPicture(uploadResponse.data.tempUploadPath);
                    imageUri = null;
                    BaseDetailActivity.this.imageFile = null;
                }

                @Override
                public void failure(RetrofitError error) {
                    uploadingDialog.dismiss();
                    Toaster.toast(BaseDetailActivity.this, R.string.error_happend);
                    imageUri = null;
                    BaseDetailActivity.this.imageFile = null;
                }
            };
            ServiceHelper.getInstance().upload(imageFile, uploadCallback);
        }
    }

    /**
     * Registers the uploaded temporary path as a photo of this record. The path is remembered so
     * the retry popup can resend it. A 200 status toasts and increments the stored photo count,
     * other statuses show the server's message, and the progress popup closes after any response.
     */
    private void submitPicture(String path) {
        submitPath = path;
        SubmitPhotoRequest submitPhotoRequest = new SubmitPhotoRequest(getType(), "" + getId(), path);
        Callback<SimpleResponse> submitPhotoCallback = new Callback<SimpleResponse>() {
            @Override
            public void success(SimpleResponse simpleResponse, Response response) {
                if (simpleResponse != null) {
                    if (simpleResponse.meta != null) {
                        if (simpleResponse.meta.statusCode == 200) {
                            Toaster.toast(BaseDetailActivity.this, R.string.image_uploaded);
                            DatabaseHelper dbHelper = new DatabaseHelper(BaseDetailActivity.this);
                            dbHelper.updateUserPhotoCount();
                        } else {
                            Toaster.toast(BaseDetailActivity.this, simpleResponse.meta.getMessage());
                        }
                    }
                }
                if (uploadingDialog != null) {
                    uploadingDialog.dismiss();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showTryAgain();
            }
        };
        ServiceHelper.getInstance().submitPhoto(submitPhotoRequest, submitPhotoCallback);
    }

    /**
     * Closes the progress popup and offers a retry; the left button resubmits the same temporary
     * path without uploading again, and the right and close buttons do nothing.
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
                submitPicture(submitPath);
            }

            @Override
            public void onRightButtonClick() {

            }
        };
        PopupDialog.showPopupWithoutIcon(this, R.string.error, R.string.error_upload_desc, R.string.try_again, R.string.cancel, false, popupListener).show();
    }

    @Override
    public void onClick(View view) {
        // Handles the report button: the dialog gets the id and an element type from getType, with
        // sites, the ancestor type and unknown types mapped to SITE.
        switch (view.getId()) {
            case R.id.btn_report:
                ReportDialog reportDialog = new ReportDialog();
                reportDialog.setId(id);
                switch (getType()) {
                    case TYPE_DEAL:
                        reportDialog.setElementType(ReportRequest.ElementType.DEAL);
                        break;
                    case TYPE_EVENT:
                        reportDialog.setElementType(ReportRequest.ElementType.EVENT);
                        break;
                    default:
                        reportDialog.setElementType(ReportRequest.ElementType.SITE);
                }
                reportDialog.show(getSupportFragmentManager(), ReportDialog.class.getSimpleName());
                break;
        }
    }
}
